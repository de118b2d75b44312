/*
 * Handles user accounts keyed by an upper-cased login id: lookup, creation, enabling, disabling,
 * password changes, and login checks against a PBKDF2 salted hash. login is the shared check
 * behind verify, loginWithPermissions and changePassword. The permission-aware variants then load
 * the user's groups and permissions for one application through two static manager instances.
 * Passwords written here come from hashPassword, which reuses the stored salt when verifying and
 * makes a new salt when setting.
 */
package com.jalnovia.aibc.uas.core;

import com.jalnovia.aibc.uas.UasErrorCode;
import com.jalnovia.aibc.uas.UasException;
import com.jalnovia.aibc.uas.entity.UserLogin;
import com.jalnovia.common.util.StringUtil;
import com.jalnovia.sql.builder.Sql;
import com.jalnovia.sql.builder.util.SqlBuilders;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 用户相关核心功能类
 */
public class UserManager extends BizManager {

	/**
	 * These are used only by initUserSecurity, and they reach the same DAO through BizManager.
	 */
	private static SecurityGroupManager securityGroupManager = new SecurityGroupManager();
	private static SecurityPermissionManager securityPermissionManager = new SecurityPermissionManager();

	/**
	 * login throws on every failed check, so a failure reaches the caller as a UasException rather
	 * than as false.
	 */
	public boolean verify(String userLoginId, String password) throws UasException {
		return  login(userLoginId, password) != null;
	}

	/**
	 * The checks run in a fixed order. An unknown id reports NOT_EXIST_USER_LOGIN. A wrong
	 * password reports LOGIN_FAIL, even on a disabled account. Only a correct password on a
	 * disabled account reports USER_LOGIN_DISABLED.
	 */
	public UserLogin login(String userLoginId, String password) throws UasException {
		UasErrorCode.ILLEGAL_PARAM.assertNotEmpty(userLoginId, "userLoginId");
		UserLogin user = dao().queryWithPKForObject(UserLogin.class, userLoginId.toUpperCase());
		UasErrorCode.NOT_EXIST_USER_LOGIN.assertNotEmpty(user);
		// Re-hashing the given password with the salt taken from the stored value reproduces the
		// stored string only when the password matches.
		UasErrorCode.LOGIN_FAIL.assertTrue(StringUtil.equals(user.getPassword(), hashPassword(password, user.getPassword())));
		UasErrorCode.USER_LOGIN_DISABLED.assertTrue(user.isEnabled());
		return user;
	}

    /**
     * 密码以 PBKDF2 加盐哈希保存, 格式为 Base64 的 "盐:哈希"
     * @param password 明文密码
     * @param stored 已保存的密码, 校验时取其中的盐; 为 null 时生成新盐
     */
    private static String hashPassword(String password, String stored) {
        if (password == null) {
            return null;
        }
        // 16 random bytes encode to 24 Base64 characters and the 256-bit hash to 44, so a stored
        // value is 69 characters including the colon.
        byte[] salt = new byte[16];
        if (stored == null) {
            new SecureRandom().nextBytes(salt);
        } else {
            // For a stored value "S:H", the salt is decoded from S, so the output starts with S
            // again and can be compared to the stored string as a whole.
            salt = Base64.getDecoder().decode(stored.split(":")[0]);
        }
        try {
            // Changing the 600000 iterations or the 256-bit key length makes every previously
            // stored hash fail verification.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 600000, 256)).getEncoded();
            return Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(hash);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public UserLogin loginWithPermissions(String applicationId, String userLoginId, String password) throws UasException {
        UserLogin userLogin = login(userLoginId, password);
        if (userLogin == null) {
            return null;
        }
        initUserSecurity(userLogin, applicationId);
        return userLogin;
    }

    /**
     * Clears the hash from the returned entity, then loads groups and permissions for one
     * application using the upper-cased id stored on the entity.
     */
    private void initUserSecurity(UserLogin user, String applicationId) {
        user.setPassword(null);
        user.setGroups(securityGroupManager.queryUserGroups(applicationId, user.getId()));
        user.setPermissions(securityPermissionManager.queryUserPermissions(applicationId, user.getId()));
    }

    public UserLogin getUserLogin(String userLoginId) {
        if(userLoginId == null) {
            return null;
        }
        return dao().queryWithPKForObject(UserLogin.class, userLoginId.toUpperCase());
    }

    public UserLogin getUserLoginWithPermissions(String applicationId, String userLoginId) {
        UserLogin userLogin = getUserLogin(userLoginId);
        if(userLogin == null) {
            return null;
        }
        initUserSecurity(userLogin, applicationId);
        return userLogin;
    }

    public List<UserLogin> queryUsersWithGroupId(String groupId) {
        //@formatter:off
		Sql sql = SqlBuilders.sql("SELECT\n" +
				"  u.*\n" +
				"FROM user_login u, user_login_security_group ug\n" +
				"WHERE ug.group_id = :groupId AND u.user_login_id = ug.user_login_id")
				.setParameter("groupId", groupId)
				.create();
		//@formatter:on
        return dao().queryForList(UserLogin.class, sql);
    }

    /**
     * Synchronized on this instance, so two callers of the same manager cannot interleave the
     * existence check and the insert. The new user gets a fresh random salt and the upper-cased
     * id.
     */
    public synchronized UserLogin createUserLogin(String operator, String userLoginId,
                                                  boolean isSystem, boolean enabled, String password, boolean requirePasswordChange)
            throws UasException {
        UasErrorCode.EXIST_USER_LOGIN.assertTrue(dao().queryWithPKForObject(UserLogin.class, userLoginId.toUpperCase()) == null);
        UserLogin userLogin = new UserLogin();
        userLogin.setId(userLoginId.toUpperCase());
        userLogin.setPassword(hashPassword(password, null));
        userLogin.setIsSystem(isSystem);
        userLogin.setEnabled(enabled);
        userLogin.setRequirePasswordChange(requirePasswordChange);
        userLogin.setCreator(operator);
        userLogin.setEditor(operator);
        return dao().insert(userLogin);
    }

    public void disableUserLogin(String operator, String userLoginId) {
        UserLogin userLogin = dao().queryWithPKForObject(UserLogin.class, userLoginId.toUpperCase());
        userLogin.setDisabledDateTime(new Date());
        userLogin.setEnabled(false);
        userLogin.setEditor(operator);
        dao().update(userLogin);
    }

    public void enabledUserLogin(String operator, String userLoginId) {
        UserLogin userLogin = dao().queryWithPKForObject(UserLogin.class, userLoginId.toUpperCase());
        userLogin.setDisabledDateTime(null);
        userLogin.setEnabled(true);
        userLogin.setEditor(operator);
        userLogin.setUpdateTime(new Date());
        dao().update(userLogin);
    }

    public void changePassword(String operator, String userLoginId, String oldPassword,
                               String newPassword) throws UasException {
        // The old password is verified through login, so a wrong one throws LOGIN_FAIL and a
        // disabled account throws USER_LOGIN_DISABLED.
        UserLogin userLogin = login(userLoginId, oldPassword);
        UasErrorCode.LOGIN_FAIL.assertNotEmpty(userLogin);
        // A new salt is generated, so the stored value changes even when the new password equals
        // the old one.
        userLogin.setPassword(hashPassword(newPassword, null));
        userLogin.setEditor(operator);
        userLogin.setUpdateTime(new Date());
        dao().update(userLogin);
    }

    /**
     * Unlike changePassword, this checks no old password and ignores whether the account is
     * enabled.
     */
    public void resetPassword(String operator, String userLoginId, String password) {
        UserLogin userLogin = dao().queryWithPKForObject(UserLogin.class, userLoginId.toUpperCase());
        userLogin.setPassword(hashPassword(password, null));
        userLogin.setEditor(operator);
        userLogin.setUpdateTime(new Date());
        dao().update(userLogin);
    }

    public void logout(String userLoginId) {

    }

}
