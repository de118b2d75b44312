/*
 * Sets up an embedded client on an H2 data source, then creates a user login, a leaf permission
 * and a group holding that permission, assigns the group to the user, and logs in to print the
 * user's id, groups and permissions. init must run before any client call, since it binds the data
 * source and the application id "example". Arguments by index: 0 JDBC URL, 1 login id, 2 password,
 * 3 group id, 4 permission id, 5 permission URL.
 */
package com.jalnovia.aibc.uas.example;

import com.jalnovia.aibc.uas.UasEmbeddedClient;
import com.jalnovia.aibc.uas.UasException;
import com.jalnovia.aibc.uas.entity.SecurityGroup;
import com.jalnovia.aibc.uas.entity.SecurityPermission;
import com.jalnovia.aibc.uas.entity.UserLogin;

import java.util.Collections;

import org.h2.jdbcx.JdbcDataSource;

/**
 * 例子：创建用户、权限与角色，分配角色后打印登录结果。
 * 参数：JDBC URL、用户登录ID、密码、角色ID、权限ID、权限URL
 */
public class UasExample {

	/**
	 * 以 H2 数据源初始化客户端，应用ID为 example
	 */
	static void init(String url) {
		JdbcDataSource dataSource = new JdbcDataSource();
		dataSource.setURL(url);
		UasEmbeddedClient.init(dataSource, "example");
	}

	public static void main(String[] args) {
		// Fewer than six arguments throw ArrayIndexOutOfBoundsException, which the catch below
		// does not handle.
		init(args[0]);
		try {
			UasEmbeddedClient.createUserLogin("example", args[1], false, true, args[2], false);
			SecurityPermission permission = new SecurityPermission();
			permission.setId(args[4]);
			permission.setUrl(args[5]);
			permission.setIsLeaf(true);
			// The permission is created before the group that lists it, and the group before it is
			// assigned to the user.
			UasEmbeddedClient.createPermission("example", permission);
			SecurityGroup group = new SecurityGroup();
			group.setId(args[3]);
			group.setPermissions(Collections.singletonList(permission));
			UasEmbeddedClient.createGroup("example", group);
			UasEmbeddedClient.assignGroup(args[1], Collections.singletonList(group));

			UserLogin user = UasEmbeddedClient.loginWithPermissions(args[1], args[2]);
			System.out.println("user " + user.getId());
			for (SecurityGroup it : user.getGroups()) {
				System.out.println("group " + it.getId());
			}
			for (SecurityPermission it : user.getPermissions()) {
				System.out.println("permission " + it.getId() + " " + it.getUrl());
			}
		} catch (UasException e) {
			// The first failing step ends the run here, so the later steps are skipped.
			System.out.println("UasException " + e.getCode() + ": " + e.getMessage());
		}
	}
}
