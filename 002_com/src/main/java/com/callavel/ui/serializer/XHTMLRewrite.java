package com.callavel.ui.serializer;

import com.callavel.common.SystemUtils;
import com.callavel.ui.CallavelConfig;
import com.callavel.ui.URLEngine;
import com.callavel.ui.util.NetUtils;
import com.callavel.ui.util.URLRewriter;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;

/**
 * Rewrites the links, style sheets, scripts and images of a classic page for the browser: "$UI"
 * and "$model" are resolved against the requested page, resources go through
 * URLRewriter.rewriteResourceURL, and other absolute links get the context path.
 */
public class XHTMLRewrite {
	private static final URLEngine ENGINE = new URLEngine() {
		@Override
		protected String handleResourceURL(HttpServletRequest request, HttpServletResponse response, String url) {
			String path = resolve(request, url);
			return path == null ? null : URLRewriter.rewriteResourceURL(request, response, path, new ArrayList<String>());
		}

		@Override
		protected String handleURL(HttpServletRequest request, HttpServletResponse response, String url) {
			String path = resolve(request, url);
			return path != null && path.startsWith("/") && !path.startsWith("//") ? NetUtils.addContext(request, path) : path;
		}
	};

	public static Document execute(HttpServletRequest request, HttpServletResponse response, Document document) {
		ENGINE.execute(request, response, document);
		return document;
	}

	private static String resolve(HttpServletRequest request, String url) {
		if (url == null)
			return null;
		url = SystemUtils.processUIVar(url, CallavelConfig.getUIValue(NetUtils.getRequestPath(request)));
		return SystemUtils.removeModelVar(url);
	}
}
