/*
 * Guards servlet requests by login and then by permission. init reads the filter parameters with
 * defaults. doFilter lets excluded URIs through and runs the autoLogin hook. It then forwards
 * users without a login to the login page, or checks the URL's required permissions through the
 * AuthProvider. Subclasses change behaviour through the protected hooks autoLogin, getLoginPage
 * and getAuthProvider. init must run before doFilter, because the exclude list and page paths are
 * set there.
 */
package com.jalnovia.aibc.uas.plugin.servlet;

import com.jalnovia.aibc.uas.entity.SecurityPermission;
import com.jalnovia.aibc.uas.entity.UserLogin;
import com.jalnovia.common.util.StringUtil;
import com.jalnovia.common.util.log.Log;
import com.jalnovia.common.util.log.Logs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 简易filter
 *
 */
public class UasFilter implements Filter {

	protected static final Log log = Logs.get();
	
	/**
	 * These three are request attribute names the login page can read to replay the original
	 * request; the constants after them are init-parameter names.
	 */
	public static final String REQUEST_PARAMS = "requestParams";
	public static final String REQUEST_METHOD = "requestMethod";
	public static final String REQUEST_URL = "requestUrl";
	public static final String EXCLUDES = "exclude";
	public static final String LOGIN_PAGE = "loginPage";
	public static final String HOME_PAGE = "homePage";
	public static final String NO_PERMISSION_PAGE = "noPermissionPage";
	public static final String APPLICATION_ID = "applicationId";
	
	protected List<String> excludes;
	protected String applicationId;
	protected String loginPage;
	protected String homePage;
	protected String noPermissionPage;
	protected FilterConfig filterConfig;
	/**
	 * Default checker; a subclass can supply another by overriding getAuthProvider.
	 */
	protected AuthProvider authProvider = new SimpleAuthProvider();

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
		// A value such as "/static,/login" becomes two entries, and a blank value gives an empty
		// list; entries are not trimmed, so spaces stay part of the match.
		excludes = getConfigValue(EXCLUDES, "").equals("") ? new ArrayList<String>() : Arrays.asList(getConfigValue(EXCLUDES, "").split(","));
		applicationId = getConfigValue(APPLICATION_ID, null);
		loginPage = getConfigValue(LOGIN_PAGE, "/login.jsp");
		noPermissionPage = getConfigValue(NO_PERMISSION_PAGE, "/noPermission.jsp");
		homePage = getConfigValue(HOME_PAGE, "/");
	}
	
	protected String getConfigValue(String key, String defaultValue){
		String value = filterConfig.getInitParameter(key);
		// Blank parameters fall back to the default, so applicationId stays null when it is not
		// configured.
		return StringUtil.isBlank(value) ? defaultValue : value;
	}

	/**
	 * 处理登录拦截
	 * @param req
	 * @param resp
	 * @param filterChain
	 * @throws IOException
	 * @throws ServletException
	 */
	@Override
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain filterChain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) resp;
		response.setHeader("Cache-Control", "no-cache");
		//获得用户请求的URI
		String reqUrl = request.getRequestURI();
		//重新组织URL
        String queryString = request.getQueryString();
        // reqUrl keeps the query string, so the login page can return the user to the exact
        // address and permission matching also sees the parameters.
        if (StringUtil.isNotBlank(queryString)) {
        	reqUrl += "?" + queryString;
        }
		//判断是否需要登录验证
        for (String url : excludes) {
			// Substring test on the URI without the query: an exclude of "/static" lets
			// "/app/static/a.css" through with no login or permission check.
			if (url != null && request.getRequestURI().contains(url)) {
				filterChain.doFilter(req, resp);
				return;
			}
		}
		//自动登录
		autoLogin(request, response);
		//获得登录用户
		UserLogin user = UasUtil.getUser(request);
		//如果不存在用户
		if (user == null) {
			// No user even after autoLogin; a forward keeps the request attributes set in
			// toLoginPage visible to the login page.
			toLoginPage(request,response,reqUrl);
			return;
		}
		checkPrivilege(request, response, filterChain, reqUrl, user);
	}

	/**
	 * 检查权限
	 * @param request
	 * @param response
	 * @param filterChain
	 * @param reqUrl
	 * @param user
	 * @throws IOException
	 * @throws ServletException
	 */
	protected void checkPrivilege(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain, String reqUrl, UserLogin user)
			throws IOException, ServletException {
		//获得当前访问URL的所有权限
		List<SecurityPermission> privileges = UasUtil.requiredPermissions(reqUrl);
		// SimpleAuthProvider passes a null or empty list, so a URL matching no configured
		// permission is open to any logged-in user.
		if(getAuthProvider().authorize(user, privileges)){
			filterChain.doFilter(request, response);
			return;
		}
		toNoPermissionPage(request,response);
	}

	/**
	 * 跳转至登录页面
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void toLoginPage(HttpServletRequest request,HttpServletResponse response,String reqUrl) throws ServletException, IOException {
		// For POST, form fields are saved for replay, skipping keys already in the query string:
		// with reqUrl "/save?id=3" the field id is left out because the URL carries it. Only the
		// first value of each key is kept.
		if (request.getMethod().equals("POST")) {
			Map<String, String> params = new HashMap<String, String>();
			for (String key : request.getParameterMap().keySet()) {
				String value = request.getParameter(key);
				if(reqUrl.contains(key + "=")){
					continue;
				}
				params.put(key, value);
			}
			request.setAttribute(REQUEST_PARAMS, params);
		}
		request.setAttribute(REQUEST_METHOD, request.getMethod());
		if(StringUtil.isBlank(reqUrl)){
			reqUrl = homePage;
		}
		request.setAttribute(REQUEST_URL, reqUrl);
		// getLoginPage receives reqUrl so a subclass can choose a login page per URL; the base
		// version ignores it.
		request.getRequestDispatcher(getLoginPage(reqUrl)).forward(request, response);
	}
	
	/**
	 * 获得登录页
	 * @param reqUrl
	 * @return
	 */
	protected String getLoginPage(String reqUrl){
		return loginPage;
	}

	/**
	 * 跳转至无权限页面
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void toNoPermissionPage(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		request.getRequestDispatcher(noPermissionPage).forward(request, response);
	}
	
	@Override
	public void destroy() {
	}
	
	/**
	 * 可重载此方法实现单点登录, 不要忘记调用 UasUtil.setUser
	 * @param request
	 * @param response
	 */
	protected void autoLogin(HttpServletRequest request, HttpServletResponse response){
		
	}
	
	/**
	 * Override to change the provider without touching the field.
	 */
	protected AuthProvider getAuthProvider(){
		return authProvider;
	}
	
}
