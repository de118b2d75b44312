/*
 * A user account stored as one row keyed by user_login_id. It also carries two @Transient lists,
 * groups and permissions, which are not columns and stay null until they are set. hasPermission
 * answers from the permissions list alone, so it returns false for every id on an object whose
 * permissions were never set.
 */
package com.jalnovia.aibc.uas.entity;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Transient;

/**
 * 用户登录，表 user_login
 */
public class UserLogin {

	/**
	 * Kept upper case: creating bob stores BOB, and looking up alice finds ALICE.
	 */
	@Id
	@Column(name = "user_login_id")
	private String id;
	/**
	 * Holds the stored form, which differs from the plain password; loginWithPermissions and
	 * getUserLoginWithPermissions return it as null.
	 */
	private String password;
	private boolean isSystem;
	private boolean enabled;
	private boolean requirePasswordChange;
	private Date disabledDateTime;
	private String creator;
	private String editor;
	private Date updateTime;
	@Transient
	private List<SecurityGroup> groups;
	@Transient
	private List<SecurityPermission> permissions;

	/**
	 * @param permissionId
	 *            权限ID
	 * @return 是否拥有该权限
	 */
	public boolean hasPermission(String permissionId) {
		// A null list gives false for every id rather than an exception.
		if (permissions != null) {
			for (SecurityPermission it : permissions) {
				// Compares ids exactly, case included, scanning the list in order. A null
				// permissionId matches nothing, since equals(null) is false. With permissions z
				// and a, hasPermission("z") returns true at the first element.
				if (it.getId().equals(permissionId)) {
					return true;
				}
			}
		}
		return false;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean getIsSystem() {
		return isSystem;
	}

	public void setIsSystem(boolean isSystem) {
		this.isSystem = isSystem;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isRequirePasswordChange() {
		return requirePasswordChange;
	}

	public void setRequirePasswordChange(boolean requirePasswordChange) {
		this.requirePasswordChange = requirePasswordChange;
	}

	public Date getDisabledDateTime() {
		return disabledDateTime;
	}

	public void setDisabledDateTime(Date disabledDateTime) {
		this.disabledDateTime = disabledDateTime;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getEditor() {
		return editor;
	}

	public void setEditor(String editor) {
		this.editor = editor;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public List<SecurityGroup> getGroups() {
		return groups;
	}

	public void setGroups(List<SecurityGroup> groups) {
		this.groups = groups;
	}

	public List<SecurityPermission> getPermissions() {
		return permissions;
	}

	public void setPermissions(List<SecurityPermission> permissions) {
		this.permissions = permissions;
	}
}
