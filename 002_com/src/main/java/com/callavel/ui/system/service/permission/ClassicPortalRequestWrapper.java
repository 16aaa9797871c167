/*
 * Wraps a request so that its parameters are a copy of the original ones merged with extra ones,
 * where an extra value replaces a request value of the same name. getParameter, getParameterMap
 * and getParameterNames all read the merged map, which holds one value per name.
 * getParameterValues returns the extra value alone for extra names and asks the wrapped request
 * for all other names.
 */
package com.callavel.ui.system.service.permission;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class ClassicPortalRequestWrapper extends HttpServletRequestWrapper {
	private HttpServletRequest request;
	/**
	 * Holds one value per name, the one from getParameter, so the other values of a multi-valued
	 * parameter are not kept here.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * Records which names came from extParams so that getParameterValues can answer them without
	 * the wrapped request.
	 */
	private Map<String, String> paramsExt = new HashMap<String, String>();

	public ClassicPortalRequestWrapper(HttpServletRequest request, Map<String, String> extParams) {
		super(request);
		this.request = request;
		for (Object key : this.request.getParameterMap().keySet()) {
			this.params.put((String) key, this.request.getParameter((String) key));
		}
		if (extParams != null) {
			this.params.putAll(extParams);
			this.paramsExt.putAll(extParams);
		}
	}

	@Override
	public String getParameter(String name) {
		return this.params.get(name);
	}

	@Override
	public Map<String, String> getParameterMap() {
		// Returns the internal map itself, so a caller's change shows up in later getParameter
		// calls.
		return this.params;
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return new Enumeration<String>() {
			Iterator<String> it = ClassicPortalRequestWrapper.this.params.keySet().iterator();

			public boolean hasMoreElements() {
				return it.hasNext();
			}

			public String nextElement() {
				return it.next();
			}

		};
	}

	@Override
	public String[] getParameterValues(String name) {
		if (this.paramsExt.containsKey(name)) {
			return new String[] { this.paramsExt.get(name) };
		} else {
			return this.request.getParameterValues(name);
		}
	}

}
