/*
 * Resolves both page and resource urls against a fixed base path. Each resolved url that still
 * holds a model variable is also recorded as a dependency of the base, without that variable.
 */
package com.callavel.ui;

import com.callavel.common.SystemUtils;
import com.callavel.ui.util.UIUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReleaseURLEngine extends URLEngine {
	private String base;

	public ReleaseURLEngine(String base) {
		super();
		this.base = base;
	}

	@Override
	protected String handleResourceURL(HttpServletRequest request, HttpServletResponse response, String source) {
		return toRealURL(source);
	}

	@Override
	protected String handleURL(HttpServletRequest request, HttpServletResponse response, String source) {
		return toRealURL(source);
	}

	/**
	 * The dependency is added only when the resolved path contains a model variable; the url
	 * returned still contains the variable.
	 */
	private String toRealURL(String url) {
		String realURL = UIUtils.toRealPath(base, url);
		if (SystemUtils.hasModelVar(realURL)) {
			String dependURL = SystemUtils.removeModelVar(realURL);
			Depends.instance().addDepend(base, dependURL);
		}
		return realURL;
	}
}
