/*
 * Rewrites URLs in a page DOM and records every model-based URL as a dependency of the requested
 * page in the per-thread Depends graph. With isCache set, rewritten URLs get a context-variable
 * placeholder; otherwise they get the request's real context. Component attributes are left
 * unchanged. handleComponentSrc records the src that a component declares in its data-config JSON.
 */
package com.callavel.ui;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.callavel.common.SystemUtils;
import com.callavel.ui.util.NetUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Element;
import org.dom4j.QName;

public class CacheURLEngine extends URLEngine {
	/**
	 * Chooses between NetUtils.addContextVar (true) and NetUtils.addContext with the request
	 * (false) in toRealURL.
	 */
	private boolean isCache = true;

	public CacheURLEngine(boolean cache) {
		isCache = cache;
	}

	@Override
	protected String handleResourceURL(HttpServletRequest request, HttpServletResponse response, String url) {
		return toRealURL(request, url);
	}

	@Override
	protected String handleURL(HttpServletRequest request, HttpServletResponse response, String url) {
		return toRealURL(request, url);
	}

	@Override
	protected void handleComponentAttr(HttpServletRequest request, HttpServletResponse response, Element component) {
	}

	/**
	 * Acts only on elements that have a "component" attribute. The src found in data-config is
	 * recorded only when it contains the model variable after UI variables are filled in. Invalid
	 * JSON is ignored.
	 */
	protected void handleComponentSrc(HttpServletRequest request, HttpServletResponse response, Element component) {
		// 内容插入组件
		if (component.attribute(new QName("component")) != null) {
			String param = component.attributeValue("data-config");
			if (SystemUtils.isNotEmptyString(param)) {
				try {
					JSONObject js = JSON.parseObject(param);
					if (js.containsKey("src")) { // 具备src属性的内容插入组件
						String url = SystemUtils.processUIVar(js.getString("src"), CallavelConfig.getUIValue(NetUtils
								.getRequestPath(request)));
						if (SystemUtils.hasModelVar(url)) {
							String resource = SystemUtils.removeModelVar(url);
							Depends.instance().addDepend(NetUtils.getRequestPath(request), resource);
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Null and "clsid:"/"CLSID:" URLs are returned unchanged. UI variables are filled in first.
	 * Only URLs with the model variable are recorded and rewritten: first with the VLS segment,
	 * then with a context prefix. Other URLs are returned after UI substitution alone.
	 */
	private String toRealURL(HttpServletRequest request, String url) {
		if (url != null) {
			if (url.startsWith("clsid:") || url.startsWith("CLSID:")) {
				return url;
			}
			String realURL = null;
			url = SystemUtils.processUIVar(url, CallavelConfig.getUIValue(NetUtils.getRequestPath(request)));
			realURL = url;
			if (SystemUtils.hasModelVar(url)) {
				String inputPath = SystemUtils.removeModelVar(url);
				Depends.instance().addDepend(NetUtils.getRequestPath(request), inputPath);
				realURL = NetUtils.addVLS(request, inputPath);
				if (isCache) {
					realURL = NetUtils.addContextVar(realURL);
				} else {
					realURL = NetUtils.addContext(request, realURL);
				}
			}
			return realURL;
		} else {
			return url;
		}
	}
}
