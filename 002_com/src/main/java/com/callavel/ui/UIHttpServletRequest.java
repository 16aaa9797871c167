package com.callavel.ui;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A GET request for one window made without a server, as the compile commands use it: the context
 * path, the window path as servlet path and the given parameters; no body, headers, cookies or
 * session.
 */
public class UIHttpServletRequest implements HttpServletRequest {
	private final String contextPath;
	private final String path;
	private final Map<String, String> parameters;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private String characterEncoding = "UTF-8";

	public UIHttpServletRequest(String contextPath, String path, Map<String, String> parameters) {
		this.contextPath = contextPath;
		this.path = path;
		// The given map is kept as is, not copied, so later changes the caller makes to it show
		// through here. Null becomes an empty map, so the parameter getters never meet a null map.
		this.parameters = parameters == null ? new HashMap<String, String>() : parameters;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public Enumeration getAttributeNames() {
		return Collections.enumeration(attributes.keySet());
	}

	public void setAttribute(String name, Object o) {
		attributes.put(name, o);
	}

	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	public String getCharacterEncoding() {
		return characterEncoding;
	}

	public void setCharacterEncoding(String env) {
		this.characterEncoding = env;
	}

	public int getContentLength() {
		return -1;
	}

	public String getContentType() {
		return null;
	}

	public ServletInputStream getInputStream() {
		// An empty body: the first read returns -1.
		final ByteArrayInputStream in = new ByteArrayInputStream(new byte[0]);
		return new ServletInputStream() {
			public int read() {
				return in.read();
			}
		};
	}

	public BufferedReader getReader() {
		return new BufferedReader(new StringReader(""));
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public Enumeration getParameterNames() {
		return Collections.enumeration(parameters.keySet());
	}

	public String[] getParameterValues(String name) {
		String value = parameters.get(name);
		// Each name has exactly one value here, so the array has one element; an unknown name
		// gives null.
		return value == null ? null : new String[] { value };
	}

	public Map getParameterMap() {
		// A fresh map is built on each call, so changes to it never reach the request's own
		// parameters.
		Map<String, String[]> map = new HashMap<String, String[]>();
		for (Map.Entry<String, String> e : parameters.entrySet())
			map.put(e.getKey(), new String[] { e.getValue() });
		return map;
	}

	public String getProtocol() {
		return "HTTP/1.1";
	}

	public String getScheme() {
		return "http";
	}

	public String getServerName() {
		return "localhost";
	}

	public int getServerPort() {
		return 80;
	}

	public String getRemoteAddr() {
		return "127.0.0.1";
	}

	public String getRemoteHost() {
		return "localhost";
	}

	public int getRemotePort() {
		return 0;
	}

	public String getLocalName() {
		return "localhost";
	}

	public String getLocalAddr() {
		return "127.0.0.1";
	}

	public int getLocalPort() {
		return 80;
	}

	public Locale getLocale() {
		return Locale.getDefault();
	}

	public Enumeration getLocales() {
		// Holds only the JVM's default locale, the same one getLocale returns.
		return Collections.enumeration(Collections.singletonList(Locale.getDefault()));
	}

	public boolean isSecure() {
		return false;
	}

	public RequestDispatcher getRequestDispatcher(String path) {
		return null;
	}

	public String getRealPath(String path) {
		return null;
	}

	public String getAuthType() {
		return null;
	}

	public Cookie[] getCookies() {
		return null;
	}

	public long getDateHeader(String name) {
		return -1;
	}

	public String getHeader(String name) {
		return null;
	}

	public Enumeration getHeaders(String name) {
		return Collections.enumeration(Collections.emptyList());
	}

	public Enumeration getHeaderNames() {
		return Collections.enumeration(Collections.emptyList());
	}

	public int getIntHeader(String name) {
		return -1;
	}

	public String getMethod() {
		return "GET";
	}

	public String getPathInfo() {
		return null;
	}

	public String getPathTranslated() {
		return null;
	}

	public String getContextPath() {
		return contextPath;
	}

	/**
	 * The parameters as name=value pairs joined by '&', values URL-encoded; null without any.
	 */
	public String getQueryString() {
		// Pairs follow the parameter map's iteration order. Names are written as is and only
		// values are encoded, so {a="x y"} gives "a=x+y", and a null value gives "a=".
		if (parameters.isEmpty())
			return null;
		StringBuffer sb = new StringBuffer();
		try {
			for (Map.Entry<String, String> e : parameters.entrySet()) {
				if (sb.length() > 0)
					sb.append("&");
				sb.append(e.getKey()).append("=");
				if (e.getValue() != null)
					sb.append(URLEncoder.encode(e.getValue(), characterEncoding));
			}
		} catch (UnsupportedEncodingException e) {
			// Happens only when setCharacterEncoding was given a name the JVM does not support.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	public String getRemoteUser() {
		return null;
	}

	public boolean isUserInRole(String role) {
		return false;
	}

	public Principal getUserPrincipal() {
		return null;
	}

	public String getRequestedSessionId() {
		return null;
	}

	public String getRequestURI() {
		// A null or "/" context adds nothing: context "/app" with path "/UI/a.w" gives
		// "/app/UI/a.w", while context "/" gives "/UI/a.w".
		return (contextPath == null || "/".equals(contextPath) ? "" : contextPath) + path;
	}

	public StringBuffer getRequestURL() {
		// Port 80 is left out, matching getScheme, getServerName and getServerPort.
		return new StringBuffer("http://localhost").append(getRequestURI());
	}

	public String getServletPath() {
		return path;
	}

	public HttpSession getSession(boolean create) {
		// No session exists even when create is true, so callers must handle null.
		return null;
	}

	public HttpSession getSession() {
		return null;
	}

	public boolean isRequestedSessionIdValid() {
		return false;
	}

	public boolean isRequestedSessionIdFromCookie() {
		return false;
	}

	public boolean isRequestedSessionIdFromURL() {
		return false;
	}

	public boolean isRequestedSessionIdFromUrl() {
		return false;
	}
}
