/*
 * Replaces window-container elements in a DOM with the compiled content of the window they point
 * to. execute walks the tree depth first. For a windowContainer component whose data-config has a
 * src and does not turn autoLoad off, it compiles the window through WindowCompiler2 when
 * debugging or when no cache exists. It then reads the cached DOM and swaps it in as the element's
 * only child. processXid gives each embedded copy a fresh id in place of its base xid.
 */
package com.callavel.ui;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.callavel.common.SystemUtils;
import com.callavel.ui.exception.UIException;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class EmbedEngine {
	public static final String SRC = "src";
	public static final String AUTO_LOAD = "autoLoad";

	public static final String DATA_CONFIG = "data-config";
	public static final String WINDOW_CONTAINER = "$model/UI2/system/components/callavel/windowContainer/windowContainer";

	public static void execute(Element element, String skin, String language, String device, Stack<String> context) {
		String param = element.attributeValue(DATA_CONFIG);
		boolean autoLoad = true;
		String src = null;
		try {
			// Any exception while parsing data-config or reading its keys is swallowed, so
			// autoLoad stays true and src stays null.
			JSONObject js = (JSONObject) JSON.parse(param);
			if (js.containsKey(SRC)) {
				src = js.getString(SRC);
			}
			if (js.containsKey(AUTO_LOAD)) {
				autoLoad = js.getBooleanValue(AUTO_LOAD);
			}
		} catch (Exception e) {
		}
		if (autoLoad && WINDOW_CONTAINER.equals(element.attributeValue("component")) && SystemUtils.isNotEmptyString(src)) {
			// The fragment is cut before the query, so "$model/UI2/a.w?x=1#t" becomes
			// "$model/UI2/a.w" before the model variable is removed.
			if (src.contains("#")) {
				src = src.substring(0, src.indexOf("#"));
			}
			if (src.contains("?")) {
				src = src.substring(0, src.indexOf("?"));
			}
			String windowPath = SystemUtils.removeModelVar(src.trim());
			String applicationVersion = CallavelConfig.getApplicationResourceVersion(windowPath);
			if (SystemUtils.isDebug() || !WindowCompiler2.hasCache(windowPath, language, skin, applicationVersion, device)) {
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("language", language);
				parameters.put("$skin", skin);
				parameters.put("device", device);
				// Compiles through a request built with language, $skin and device parameters,
				// passing the caller's context stack along.
				HttpServletRequest request = new UIHttpServletRequest("/",
						windowPath, parameters);
				WindowCompiler2.compile(request, null, windowPath, language, context);
			}
			Document cacheDom = WindowCompiler2.readCache(windowPath, language, skin, applicationVersion, device);
			element.clearContent();
			element.add(processXid(cacheDom, windowPath).getRootElement());
		} else {
			// Elements that are not replaced have their children searched; a replaced element's
			// new content is not searched.
			for (Element el : (List<Element>) element.elements()) {
				execute(el, skin, language, device, context);
			}
		}
	}

	/**
	 * Reads __justepbasexid__ from the root. If it is set, every occurrence of it in the
	 * serialized XML, matched as a regular expression, becomes a 32-character hex UUID, and the
	 * text is parsed again. A failure throws CALLAVEL002014 with the path. Without that attribute,
	 * the same DOM is returned.
	 */
	private static Document processXid(Document dom, String path) {
		String xid = dom.getRootElement().attributeValue("__justepbasexid__");
		if (SystemUtils.isNotEmptyString(xid)) {
			SAXReader reader = new SAXReader();
			try {
				String xml = dom.asXML().replaceAll(xid, UUID.randomUUID().toString().replaceAll("-", ""));
				return reader.read(new ByteArrayInputStream(xml.getBytes("UTF-8")));
			} catch (Exception e) {
				throw UIException.create(e, "CALLAVEL002014", path);
			}
		}
		return dom;
	}
}
