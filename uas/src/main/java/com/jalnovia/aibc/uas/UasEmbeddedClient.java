package com.jalnovia.aibc.uas;

import com.jalnovia.aibc.uas.core.SecurityGroupManager;
import com.jalnovia.aibc.uas.core.SecurityPermissionManager;
import com.jalnovia.aibc.uas.core.UserManager;
import com.jalnovia.aibc.uas.entity.SecurityGroup;
import com.jalnovia.aibc.uas.entity.SecurityPermission;
import com.jalnovia.aibc.uas.entity.UserLogin;
import com.jalnovia.aibc.uas.util.IocUtil;
import com.jalnovia.dao.core.Pager;
import com.jalnovia.dao.core.SimpleDao;

import java.util.List;

import javax.sql.DataSource;

/**
 * uas内嵌客户端
 */
public class UasEmbeddedClient {

    /**
     * All callers share these managers. They are created at class load, before init, and reach the
     * data source only through dao().
     */
    private static UserManager userManager = new UserManager();
    private static SecurityGroupManager securityGroupManager = new SecurityGroupManager();
    private static SecurityPermissionManager securityPermissionManager = new SecurityPermissionManager();

    private static List<SecurityPermission> permissions;
    private static List<SecurityGroup> groups;

    /**
     * Set by init and null until then. The create and query calls below that pass it limit their
     * work to this application.
     */
    public static String applicationId;

    /**
     * Must run before any other method. It replaces the one process-wide dao that every BizManager
     * reads, so calling it again moves all managers to the new data source.
     */
    public static void init(DataSource dataSource, String applicationId){
        IocUtil.dao = new SimpleDao(dataSource);
        UasEmbeddedClient.applicationId = applicationId;
    }

    /**
     * 用户登录验证
     *
     * @param userLoginId
     *            用户登录ID
     * @param password
     *            用户登录密码
     * @return {@link UserLogin}
     * @throws UasException
     */
    public static UserLogin login(String userLoginId, String password) throws UasException {
        return userManager.login(userLoginId, password);
    }

    /**
     * 用户登录验证
     *
     * @param userLoginId
     *            用户登录ID
     * @param password
     *            用户登录密码
     * @return 验证结果
     * @throws UasException
     */
    public static boolean verify(String userLoginId, String password) throws UasException {
        return userManager.verify(userLoginId, password);
    }

    /**
     * 登录验证
     *
     * @param userLoginId
     *            用户登录ID
     * @param password
     *            用户登录密码
     * @return {@link UserLogin}
     * @throws UasException
     */
    public static UserLogin loginWithPermissions(String userLoginId, String password) throws UasException {
        // Passes the configured applicationId, so permissions are looked up for this application.
        // login above does not pass it.
        return userManager.loginWithPermissions(applicationId, userLoginId, password);
    }

    /**
     * 获取当前用户登录信息
     *
     * @return {@link UserLogin}
     */
    public static UserLogin getUserLoginWithPermissions(String userLoginId) {
        return userManager.getUserLoginWithPermissions(applicationId, userLoginId);
    }

    /**
     * 获取当前用户登录信息
     *
     * @return {@link UserLogin}
     */
    public static UserLogin getUserLogin(String userLoginId) {
        // Unlike getUserLoginWithPermissions, no applicationId is passed here.
        return userManager.getUserLogin(userLoginId);
    }

    /**
     * 添加其它用户名
     *
     * @param operator
     *            操作人
     * @param userLoginId
     *            用户登录ID
     * @param isSystem
     *            是否是系统账户
     * @param enabled
     *            是否启用
     * @param password
     *            用户登录密码
     * @param requirePasswordChange
     *            是否强制修改密码
     * @return {@link UserLogin}
     * @throws UasException
     */
    public static UserLogin createUserLogin(String operator, String userLoginId, boolean isSystem,
                                 boolean enabled, String password, boolean requirePasswordChange) throws UasException {
        return userManager.createUserLogin(operator, userLoginId, isSystem, enabled, password,
                requirePasswordChange);
    }

    /**
     * 禁用用户
     *
     * @param operator
     *            操作人
     * @param userLoginId
     *            用户登录ID
     */
    public static void disableUserLogin(String operator, String userLoginId) {
        userManager.disableUserLogin(operator, userLoginId);
    }

    /**
     * 启用用户
     *
     * @param operator
     *            操作人
     * @param userLoginId
     *            用户登录ID
     */
    public static void enabledUserLogin(String operator, String userLoginId) {
        userManager.enabledUserLogin(operator, userLoginId);
    }

    /**
     * 修改密码
     *
     * @param operator
     *            操作人
     * @param userLoginId
     *            用户登录ID
     * @param oldPassword
     *            原密码
     * @param newPassword
     *            新密码
     */
    public static void changePassword(String operator, String userLoginId, String oldPassword,
                                      String newPassword) throws UasException {
        userManager.changePassword(operator, userLoginId, oldPassword, newPassword);
    }

    /**
     * 重置密码
     *
     * @param operator
     *            操作人
     * @param userLoginId
     *            用户登录ID
     * @param password
     *            新密码
     */
    public static void resetPassword(String operator, String userLoginId, String password) {
        userManager.resetPassword(operator, userLoginId, password);
    }

    /**
     * 登出
     *
     * @param userLoginId
     *            用户登录ID
     */
    public static void logout(String userLoginId) {
        userManager.logout(userLoginId);
    }

    /**
     * 查询用户权限列表
     *
     * @param userLoginId
     *            用户登录ID
     * @return {@link SecurityPermission} 列表
     */
    public static List<SecurityPermission> queryUserPermissions(String userLoginId) {
        return securityPermissionManager.queryUserPermissions(applicationId, userLoginId);
    }

    /**
     * 查询应用权限列表
     *
     * @param pager
     *            分页相关信息
     * @return {@link SecurityPermission} 列表
     */
    public static List<SecurityPermission> queryApplicationPermissions(Pager pager) {
        return securityPermissionManager.queryApplicationPermissions(applicationId, pager);
    }

    /**
     * 创建权限
     *
     * @param operator
     *            操作人
     * @param permission
     *            权限
     * @throws UasException
     */
    public static void createPermission(String operator, SecurityPermission permission) throws UasException {
        // Overwrites any applicationId the caller set, so the permission always goes to the
        // configured application. The argument is changed in place, and a null permission throws
        // NullPointerException here.
        permission.setApplicationId(applicationId);
        securityPermissionManager.createPermission(operator, permission);
    }

    /**
     * 编辑权限
     *
     * @param operator
     *            操作人
     * @param permission
     *            权限
     * @throws UasException
     */
    public static void editPermission(String operator, SecurityPermission permission) throws UasException {
        // The applicationId on the object is passed as given, not overwritten as in
        // createPermission.
        securityPermissionManager.editPermission(operator, permission);
    }

    /**
     * 删除权限
     */
    public static void deletePermission(String permissionId) throws UasException {
        // Only the permission ID is passed; the configured applicationId is not.
        securityPermissionManager.deletePermission(permissionId);
    }

    /**
     * 查询用户角色列表
     *
     * @param userLoginId
     *            用户登录ID
     * @return {@link SecurityGroup} 列表
     */
    public static List<SecurityGroup> queryUserGroups(String userLoginId) {
        return securityGroupManager.queryUserGroups(applicationId, userLoginId);
    }

    /**
     * 查询应用角色列表
     *
     * @param pager
     *            分页相关信息
     * @return {@link SecurityGroup} 列表
     */
    public static List<SecurityGroup> queryApplicationGroups(Pager pager) {
        return securityGroupManager.queryApplicationGroups(applicationId, pager);
    }

    /**
     * 创建角色
     */
    public static void createGroup(String operator, SecurityGroup group) {
        // As in createPermission, the group is changed in place to the configured applicationId,
        // and a null group throws NullPointerException.
        group.setApplicationId(applicationId);
        securityGroupManager.createGroup(operator, group);
    }

    /**
     * 编辑角色
     */
    public static void editGroup(String operator, SecurityGroup group) throws UasException {
        securityGroupManager.editGroup(operator, group);
    }

    /**
     * 删除角色
     */
    public static void deleteGroup(String securityGroupId) throws UasException {
        // Only the group ID is passed, with no applicationId.
        securityGroupManager.deleteGroup(securityGroupId);
    }

    /**
     * 分配角色
     *
     * @param userLoginId
     *            用户登录ID
     * @param groups
     *            指定分配的角色{@link SecurityGroup}列表
     */
    public static void assignGroup(String userLoginId, List<SecurityGroup> groups) {
        // No applicationId is passed; the groups are handed over as given.
        securityGroupManager.assignGroup(userLoginId, groups);
    }

    /**
     * 查询某一角色拥有的权限
     *
     * @param groupId
     *            角色ID
     * @return 权限ID列表
     */
    public static List<String> queryPermissionsWithGroupId(String groupId) {
        return securityPermissionManager.queryPermissionsWithGroupId(groupId);
    }

    /**
     * 查询某一角色的所有用户
     *
     * @param groupId
     *            角色ID
     * @return {@link UserLogin} 列表
     */
    public static List<UserLogin> queryUsersWithGroupId(String groupId) {
        return userManager.queryUsersWithGroupId(groupId);
    }
}
