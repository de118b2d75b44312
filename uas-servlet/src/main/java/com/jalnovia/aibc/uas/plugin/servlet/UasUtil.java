/*
 * Stores the logged-in user in the HTTP session and finds which configured permissions a URL
 * needs, for UasFilter's login and permission checks.
 */
package com.jalnovia.aibc.uas.plugin.servlet;

import com.jalnovia.aibc.uas.UasEmbeddedClient;
import com.jalnovia.aibc.uas.entity.SecurityPermission;
import com.jalnovia.aibc.uas.entity.UserLogin;
import com.jalnovia.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class UasUtil {

	public static final String USER_LOGIN_KEY = "USER_LOGIN_KEY";
	
	public static List<SecurityPermission> requiredPermissions(String url) {
		
		// Each call asks the client again; a null list is passed on, and SimpleAuthProvider treats
		// null as no requirement.
		List<SecurityPermission> permissions = UasEmbeddedClient.queryApplicationPermissions(null);
		if(permissions == null){
			return null;
		}
		List<SecurityPermission> result = new ArrayList<SecurityPermission>();
		for(SecurityPermission permission : permissions){
			String permissionUrl = permission.getUrl();
			// Substring match, so a permission URL "/admin" applies to "/admin/users?id=1";
			// permissions with blank URLs never match.
			if(StringUtil.isNotBlank(permissionUrl) && url.contains(permissionUrl)){
				result.add(permission);
			}
		}
		return result;
	}

	public static UserLogin getUser(HttpServletRequest request){
		return (UserLogin) request.getSession().getAttribute(USER_LOGIN_KEY);
	}
	
	public static void removeUser(HttpServletRequest request){
		request.getSession().removeAttribute(USER_LOGIN_KEY);
	}
	
	public static void setUser(HttpServletRequest request,UserLogin user){
		// Also stored on the request, but getUser reads only the session.
		request.setAttribute(USER_LOGIN_KEY, user);
		request.getSession().setAttribute(USER_LOGIN_KEY, user);
	}
	
}
