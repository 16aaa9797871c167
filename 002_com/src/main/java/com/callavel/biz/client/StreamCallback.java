/*
 * Streams a reply into a servlet response: execute sets the content type, copies the body through
 * an 8 KB buffer, flushes, and returns true.
 */
package com.callavel.biz.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * Copies the reply of the business server to a servlet response, content type included.
 */
public class StreamCallback implements Callback {

	private HttpServletResponse response;

	public StreamCallback(HttpServletResponse response) {
		this.response = response;
	}

	public Object execute(InputStream in, String contentType, String charset) {
		if (null != contentType && !"".equals(contentType)) {
			// For example, "text/html" with charset "UTF-8" gives "text/html;charset=UTF-8", and a
			// null charset leaves the type bare.
			response.setContentType(charset == null ? contentType : contentType + ";charset=" + charset);
		}
		try {
			OutputStream out = response.getOutputStream();
			byte[] buf = new byte[8 * 1024];
			int count;
			while ((count = in.read(buf)) != -1) {
				out.write(buf, 0, count);
			}
			out.flush();
		} catch (IOException e) {
			// Callback.execute declares no checked exceptions, so read or write failures are
			// rethrown unchecked.
			throw new RuntimeException(e.getMessage() + "", e);
		}
		return true;
	}

}
