/*
 * Grants access only when the user holds every requested permission id; a null or empty
 * requirement passes even without a user, while a null user or one with no permissions fails any
 * nonempty requirement.
 */
package com.jalnovia.aibc.uas.plugin.servlet;

import com.jalnovia.aibc.uas.entity.SecurityPermission;
import com.jalnovia.aibc.uas.entity.UserLogin;

import java.util.Collection;

public class SimpleAuthProvider implements AuthProvider{

	@Override
	public boolean authorize(UserLogin user, Collection<SecurityPermission> privileges) {
		if(privileges == null || privileges.isEmpty()){
			return true;
		}
		if(user == null){
			return false;
		}
		if(user.getPermissions() == null || user.getPermissions().isEmpty()){
			return false;
		}
		for(SecurityPermission privilege : privileges){
			if(!user.hasPermission(privilege.getId())){
				return false;
			}
		}
		return true;
	}

	
}
