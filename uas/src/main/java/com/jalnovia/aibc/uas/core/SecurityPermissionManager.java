/*
 * Reads and writes permission rows for an application. It resolves which permissions a user holds
 * by following the user-to-group and group-to-permission link tables.
 */
package com.jalnovia.aibc.uas.core;

import com.jalnovia.aibc.uas.UasErrorCode;
import com.jalnovia.aibc.uas.UasException;
import com.jalnovia.aibc.uas.entity.SecurityGroupPermission;
import com.jalnovia.aibc.uas.entity.SecurityPermission;
import com.jalnovia.dao.core.Pager;
import com.jalnovia.sql.builder.Sql;
import com.jalnovia.sql.builder.util.SqlBuilders;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 权限相关核心功能类
 */
public class SecurityPermissionManager extends BizManager {

	/**
	 * Keeps only leaf permissions, in ascending sequence_num order. If a user's groups A and B
	 * both grant permission P, DISTINCT returns P once.
	 */
	public List<SecurityPermission> queryUserPermissions(String applicationId, String userLoginId) {
		//@formatter:off
		Sql sql = SqlBuilders.sql("SELECT\n" +
				"distinct  p.*\n" +
				"FROM security_permission p\n" +
				"  LEFT JOIN security_group_permission gp\n" +
				"    ON gp.permission_id = p.permission_id\n" +
				"  LEFT JOIN security_group g\n" +
				"    ON g.group_id = gp.group_id\n" +
				"  LEFT JOIN user_login_security_group ug\n" +
				"    ON ug.group_id = g.group_id\n" +
				"WHERE p.application_id = :applicationId AND ug.user_login_id = UPPER(:userLoginId)\n" +
				"      AND p.is_leaf = 1\n"+
				"      order by p.sequence_num asc")
				.setParameter("applicationId", applicationId)
				.setParameter("userLoginId"  , userLoginId)
				.create();
		//@formatter:on
		return dao().queryForList(SecurityPermission.class, sql);
	}

	/**
	 * Returns the page of the application's permissions that the pager bounds; unlike
	 * queryUserPermissions, it applies no is_leaf filter and no ordering.
	 */
	public List<SecurityPermission> queryApplicationPermissions(String applicationId, Pager pager) {
		return dao().queryForList(SqlBuilders.select(SecurityPermission.class)
				.where("applicationId", "=", applicationId), pager);
	}

	/**
	 * Sets creator, editor and both timestamps before the insert. editPermission stores the entity
	 * as given and changes none of these fields.
	 */
	public void createPermission(String operator, SecurityPermission permission) throws UasException {
		UasErrorCode.ILLEGAL_PARAM.assertNotEmpty(permission, "permission");
		permission.setEditor(operator);
		permission.setUpdateTime(new Date());
		permission.setCreator(operator);
		permission.setCreateTime(new Date());
		dao().insert(permission);
	}

	public void editPermission(String operator, SecurityPermission permission) throws UasException {
		// A null entity throws ILLEGAL_PARAM, with "permission" filled into the message.
		UasErrorCode.ILLEGAL_PARAM.assertNotEmpty(permission, "permission");
		dao().update(permission);
	}

	public void deletePermission(String permissionId) throws UasException {
		UasErrorCode.ILLEGAL_PARAM.assertNotEmpty(permissionId, "permissionId");
		dao().execute(SqlBuilders.delete(SecurityPermission.class).where("id", "=", permissionId).create());
	}

	/**
	 * Maps each link row of the group to its permission id; a group with no links gives an empty
	 * list.
	 */
	public List<String> queryPermissionsWithGroupId(String groupId) {
		List<String> result = new ArrayList<>();
		List<SecurityGroupPermission> list = dao().queryForList(
				SecurityGroupPermission.class,
				SqlBuilders.select(SecurityGroupPermission.class).where("groupId", "=", groupId).create());
		for (SecurityGroupPermission it : list) {
			result.add(it.getPermissionId());
		}
		return result;
	}

}
