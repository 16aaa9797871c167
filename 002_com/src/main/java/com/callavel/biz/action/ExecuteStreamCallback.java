/*
 * Copies an action result stream into the servlet response given at construction, setting
 * Content-Type first when a non-empty type is supplied. It returns true after copying and
 * flushing, and false on any exception, so failure shows only in the return value. Neither the
 * input stream nor the response output stream is closed here.
 */
package com.callavel.biz.action;

import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

/** 
 * Title: ExecuteStreamCallback
 * Description:
 *   把Action的执行结果，写到response的输出流
 * 
 * @deprecated 已经暂停使用
 */

@Deprecated
public class ExecuteStreamCallback implements ExecuteCallback {

	private HttpServletResponse response = null;

	public ExecuteStreamCallback(HttpServletResponse _response) {
		this.response = _response;
	}

	public Object execute(InputStream in, String contentType) {
		try {
			// The header is set before the output stream is written, because headers changed after
			// the response is committed have no effect.
			if (null != contentType && !"".equals(contentType)) {
				response.setHeader("Content-Type", contentType);
			}
			OutputStream o = response.getOutputStream();
			byte[] buf = new byte[8 * 1024];
			int _readCount = -1;
			// Reads until end of stream, marked by -1, in 8 KB chunks, writing only the bytes
			// actually read.
			while ((_readCount = in.read(buf)) != -1) {
				o.write(buf, 0, _readCount);
			}
			o.flush();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

}
