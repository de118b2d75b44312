/*
 * Exercises UasEmbeddedClient against a new in-memory H2 database in MySQL mode for each test, so
 * rows do not carry over between tests. The client is configured statically, so init re-points it
 * for every test, and a test can call init again to switch the application id, as the
 * leaf-permission test does with other. Failures are checked by the code of the UasException
 * thrown, and the ids helper reduces lists of entities to lists of ids for comparison.
 */
package com.jalnovia.aibc.uas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import com.jalnovia.aibc.uas.entity.SecurityGroup;
import com.jalnovia.aibc.uas.entity.SecurityPermission;
import com.jalnovia.aibc.uas.entity.UserLogin;
import com.jalnovia.dao.core.Pager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/**
 * UasEmbeddedClient 在 H2 (MySQL 模式) 上的各项功能
 */
public class UasEmbeddedClientTest {

	/**
	 * Gives each test its own database name; DB_CLOSE_DELAY=-1 keeps an in-memory database alive
	 * after its connections close, so a shared name would keep earlier rows.
	 */
	private static int databases;

	private final JdbcDataSource dataSource = new JdbcDataSource();

	@Before
	public void init() throws UasException {
		dataSource.setURL("jdbc:h2:mem:uas" + databases++ + ";MODE=MySQL;DB_CLOSE_DELAY=-1;"
				+ "INIT=RUNSCRIPT FROM 'classpath:uas-schema.sql'");
		UasEmbeddedClient.init(dataSource, "app");
		// Every test starts with the user alice, password secret, under application app.
		UasEmbeddedClient.createUserLogin("admin", "alice", false, true, "secret", false);
	}

	static SecurityPermission permission(String id, String url, boolean leaf, int sequenceNum) {
		SecurityPermission permission = new SecurityPermission();
		permission.setId(id);
		permission.setUrl(url);
		permission.setIsLeaf(leaf);
		permission.setSequenceNum(sequenceNum);
		return permission;
	}

	static SecurityGroup group(String id, SecurityPermission... permissions) {
		SecurityGroup group = new SecurityGroup();
		group.setId(id);
		group.setPermissions(Arrays.asList(permissions));
		return group;
	}

	/**
	 * Anything that is neither a UserLogin nor a SecurityGroup is cast to SecurityPermission, so
	 * the list must hold only these three types.
	 */
	private static List<String> ids(List<?> entities) {
		List<String> ids = new ArrayList<>();
		for (Object it : entities) {
			ids.add(it instanceof UserLogin ? ((UserLogin) it).getId()
					: it instanceof SecurityGroup ? ((SecurityGroup) it).getId() : ((SecurityPermission) it).getId());
		}
		return ids;
	}

	private static void assertCode(String code, ThrowingRunnable call) {
		assertEquals(code, assertThrows(UasException.class, call).getCode());
	}

	@Test
	public void loginAndVerify() throws UasException {
		// The id is stored and returned upper case, verify accepts ALICE, and the stored password
		// is not the plain text.
		assertEquals("ALICE", UasEmbeddedClient.login("alice", "secret").getId());
		assertTrue(UasEmbeddedClient.verify("ALICE", "secret"));
		assertNotEquals("secret", UasEmbeddedClient.getUserLogin("alice").getPassword());
	}

	@Test
	public void loginRefusesWrongPasswordUnknownUserAndEmptyId() {
		// The code tells the cases apart: 20001 for a wrong password, 20002 for an unknown user,
		// 300001 for an empty id.
		assertCode("20001", () -> UasEmbeddedClient.login("alice", "wrong"));
		assertCode("20002", () -> UasEmbeddedClient.verify("bob", "secret"));
		assertCode("300001", () -> UasEmbeddedClient.login("", "secret"));
	}

	@Test
	public void loginWithPermissionsLoadsLeafPermissionsOfThisApplicationInOrder() throws UasException {
		SecurityPermission second = permission("a", "/a", true, 2);
		SecurityPermission first = permission("z", "/z", true, 1);
		// Created in the order a, z, menu, but a has sequenceNum 2, z has 1, and menu is not a
		// leaf.
		SecurityPermission node = permission("menu", "/", false, 0);
		for (SecurityPermission it : Arrays.asList(second, first, node)) {
			UasEmbeddedClient.createPermission("admin", it);
		}
		UasEmbeddedClient.createGroup("admin", group("g", second, first, node));
		// init switches the application id to other, so o1 and og are created under it, and then
		// back to app before alice is given both groups.
		UasEmbeddedClient.init(dataSource, "other");
		SecurityPermission foreign = permission("o1", "/o", true, 0);
		UasEmbeddedClient.createPermission("admin", foreign);
		UasEmbeddedClient.createGroup("admin", group("og", foreign));
		UasEmbeddedClient.init(dataSource, "app");
		UasEmbeddedClient.assignGroup("alice", Arrays.asList(group("g"), group("og")));

		UserLogin user = UasEmbeddedClient.loginWithPermissions("alice", "secret");
		assertNull(user.getPassword());
		assertEquals(Arrays.asList("g"), ids(user.getGroups()));
		// menu is dropped as a non-leaf, og and o1 belong to the other application, and the rest
		// sort by sequenceNum, giving z then a.
		assertEquals(Arrays.asList("z", "a"), ids(user.getPermissions()));
		assertTrue(user.hasPermission("z"));
		user = UasEmbeddedClient.getUserLoginWithPermissions("alice");
		assertNull(user.getPassword());
		assertEquals(Arrays.asList("z", "a"), ids(user.getPermissions()));
	}

	@Test
	public void getUserLoginUpperCasesTheId() {
		assertEquals("ALICE", UasEmbeddedClient.getUserLogin("alice").getId());
		// A null id gives null rather than an exception.
		assertNull(UasEmbeddedClient.getUserLogin(null));
	}

	@Test
	public void createUserLoginStoresTheIdUpperCaseOnce() throws UasException {
		UserLogin user = UasEmbeddedClient.createUserLogin("admin", "bob", true, true, "pw", true);
		assertEquals("BOB", user.getId());
		assertEquals("BOB", UasEmbeddedClient.getUserLogin("bob").getId());
		// Ids that differ only in case clash, so Bob is refused with 20000 once BOB exists.
		assertCode("20000", () -> UasEmbeddedClient.createUserLogin("admin", "Bob", false, true, "pw", false));
	}

	@Test
	public void disabledUserCannotLoginUntilEnabled() throws UasException {
		UasEmbeddedClient.disableUserLogin("admin", "alice");
		// A disabled user is refused with 20003 even with the right password.
		assertCode("20003", () -> UasEmbeddedClient.login("alice", "secret"));
		UasEmbeddedClient.enabledUserLogin("admin", "alice");
		assertEquals("ALICE", UasEmbeddedClient.login("alice", "secret").getId());
	}

	@Test
	public void changePasswordChecksTheOldOneAndResetDoesNot() throws UasException {
		assertCode("20001", () -> UasEmbeddedClient.changePassword("alice", "alice", "wrong", "new"));
		UasEmbeddedClient.changePassword("alice", "alice", "secret", "new");
		assertCode("20001", () -> UasEmbeddedClient.login("alice", "secret"));
		assertTrue(UasEmbeddedClient.verify("alice", "new"));
		// Unlike changePassword, resetPassword takes no old password to check.
		UasEmbeddedClient.resetPassword("admin", "alice", "reset");
		assertTrue(UasEmbeddedClient.verify("alice", "reset"));
	}

	@Test
	public void permissionsAreCreatedEditedPagedAndDeleted() throws UasException {
		SecurityPermission permission = permission("p1", "/a", true, 1);
		UasEmbeddedClient.createPermission("admin", permission);
		UasEmbeddedClient.createPermission("admin", permission("p2", "/b", true, 2));
		// createPermission writes the current application id into the object passed in.
		assertEquals("app", permission.getApplicationId());
		permission.setUrl("/edited");
		UasEmbeddedClient.editPermission("admin", permission);

		List<SecurityPermission> all = UasEmbeddedClient.queryApplicationPermissions(null);
		assertEquals(Arrays.asList("p1", "p2"), ids(all));
		assertEquals("/edited", all.get(0).getUrl());
		// Pages count from 1: page 2 of size 1 skips one row and returns the second permission,
		// p2.
		assertEquals(Arrays.asList("p2"), ids(UasEmbeddedClient.queryApplicationPermissions(new Pager(2, 1))));
		UasEmbeddedClient.deletePermission("p1");
		assertEquals(Arrays.asList("p2"), ids(UasEmbeddedClient.queryApplicationPermissions(null)));
	}

	@Test
	public void groupsHoldPermissionsAndUsers() throws UasException {
		SecurityPermission a = permission("a", "/a", true, 1);
		SecurityPermission b = permission("b", "/b", true, 2);
		UasEmbeddedClient.createPermission("admin", a);
		UasEmbeddedClient.createPermission("admin", b);
		UasEmbeddedClient.createGroup("admin", group("g1", a));
		UasEmbeddedClient.createGroup("admin", group("g2", a));
		// This query returns permission ids as strings rather than entities, so it is compared
		// without the ids helper.
		assertEquals(Arrays.asList("a"), UasEmbeddedClient.queryPermissionsWithGroupId("g1"));
		List<SecurityGroup> groups = UasEmbeddedClient.queryApplicationGroups(null);
		assertEquals(Arrays.asList("g1", "g2"), ids(groups));
		groups.get(0).setPermissions(Arrays.asList(b));
		UasEmbeddedClient.editGroup("admin", groups.get(0));
		// editGroup replaces the group's permission set, leaving only b.
		assertEquals(Arrays.asList("b"), UasEmbeddedClient.queryPermissionsWithGroupId("g1"));
		assertEquals(Arrays.asList("g1"), ids(UasEmbeddedClient.queryApplicationGroups(new Pager(1, 1))));

		UasEmbeddedClient.assignGroup("alice", Arrays.asList(group("g1")));
		UasEmbeddedClient.assignGroup("alice", Arrays.asList(group("g2")));
		// The second assignGroup replaces the first, so alice ends with g2 only and, through it,
		// with permission a.
		assertEquals(Arrays.asList("g2"), ids(UasEmbeddedClient.queryUserGroups("alice")));
		assertEquals(Arrays.asList("ALICE"), ids(UasEmbeddedClient.queryUsersWithGroupId("g2")));
		assertEquals(Arrays.asList("a"), ids(UasEmbeddedClient.queryUserPermissions("alice")));

		UasEmbeddedClient.deleteGroup("g2");
		assertEquals(Arrays.asList("g1"), ids(UasEmbeddedClient.queryApplicationGroups(null)));
		// Deleting g2 also removes its permission links, so the query returns an empty list.
		assertEquals(Collections.emptyList(), UasEmbeddedClient.queryPermissionsWithGroupId("g2"));
	}
}
