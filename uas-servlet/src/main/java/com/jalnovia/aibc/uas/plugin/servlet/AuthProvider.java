package com.jalnovia.aibc.uas.plugin.servlet;

import com.jalnovia.aibc.uas.entity.SecurityPermission;
import com.jalnovia.aibc.uas.entity.UserLogin;

import java.util.Collection;

/**
 * Pluggable access check; SimpleAuthProvider passes only when every listed permission is held.
 */
public interface AuthProvider {

	/**
	 * 校验用户是否具有某些权限
	 * @param user
	 * @param privileges
	 * @return true:校验通过
	 */
	boolean authorize(UserLogin user, Collection<SecurityPermission> privileges);
	
}
