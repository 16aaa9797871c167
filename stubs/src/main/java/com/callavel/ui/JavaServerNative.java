// Stand-in for the native library ui-core-jni (JavaServer.service), which cannot be had.
package com.callavel.ui;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the work of the native library behind JavaServer.service (called from
 * src/main/c/ui-core-jni.c): routes a .j request with the helpers beside the native. A .j that
 * exists runs its model class; any other gets JavaServer's not-found reply.
 */
public class JavaServerNative {

	public static void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String url = JavaServer.getUrl(req);
		if (!JavaServer.isCanDoJ(url)) {
			JavaServer.sendError(req, res);
			return;
		}
		try {
			JavaServer.doJ(req, res, url);
		} catch (IOException e) {
			throw e;
		} catch (ServletException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new ServletException(e.getMessage() + "", e);
		}
	}
}
