/*
 * Wraps an incoming request so that, when its "$request-use-base64" parameter is "true", the body
 * read through getInputStream is Base64-decoded after a fixed marker is trimmed from its ends. It
 * also keeps a map of header overrides that getHeader consults before the wrapped request.
 */
package com.callavel.ui.servlet;

import com.callavel.ui.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class Base64RequestWrapper extends HttpServletRequestWrapper {
	/**
	 * Marker string removed at most once from the start and once from the end of the body text; a
	 * body without it is decoded unchanged.
	 */
	private static String flag = "x5ver53";
	private boolean isRequestUseBase64 = false;
	private Map<String, String> myHeaders = new HashMap<>();

	public class Base64ServletInputStream extends ServletInputStream {
		private ByteArrayInputStream inputStream;

		/**
		 * Reads the whole wrapped stream into memory in 8 KB chunks, turns it into UTF-8 text,
		 * trims the marker and Base64-decodes the rest, so the original stream is fully consumed
		 * here and later reads come from the decoded copy.
		 */
		public Base64ServletInputStream(ServletInputStream inputStream) throws IOException {
			byte[] buffer = new byte[8192];
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			int len = 0;
			while ((len = inputStream.read(buffer)) > 0) {
				output.write(buffer, 0, len);
			}
			String data = new String(output.toByteArray(), "UTF-8");

			if (data.startsWith(flag)) {
				data = data.substring(flag.length());
			}

			if (data.endsWith(flag)) {
				data = data.substring(0, data.length() - flag.length());
			}

			this.inputStream = new ByteArrayInputStream(Base64.decode(data));
		}

		public int read() throws IOException {
			return this.inputStream.read();
		}
	}

	public Base64RequestWrapper(HttpServletRequest request) {
		super(request);
		try {
			// The default encoding is set before getParameter below, because the servlet API
			// applies an encoding only if it is set before parameters are read.
			if (null == request.getCharacterEncoding()) {
				request.setCharacterEncoding("UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
		}
		this.isRequestUseBase64 = "true".equalsIgnoreCase(request.getParameter("$request-use-base64"));
	}

	public ServletInputStream getInputStream() throws IOException {
		if (!isRequestUseBase64) {
			return super.getInputStream();
		} else {
			return new Base64ServletInputStream(super.getInputStream());
		}
	}
	
	public void setHeader(String name, String value) {
		myHeaders.put(name, value);
	}
	
	/**
	 * A name given to setHeader shadows the wrapped request's value; other header methods still
	 * see only the wrapped request.
	 */
	public String getHeader(String name) {
		if (this.myHeaders.containsKey(name)) {
			return this.myHeaders.get(name);
		} else {
			return super.getHeader(name);
		}
	}
}
