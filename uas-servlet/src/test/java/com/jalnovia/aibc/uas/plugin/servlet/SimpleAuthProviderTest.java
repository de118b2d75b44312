/*
 * Checks SimpleAuthProvider.authorize in five cases: an empty requirement passes even with a null
 * user, a null user or a user without permissions is refused, and a user passes only while holding
 * every listed permission.
 */
package com.jalnovia.aibc.uas.plugin.servlet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnovia.aibc.uas.entity.SecurityPermission;
import com.jalnovia.aibc.uas.entity.UserLogin;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class SimpleAuthProviderTest {

	@Test
	public void authorizeNeedsEveryPrivilege() {
		SimpleAuthProvider provider = new SimpleAuthProvider();
		SecurityPermission a = new SecurityPermission();
		a.setId("a");
		SecurityPermission b = new SecurityPermission();
		b.setId("b");
		UserLogin user = new UserLogin();
		assertTrue(provider.authorize(null, Collections.<SecurityPermission> emptyList()));
		assertFalse(provider.authorize(null, Arrays.asList(a)));
		assertFalse(provider.authorize(user, Arrays.asList(a)));
		user.setPermissions(Arrays.asList(a));
		assertTrue(provider.authorize(user, Arrays.asList(a)));
		// The user holds a but not b, and that one missing permission out of two is enough to
		// refuse.
		assertFalse(provider.authorize(user, Arrays.asList(a, b)));
	}
}
