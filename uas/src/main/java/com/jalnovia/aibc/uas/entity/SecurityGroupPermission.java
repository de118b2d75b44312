/*
 * A link row that pairs one group id with one permission id; both values are plain strings and
 * neither field carries @Id.
 */
package com.jalnovia.aibc.uas.entity;

/**
 * 角色与权限的关联，表 security_group_permission
 */
public class SecurityGroupPermission {

	private String groupId;
	private String permissionId;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getPermissionId() {
		return permissionId;
	}

	public void setPermissionId(String permissionId) {
		this.permissionId = permissionId;
	}
}
