package com.callavel.biz.client;

import com.callavel.exception.BaseRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.log4j.Logger;

/**
 * The client of the business server. Every call is one HTTP request to the server set by init:
 * /login2, /logout and /checkSession for sessions, /action for actions. The business session
 * travels as the JSESSIONID cookie. The reply is read into an ActionResult, or, when a callback is
 * given, handed to the callback as a stream, and null is returned.
 */
public class ActionEngine {
	private static final Logger logger = Logger.getLogger(ActionEngine.class);
	private static final String SESSION_COOKIE = "JSESSIONID";
	private static final String XML_TYPE = "application/xml";
	private static final String POST_METHOD = "post";
	private static final String GET_METHOD = "get";

	private static String businessServer = "";

	/**
	 * Sets the address of the business server, e.g. http://localhost:8088/BusinessServer.
	 */
	public static void init(String server) {
		businessServer = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
	}

	/**
	 * Logs in; the new business session is the result's BSessionID. The password goes as given
	 * (callers pass its MD5); the properties go as further form fields.
	 */
	public static ActionResult login2(String name, String password, String ip, String locale, Date loginDate,
			Map<String, String> properties, String accept, Callback callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("username", name));
		params.add(new NameValuePair("password", password));
		params.add(new NameValuePair("ip", ip));
		params.add(new NameValuePair("lang", locale));
		params.add(new NameValuePair("loginDate", new SimpleDateFormat("yyyy-MM-dd").format(loginDate)));
		if (properties != null) {
			for (Map.Entry<String, String> entry : properties.entrySet()) {
				params.add(new NameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		return invokeActions(businessServer + "/login2", null, params.toArray(new NameValuePair[params.size()]), null,
				accept, null, null, locale, POST_METHOD, callback);
	}

	public static ActionResult logout(String bSessionID, String accept) {
		return invokeActions(businessServer + "/logout", null, null, null, accept, null, bSessionID, null, POST_METHOD, null);
	}

	/**
	 * Succeeds when bSessionID names a live session of the business server.
	 */
	public static ActionResult checkSession(String bSessionID, String accept) {
		return invokeActions(businessServer + "/checkSession", null, null, null, accept, null, bSessionID, null, POST_METHOD, null);
	}

	public static ActionResult invokeAction(Action action, String accept, String bSessionID, String language, Callback callback) {
		Actions actions = new Actions();
		actions.addAction(action);
		return invokeActions(actions, accept, bSessionID, language, callback);
	}

	public static ActionResult invokeActions(Actions actions, String accept, String bSessionID, String language, Callback callback) {
		return invokeActions(toBytes(actions.asXML()), accept, XML_TYPE, bSessionID, language, callback);
	}

	/**
	 * Posts action text as it is, XML or JSON as contentType says.
	 */
	public static ActionResult invokeActions(byte[] content, String accept, String contentType, String bSessionID,
			String language, Callback callback) {
		return invokeActions(businessServer + "/action", content, null, null, accept, contentType, bSessionID, language,
				POST_METHOD, callback);
	}

	/**
	 * Sends an action as a query string, e.g. "name=queryAction&amp;concept=Order", by GET.
	 */
	public static ActionResult invokeActions(String query, String accept, String contentType, String bSessionID,
			String language, Callback callback) {
		String url = businessServer + "/action";
		if (query != null && !"".equals(query)) {
			url += "?" + query;
		}
		return invokeActions(url, null, null, null, accept, contentType, bSessionID, language, GET_METHOD, callback);
	}

	/**
	 * Posts a multipart action, e.g. one with uploaded files.
	 */
	public static ActionResult invokeActions(Part[] parts, String accept, String contentType, String bSessionID,
			String language, Callback callback) {
		return invokeActions(businessServer + "/action", null, null, parts, accept, contentType, bSessionID, language,
				POST_METHOD, callback);
	}

	/**
	 * Sends one request to any url. A POST carries the parts, else the content, else the params as
	 * a form; a GET adds the params to the query string. A null or empty accept asks for XML.
	 * Failures to reach the server are thrown as BaseRuntimeException.
	 */
	public static ActionResult invokeActions(String url, byte[] content, NameValuePair[] params, Part[] parts, String accept,
			String contentType, String bSessionID, String language, String method, Callback callback) {
		HttpClient client = new HttpClient(new HttpClientParams(), new SimpleHttpConnectionManager(true));
		HttpMethod httpMethod;
		if (GET_METHOD.equalsIgnoreCase(method)) {
			httpMethod = new GetMethod(url);
			if (params != null) {
				httpMethod.setQueryString(params);
			}
		} else {
			PostMethod post = new PostMethod(url);
			if (parts != null) {
				post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
			} else if (content != null) {
				post.setRequestEntity(new ByteArrayRequestEntity(content, contentType == null ? XML_TYPE : contentType));
			} else if (params != null) {
				post.setRequestBody(params);
			}
			httpMethod = post;
		}
		httpMethod.setRequestHeader("Accept", (accept == null || "".equals(accept)) ? XML_TYPE : accept);
		if (language != null) {
			httpMethod.setRequestHeader("Accept-Language", language);
		}
		if (bSessionID != null && !"".equals(bSessionID)) {
			httpMethod.setRequestHeader("Cookie", SESSION_COOKIE + "=" + bSessionID);
		}
		try {
			int status = client.executeMethod(httpMethod);
			if (logger.isDebugEnabled()) {
				logger.debug(url + " -> " + status);
			}
			String replyType = XML_TYPE;
			String charset = null;
			Header typeHeader = httpMethod.getResponseHeader("Content-Type");
			if (typeHeader != null) {
				HeaderElement[] elements = typeHeader.getElements();
				if (elements.length > 0) {
					replyType = elements[0].getName();
					NameValuePair charsetParam = elements[0].getParameterByName("charset");
					charset = charsetParam == null ? null : charsetParam.getValue();
				}
			}
			InputStream in = httpMethod.getResponseBodyAsStream();
			if (callback != null) {
				callback.execute(in, replyType, charset);
				return null;
			}
			return new ActionResult(in, replyType, getSessionID(httpMethod, bSessionID));
		} catch (IOException e) {
			throw new BaseRuntimeException(url + ": " + e.getMessage(), e);
		} finally {
			httpMethod.releaseConnection();
		}
	}

	/**
	 * The session a reply sets by its JSESSIONID cookie, else the session the request was sent with.
	 */
	private static String getSessionID(HttpMethod httpMethod, String bSessionID) {
		for (Header header : httpMethod.getResponseHeaders("Set-Cookie")) {
			for (HeaderElement element : header.getElements()) {
				if (SESSION_COOKIE.equals(element.getName())) {
					return element.getValue();
				}
			}
		}
		return bSessionID;
	}

	private static byte[] toBytes(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new BaseRuntimeException(e.getMessage(), e);
		}
	}
}
