package com.callavel.ui.util;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Turns a resource path of a UI root into the URL that the browser asks for: an absolute path
 * gets the version, language and skin part (NetUtils.addVLS) and the context path. Paths that
 * start with one of keptPaths get only the context path. Relative URLs, URLs with a scheme, and
 * protocol-relative ones are returned as given.
 */
public class URLRewriter {

	public static String rewriteResourceURL(HttpServletRequest request, HttpServletResponse response, String url, List<String> keptPaths) {
		if (url == null || !url.startsWith("/") || url.startsWith("//"))
			return url;
		for (String kept : keptPaths) {
			if (url.startsWith(kept))
				return NetUtils.addContext(request, url);
		}
		return NetUtils.addContext(request, NetUtils.addVLS(request, url));
	}
}
