/*
 * Wraps a servlet request so that it reports a different method, path, query string and,
 * optionally, body, all taken from one combined "path?query" string given at construction. The
 * path and query are split on the first '?' only when first asked for, then cached. The body, when
 * given, is served from memory through a nested ServletInputStream that is created once and
 * reused.
 */
package com.callavel.ui.serializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class ForwardRequestWrapper extends HttpServletRequestWrapper {

	/**
	 * Everything before the first '?' becomes the path info and everything after it the query
	 * string, so "/a/b?x=1" gives "/a/b" and "x=1".
	 */
	private String pathQuery;

	private String method;

	private String mediaType = null;

	private byte[] messageBody = null;

	private String path;
	
	private String queryString;

	/**
	 * Built on the first getInputStream call and then kept, so later calls return the same stream
	 * and its current read position.
	 */
	private ForwardInputStream inputStream;

	/**
	 * With this constructor there is no body: the content type is null, the length is 0 and
	 * getInputStream returns null.
	 */
	public ForwardRequestWrapper(HttpServletRequest request, String pathQuery, String method) {
		super(request);
		this.pathQuery = pathQuery;
		this.method = method;
	}

	public ForwardRequestWrapper(HttpServletRequest request, String pathQuery, String method, String contentType, byte[] body) {
		super(request);
		this.pathQuery = pathQuery;
		this.method = method;
		this.mediaType = contentType;
		this.messageBody = body;
	}

	public String getMethod() {
		// The method is upper-cased on every call, so "post" is reported as "POST"; it must not be
		// null.
		return method.toUpperCase();
	}

	public String getContentType() {
		return this.mediaType;
	}

	public int getContentLength() {
		return this.messageBody == null ? 0 : this.messageBody.length;
	}

	public ServletInputStream getInputStream() throws IOException {
		if (inputStream == null && messageBody != null) {
			inputStream = new ForwardInputStream(new ByteArrayInputStream(messageBody));
		}
		return inputStream;
	}

	@Override
	public String getServletPath() {
		// The servlet path is always empty, so the whole forwarded path is reported through
		// getPathInfo.
		return "";
	}

	@Override
	public String getPathInfo() {
		if (path == null) {
			int i = pathQuery.indexOf('?');
			path = i == -1 ? pathQuery : pathQuery.substring(0, i);
		}
		return path;
	}

	/**
	 * Joins the servlet path and path info, drops one of two slashes meeting at the join, and adds
	 * a leading slash if missing; here that turns path info "a/b" into "/a/b".
	 */
	public String getRequestPath() {
		String servletPath = getServletPath();
		if (servletPath == null) {
			servletPath = "";
		}
		String pathInfo = getPathInfo();
		if (pathInfo == null) {
			pathInfo = "";
		}
		String path = (servletPath.endsWith("/") && pathInfo.startsWith("/")) ? servletPath + pathInfo.substring(1) : servletPath + pathInfo;
		if (!path.startsWith("/")){
			path = "/" + path;
		}
		return path;
	}

	@Override
	public String getQueryString() {
		if (queryString == null) {
			int i = pathQuery.indexOf('?');
			// With no '?' the result is null, while "/a?" gives an empty string; a null result is
			// not cached, so it is worked out again on each call with the same outcome.
			queryString = i == -1 ? null : pathQuery.substring(i + 1);
		}
		return queryString;
	}

	/**
	 * Every stream operation is delegated to the wrapped in-memory byte stream.
	 */
	public class ForwardInputStream extends ServletInputStream {

		private ByteArrayInputStream stream = null;

		public ForwardInputStream(ByteArrayInputStream stream) {
			this.stream = stream;
		}

		@Override
		public int read() throws IOException {
			return stream.read();
		}

		@Override
		public int readLine(byte[] b, int off, int len) throws IOException {
			// The inherited readLine reads through read(), so its bytes also come from the wrapped
			// array.
			return super.readLine(b, off, len);
		}

		@Override
		public int available() throws IOException {
			return stream.available();
		}

		@Override
		public void close() throws IOException {
			stream.close();
		}

		@Override
		public synchronized void mark(int readLimit) {
			stream.mark(readLimit);
		}

		@Override
		public boolean markSupported() {
			return stream.markSupported();
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			return stream.read(b, off, len);
		}

		@Override
		public int read(byte[] b) throws IOException {
			return stream.read(b);
		}

		@Override
		public synchronized void reset() throws IOException {
			stream.reset();
		}

		@Override
		public long skip(long n) throws IOException {
			return stream.skip(n);
		}
	}


}
