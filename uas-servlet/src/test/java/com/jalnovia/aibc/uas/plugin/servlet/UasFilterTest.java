/*
 * Runs UasFilter against mocked servlet objects, while users and permissions live in an in-memory
 * H2 database behind the static UasEmbeddedClient. init gives alice the admins group, which holds
 * the /admin permission, and leaves bob without groups. Each test then drives the filter helper
 * and checks whether the request reached the chain or was forwarded, and to which page.
 */
package com.jalnovia.aibc.uas.plugin.servlet;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.jalnovia.aibc.uas.UasEmbeddedClient;
import com.jalnovia.aibc.uas.entity.SecurityGroup;
import com.jalnovia.aibc.uas.entity.SecurityPermission;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Before;
import org.junit.Test;

/**
 * UasFilter 的拦截规则：用户与权限来自 H2 上的 UasEmbeddedClient，容器对象为 mock
 */
public class UasFilterTest {

	/**
	 * Gives each test its own database name (filter0, filter1 and so on); with DB_CLOSE_DELAY=-1
	 * an in-memory H2 database outlives its connections, so reusing a name would carry rows from
	 * one test to the next.
	 */
	private static int databases;

	private final UasFilter filter = new UasFilter();
	private final HttpServletRequest request = mock(HttpServletRequest.class);
	private final HttpServletResponse response = mock(HttpServletResponse.class);
	private final HttpSession session = mock(HttpSession.class);
	private final RequestDispatcher dispatcher = mock(RequestDispatcher.class);
	private final FilterChain chain = mock(FilterChain.class);

	@Before
	public void init() throws Exception {
		JdbcDataSource dataSource = new JdbcDataSource();
		dataSource.setURL("jdbc:h2:mem:filter" + databases++ + ";MODE=MySQL;DB_CLOSE_DELAY=-1;"
				+ "INIT=RUNSCRIPT FROM 'classpath:uas-schema.sql'");
		// The client is set up through static calls, so each test points it at its own new
		// database, under application id app, before creating data.
		UasEmbeddedClient.init(dataSource, "app");
		SecurityPermission admin = new SecurityPermission();
		admin.setId("admin");
		admin.setUrl("/admin");
		admin.setIsLeaf(true);
		UasEmbeddedClient.createPermission("root", admin);
		SecurityGroup admins = new SecurityGroup();
		admins.setId("admins");
		admins.setPermissions(Arrays.asList(admin));
		UasEmbeddedClient.createGroup("root", admins);
		UasEmbeddedClient.createUserLogin("root", "alice", false, true, "pw", false);
		UasEmbeddedClient.createUserLogin("root", "bob", false, true, "pw", false);
		UasEmbeddedClient.assignGroup("alice", Arrays.asList(admins));

		FilterConfig config = mock(FilterConfig.class);
		// The excluded path and the login page are both /login, so requests under /login pass
		// without a user, as excludedUrlPasses shows.
		when(config.getInitParameter(UasFilter.EXCLUDES)).thenReturn("/login");
		when(config.getInitParameter(UasFilter.LOGIN_PAGE)).thenReturn("/login");
		when(config.getInitParameter(UasFilter.NO_PERMISSION_PAGE)).thenReturn("/noPermission");
		filter.init(config);
		when(request.getSession()).thenReturn(session);
		when(request.getRequestDispatcher(anyString())).thenReturn(dispatcher);
		when(request.getMethod()).thenReturn("GET");
	}

	/**
	 * A null user leaves the session attribute unstubbed, so the mock returns null and the filter
	 * sees nobody logged in. Otherwise the session holds the UserLogin that loginWithPermissions
	 * loads, together with its permissions.
	 */
	private void filter(String user, String uri, String queryString) throws Exception {
		if (user != null) {
			when(session.getAttribute(UasUtil.USER_LOGIN_KEY))
					.thenReturn(UasEmbeddedClient.loginWithPermissions(user, "pw"));
		}
		when(request.getRequestURI()).thenReturn(uri);
		when(request.getQueryString()).thenReturn(queryString);
		filter.doFilter(request, response, chain);
	}

	@Test
	public void excludedUrlPasses() throws Exception {
		filter(null, "/login/form", null);
		verify(chain).doFilter(request, response);
		verify(request, never()).getRequestDispatcher(anyString());
		// The path /admin is not excluded even though the query string names /login, so with no
		// user the request goes to the login page. The next chain check, which has no count, means
		// exactly once, and so it still matches only the first request.
		filter(null, "/admin", "next=/login");
		verify(request).getRequestDispatcher("/login");
		verify(chain).doFilter(request, response);
	}

	@Test
	public void withoutUserAPostIsForwardedToLoginWithItsBodyParams() throws Exception {
		Map<String, String[]> params = new HashMap<>();
		params.put("a", new String[] { "1" });
		params.put("b", new String[] { "2" });
		when(request.getMethod()).thenReturn("POST");
		when(request.getParameterMap()).thenReturn(params);
		when(request.getParameter("a")).thenReturn("1");
		when(request.getParameter("b")).thenReturn("2");
		// The query string a=1 repeats the body parameter a, so the recorded URL is /admin?a=1
		// while REQUEST_PARAMS keeps only b=2, the one parameter not already in the URL.
		filter(null, "/admin", "a=1");
		verify(response).setHeader("Cache-Control", "no-cache");
		verify(request).setAttribute(UasFilter.REQUEST_URL, "/admin?a=1");
		verify(request).setAttribute(UasFilter.REQUEST_METHOD, "POST");
		verify(request).setAttribute(UasFilter.REQUEST_PARAMS, Collections.singletonMap("b", "2"));
		verify(request).getRequestDispatcher("/login");
		verify(dispatcher).forward(request, response);
		verify(chain, never()).doFilter(request, response);
	}

	@Test
	public void userLackingThePermissionOfTheUrlGoesToNoPermissionPage() throws Exception {
		// /admin/users falls under the url of the /admin permission, which bob lacks, so he is
		// sent to the no-permission page rather than the login page.
		filter("bob", "/admin/users", null);
		verify(request).getRequestDispatcher("/noPermission");
		verify(dispatcher).forward(request, response);
		verify(chain, never()).doFilter(request, response);
	}

	@Test
	public void userHoldingThePermissionOrAnUnguardedUrlGoesOn() throws Exception {
		// alice holds the /admin permission and no permission guards /home, so both requests reach
		// the chain, which is why the count is two.
		filter("alice", "/admin/users", null);
		filter("bob", "/home", null);
		verify(chain, times(2)).doFilter(request, response);
		verify(request, never()).getRequestDispatcher(anyString());
	}
}
