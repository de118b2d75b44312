/*
 * Runs an embedded Jetty server where UasFilter sits on every path and this one servlet answers
 * all paths in plain text. main configures the filter with /login as both excluded path and login
 * page, and /noPermission as the no-permission page. service picks the handler by servlet path;
 * login reads the attributes UasFilter sets on a request to tell a forwarded request from a direct
 * one, and logs in only on a direct POST.
 */
package com.jalnovia.aibc.uas.example;

import com.jalnovia.aibc.uas.UasEmbeddedClient;
import com.jalnovia.aibc.uas.UasException;
import com.jalnovia.aibc.uas.entity.UserLogin;
import com.jalnovia.aibc.uas.plugin.servlet.UasFilter;
import com.jalnovia.aibc.uas.plugin.servlet.UasUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * 例子：web 应用一方的工作。在 Jetty 上以 UasFilter 保护所有地址；/login 登录，/logout 登出，
 * /noPermission 为无权限页，其它地址回答当前用户与路径。
 * 参数：JDBC URL、端口
 */
public class WebExample extends HttpServlet {

	public static void main(String[] args) throws Exception {
		UasExample.init(args[0]);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// With only REQUEST dispatch, the filter sees client requests but not forwards, so a
		// forward to /login or /noPermission does not pass through it again.
		FilterHolder filter = context.addFilter(UasFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		filter.setInitParameter(UasFilter.EXCLUDES, "/login");
		filter.setInitParameter(UasFilter.LOGIN_PAGE, "/login");
		filter.setInitParameter(UasFilter.NO_PERMISSION_PAGE, "/noPermission");
		context.addServlet(WebExample.class, "/");
		// A non-numeric port throws NumberFormatException before the server starts.
		Server server = new Server(Integer.parseInt(args[1]));
		server.setHandler(context);
		server.start();
		// Blocks main until the server stops.
		server.join();
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("text/plain;charset=UTF-8");
		PrintWriter out = response.getWriter();
		// With the servlet mapped to "/", the servlet path is the whole path inside the context,
		// e.g. "/a/b".
		String path = request.getServletPath();
		if (path.equals("/login")) {
			login(request, response, out);
		} else if (path.equals("/logout")) {
			UasUtil.removeUser(request);
			out.println("logged out");
		} else if (path.equals("/noPermission")) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			// FORWARD_REQUEST_URI is only set when the request arrived by forward; a direct visit
			// prints "no permission for null".
			out.println("no permission for " + request.getAttribute(RequestDispatcher.FORWARD_REQUEST_URI));
		} else {
			UserLogin user = UasUtil.getUser(request);
			// For example, user "alice" requesting /a gets "alice /a"; with no user, "anonymous
			// /a".
			out.println((user == null ? "anonymous" : user.getId()) + " " + path);
		}
	}

	/**
	 * 由 UasFilter 转来或 GET：提示需要登录；POST：以 userLoginId 与 password 登录
	 */
	private void login(HttpServletRequest request, HttpServletResponse response, PrintWriter out) {
		// A set REQUEST_URL marks a forwarded request, which only gets the prompt even if it is a
		// POST; a direct GET prints "login needed for null null null".
		if (request.getAttribute(UasFilter.REQUEST_URL) != null || !request.getMethod().equals("POST")) {
			out.println("login needed for " + request.getAttribute(UasFilter.REQUEST_METHOD) + " "
					+ request.getAttribute(UasFilter.REQUEST_URL) + " " + request.getAttribute(UasFilter.REQUEST_PARAMS));
			return;
		}
		try {
			UasUtil.setUser(request, UasEmbeddedClient.loginWithPermissions(request.getParameter("userLoginId"),
					request.getParameter("password")));
			out.println("logged in " + UasUtil.getUser(request).getId());
		} catch (UasException e) {
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			out.println(e.getMessage());
		}
	}
}
