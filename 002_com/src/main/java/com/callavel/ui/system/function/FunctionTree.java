/*
 * Builds the menu tree sent to the client. Menus are read from the files matching a postfix,
 * optionally filtered by the caller's permission set, and pruned with deleteNullMenu. They are
 * then rendered: each "url" attribute that is a ".a" path or starts with "$UI" is resolved in
 * place, and the original-to-resolved pairs are collected. The result is returned as JSON or as an
 * XML document, depending on the request's Accept value. The PC and mobile entry points differ
 * only in the file postfix.
 */
package com.callavel.ui.system.function;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.callavel.biz.client.ActionUtils;
import com.callavel.common.SystemUtils;
import com.callavel.ui.ActivityServer;
import com.callavel.ui.CallavelConfig;
import com.callavel.ui.exception.UIException;
import com.callavel.ui.system.service.permission.Menu2Utils;
import com.callavel.ui.system.service.permission.MenuUtils;
import com.callavel.ui.system.service.permission.QueryProcessPermission;
import com.callavel.ui.util.NetUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class FunctionTree {

	public static Object executeForPCWithoutPermission(HttpServletRequest request) {
		return doExecuteWithoutPermission(request, ".function.xml");
	}

	public static Object executeForMobileWithoutPermission(HttpServletRequest request) {
		return doExecuteWithoutPermission(request, ".function.m.xml");
	}

	/**
	 * Same pipeline as doExecute but without the permission query, so every menu read for the
	 * postfix is kept, apart from what deleteNullMenu removes.
	 */
	public static Object doExecuteWithoutPermission(HttpServletRequest request, String postfix) {
		Document document = Menu2Utils.getMenus(request, postfix);
		MenuUtils.deleteNullMenu(document.getRootElement());
		return toResult(request, document);
	}

	public static Object executeForPC(HttpServletRequest request) {
		return doExecute(request, ".function.xml");
	}

	public static Object executeForMobile(HttpServletRequest request) {
		return doExecute(request, ".function.m.xml");
	}

	public static Object doExecute(HttpServletRequest request, String postfix) {
		String executor = NetUtils.getExecutor(request);
		String executeContext = NetUtils.getExecuteContext(request);
		String token = NetUtils.getBSessionID(request);
		String language = NetUtils.getLanguage(request);

		QueryProcessPermission processPermission = new QueryProcessPermission();

		// The query is built from the executor, context, session ID and language taken from the
		// request; if it fails, the trimmed "message" text of its error document becomes the
		// UIException message.
		processPermission.execute(executor, executeContext, token, language);

		if (processPermission.isSuccess()) {
			@SuppressWarnings("unchecked")
			Set<String> getPermissions = processPermission.getPermissions();
			Document getFunction = Menu2Utils.getMenus(request, postfix);
			// Filtering runs before pruning, so deleteNullMenu works on the already filtered tree.
			com.callavel.ui.system.service.permission.FunctionTree.filterMenuByPermission(getFunction.getRootElement(), getPermissions);
			MenuUtils.deleteNullMenu(getFunction.getRootElement());
			return toResult(request, getFunction);
		} else {
			throw UIException.create("CALLAVEL002011", processPermission.getError().getRootElement().elementTextTrim("message"));
		}

	}

	private static Object toResult(HttpServletRequest request, Document getFunction) {
		Object result = null;
		String deviceType = NetUtils.getDeviceType(request);
		String uiValue = CallavelConfig.getUIValue(NetUtils.getRequestPath(request));
		// URLs are resolved before either rendering branch, so both the JSON menu and the XML menu
		// carry the rewritten url attributes alongside the aurls list.
		Map<String, String> aurlMap = processAURL(getFunction.getRootElement(), deviceType, uiValue);
		if (ActionUtils.isJSON(NetUtils.getAccept(request))) {
			JSONObject json = new JSONObject();
			json.put("menu", xmlToJson(getFunction.getRootElement()));
			JSONArray aurls = new JSONArray();
			json.put("aurls", aurls);
			for (String aurl : aurlMap.keySet()) {
				JSONObject data = new JSONObject();
				aurls.add(data);
				data.put("aurl", aurl);
				data.put("url", aurlMap.get(aurl));
			}
			result = json;
		} else {
			Document document = DocumentHelper.createDocument();
			Element root = document.addElement("root");
			Element menu = root.addElement("menu");
			menu.add(getFunction.getRootElement());
			Element aurls = root.addElement("aurls");
			for (String aurl : aurlMap.keySet()) {
				Element item = aurls.addElement("item");
				item.addAttribute("aurl", aurl);
				item.addAttribute("url", aurlMap.get(aurl));
			}
			result = document;
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static JSONObject xmlToJson(Element element) {
		JSONObject result = new JSONObject();
		if (element != null) {
			result.put("$name", element.getName());
			result.put("$text", element.getTextTrim());
			for (Attribute attr : (List<Attribute>) element.attributes()) {
				result.put(attr.getName(), attr.getValue());
			}
			List<Element> list = element.elements();
			if (list.size() > 0) {
				JSONArray array = new JSONArray();
				result.put("$children", array);
				for (Element e : list) {
					array.add(xmlToJson(e));
				}
			}
		}
		return result;
	}

	/**
	 * A URL such as "/x/y.a" is mapped to a window URL for the device type; one starting with
	 * "$UI" has the UI value substituted and model variables removed; a null or any other URL
	 * gives null.
	 */
	public static String processAURL(String aurl, String deviceType, String uiValue) {
		String url = null;
		if (aurl != null) {
			if (aurl.startsWith("/") && aurl.endsWith(".a")) {
				url = ActivityServer.getWindowURLByA(aurl, deviceType);
			} else if (aurl.startsWith("$UI")) {
				url = SystemUtils.processUIVar(aurl, uiValue);
				url = SystemUtils.removeModelVar(url);
			}
		}
		return url;
	}

	/**
	 * Walks the tree depth first, keyed by the original URL, so repeated URLs collapse to one
	 * entry. The same prefix test guards the call, so other URLs are left untouched rather than
	 * overwritten with null.
	 */
	private static Map<String, String> processAURL(Element e, String deviceType, String uiValue) {
		Map<String, String> aurlMap = new HashMap<String, String>();
		if (e != null) {
			String aurl = e.attributeValue("url");
			try {
				if (aurl != null && ((aurl.startsWith("/") && aurl.endsWith(".a")) || aurl.startsWith("$UI"))) {
					String url = processAURL(aurl, deviceType, uiValue);
					aurlMap.put(aurl, url);
					e.addAttribute("url", url);
				}
			} catch (Exception ex) {
				Logger.getLogger(FunctionTree.class).warn(ex.getMessage(), ex);
			}
			for (Element item : (List<Element>) e.elements()) {
				aurlMap.putAll(processAURL(item, deviceType, uiValue));
			}
		}
		return aurlMap;
	}
}
