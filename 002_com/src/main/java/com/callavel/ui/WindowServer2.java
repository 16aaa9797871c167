/*
 * Serves a window in one of three forms chosen by the $pageType parameter. "model" forwards to a
 * cached JS file URL, and "view" writes the cached compiled page. Any other value writes the
 * cached main file read from the file system. Both view and default first recompile when debug is
 * on or no cache exists for the path, language, skin, version and device type.
 */
package com.callavel.ui;

import com.callavel.common.SystemUtils;
import com.callavel.filesystem.FileSystemWrapper;
import com.callavel.ui.exception.UIException;
import com.callavel.ui.util.NetUtils;
import com.callavel.ui.util.PageUtils;
import com.callavel.ui.util.UIUtils;

import java.io.File;
import java.io.IOException;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WindowServer2 {
	private static final String PAGE_TYPE = "$pageType";

	private static final String MODEL = "model";
	private static final String VIEW = "view";

	public static void service(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		String xmid = NetUtils.getRequestPath(request);
		String lang = NetUtils.getLanguage(request);
		String skin = NetUtils.getSkin(request);
		String deviceType = NetUtils.getDeviceType(request);
		boolean debug = SystemUtils.isDebug();

		if (WindowServer2.isModel(request)) {
			String url = PageUtils.getCacheJSFileURL2(xmid, lang, skin, deviceType);
			try {
				request.getRequestDispatcher(NetUtils.addVLS(request, url)).forward(request, response);
			} catch (IOException e) {
				throw UIException.create(e, "CALLAVEL001010", url);
			}
		} else if (WindowServer2.isView(request)) {
			// In debug mode the window is recompiled on every view request.
			if (debug || !WindowCompiler2.hasCache(xmid, lang, skin, NetUtils.getVersion(request), deviceType))
				WindowServer2.compileWindow(request, response);

			// View passes the debug flag to the serializer; the default branch always passes
			// false.
			UIUtils.httpSerializer(request, response, UIUtils.html5Converter(WindowCompiler2.readCache(xmid, lang, skin,
					NetUtils.getVersion(request), deviceType)), debug);
		} else {
			if (debug || !WindowCompiler2.hasCache(xmid, lang, skin, NetUtils.getVersion(request), deviceType))
				WindowServer2.compileWindow(request, response);
			String url = PageUtils.getCacheMainFileURL2(xmid, lang, skin, NetUtils.getVersion(request),
					NetUtils.getDeviceType(request));

			UIUtils.httpSerializer(request, response, UIUtils.html5Converter(PageUtils.readFile(new File(
					FileSystemWrapper.instance().getRealPath(url)))), false);
		}
	}

	/**
	 * Case-insensitive; a missing $pageType gives false, so the default branch handles it.
	 */
	public static boolean isModel(HttpServletRequest request) {
		return MODEL.equalsIgnoreCase(request.getParameter(PAGE_TYPE));
	}

	public static boolean isView(HttpServletRequest request) {
		return VIEW.equalsIgnoreCase(request.getParameter(PAGE_TYPE));
	}

	private static void compileWindow(HttpServletRequest request, HttpServletResponse response) {
		String xmid = NetUtils.getRequestPath(request);
		String lang = LanguageEngine.getLanguage(request);
		// Compiles without a response, starting from an empty Stack.
		WindowCompiler2.compile(request, null, xmid, lang, new Stack<String>());
	}
}
