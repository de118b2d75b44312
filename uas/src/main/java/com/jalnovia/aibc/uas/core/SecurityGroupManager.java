/*
 * Manages roles for an application and their links to permissions and users. Group rows go through
 * the entity DAO, while link tables are written with built SQL. Editing a group and assigning
 * groups to a user both replace links wholesale: the old link rows are deleted first, then one row
 * is written for each entry in the supplied list.
 */
package com.jalnovia.aibc.uas.core;

import com.jalnovia.aibc.uas.UasErrorCode;
import com.jalnovia.aibc.uas.UasException;
import com.jalnovia.aibc.uas.entity.SecurityGroup;
import com.jalnovia.aibc.uas.entity.SecurityGroupPermission;
import com.jalnovia.aibc.uas.entity.SecurityPermission;
import com.jalnovia.aibc.uas.entity.UserLogin;
import com.jalnovia.dao.core.Pager;
import com.jalnovia.sql.builder.Sql;
import com.jalnovia.sql.builder.util.SqlBuilders;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 角色相关核心功能类
 */
public class SecurityGroupManager extends BizManager {

    /**
     * The permission join repeats a group once per permission it grants, so DISTINCT collapses
     * those rows. The condition on ug.user_login_id drops groups that have no user link, and UPPER
     * matches the upper-cased stored ids.
     */
    public List<SecurityGroup> queryUserGroups(String applicationId, String userLoginId) {
        //@formatter:off
        Sql sql= SqlBuilders
                .sql("SELECT\n" +
                        "  distinct g.*\n" +
                        "FROM security_group g\n" +
                        "  LEFT JOIN security_group_permission gp\n" +
                        "    ON gp.group_id = g.group_id\n" +
                        "  LEFT JOIN user_login_security_group ug\n" +
                        "    ON ug.group_id = g.group_id\n" +
                        "WHERE g.application_id = :applicationId AND ug.user_login_id = UPPER(:userLoginId)")
                .setParameter("applicationId", applicationId)
                .setParameter("userLoginId", userLoginId)
                .create();
        //@formatter:on
        return dao().queryForList(SecurityGroup.class, sql);
    }

    /**
     * Returns the page of the application's groups that the pager bounds.
     */
    public List<SecurityGroup> queryApplicationGroups(String applicationId, Pager pager) {
        return dao().queryForList(SqlBuilders.select(SecurityGroup.class)
                .where("applicationId", "=", applicationId), pager);
    }

    /**
     * Stamps creator and editor with the same operator and sets both times before the insert. The
     * permissions list must not be null, and each entry adds one link row keyed by group.getId().
     */
    public void createGroup(String operator, SecurityGroup group) {
        group.setEditor(operator);
        group.setUpdateTime(new Date());
        group.setCreator(operator);
        group.setCreateTime(new Date());
        dao().insert(group);
        for (SecurityPermission it : group.getPermissions()) {
            dao().execute(
                    SqlBuilders.insert("security_group_permission").setValue("group_id", group.getId())
                            .setValue("permission_id", it.getId()).create());
        }
    }

    /**
     * Deletes every old permission link, batch-inserts the new set, then updates the group row. If
     * the permissions are [P1, P2], the group ends with exactly those two links, whatever it had
     * before.
     */
    public void editGroup(String operator, SecurityGroup group) throws UasException {
        UasErrorCode.ILLEGAL_PARAM.assertNotEmpty(group, "group");
        group.setEditor(operator);
        group.setUpdateTime(new Date());
        dao().execute(
                SqlBuilders.delete("security_group_permission").where("group_id", "=", group.getId()).create());
        List<SecurityGroupPermission> groupPermissionList = new ArrayList<>();
        for (SecurityPermission it : group.getPermissions()) {
            SecurityGroupPermission groupPermission = new SecurityGroupPermission();
            groupPermission.setGroupId(group.getId());
            groupPermission.setPermissionId(it.getId());
            groupPermissionList.add(groupPermission);
        }
        dao().fastInsert(groupPermissionList);
        dao().update(group);
    }

    /**
     * 删除角色， 删除角色对应的权限
     */
    public void deleteGroup(String securityGroupId) throws UasException {
        // A null or empty id throws ILLEGAL_PARAM before any delete runs.
        UasErrorCode.ILLEGAL_PARAM.assertNotEmpty(securityGroupId, "securityGroupId");
        dao().execute(SqlBuilders.delete(SecurityGroup.class).where("id", "=", securityGroupId).create());
        dao().execute(
                SqlBuilders.delete(SecurityGroupPermission.class)
                        .where("groupId", "=", securityGroupId).create());
    }

    /**
     * Replaces all of a user's group links with the given list, so an empty list leaves the user
     * with no groups. The user must exist, because the loaded entity's id is used for the inserts.
     * setGroups only changes that in-memory object.
     */
    public void assignGroup(String userLoginId, List<SecurityGroup> groups) {
        dao().execute(
                SqlBuilders.delete("user_login_security_group").where("user_login_id", "=", userLoginId.toUpperCase())
                        .create());
        UserLogin userLogin = dao().queryWithPKForObject(UserLogin.class, userLoginId.toUpperCase());
        userLogin.setGroups(groups);
        for (SecurityGroup it : groups) {
            dao().execute(
                    SqlBuilders.insert("user_login_security_group").setValue("user_login_id", userLogin.getId())
                            .setValue("group_id", it.getId()).create());
        }
    }

}
