/*
 * A role of one application, stored as one row. id is the key, held in column group_id, while the
 * @Transient permissions list is carried beside the row rather than stored in it.
 * UasEmbeddedClientTest hands a group's permissions to createGroup and editGroup and reads them
 * back through queryPermissionsWithGroupId.
 */
package com.jalnovia.aibc.uas.entity;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Transient;

/**
 * 角色，表 security_group
 */
public class SecurityGroup {

	@Id
	@Column(name = "group_id")
	private String id;
	private String applicationId;
	private String creator;
	private Date createTime;
	private String editor;
	private Date updateTime;
	/**
	 * Null until set; in UasEmbeddedClientTest, group("g") sets an empty list when a group is
	 * referred to only by its id, as in assignGroup.
	 */
	@Transient
	private List<SecurityPermission> permissions;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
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

	public List<SecurityPermission> getPermissions() {
		return permissions;
	}

	public void setPermissions(List<SecurityPermission> permissions) {
		this.permissions = permissions;
	}
}
