// Stand-in for the native library ui-core-jni (UIUtils' natives), which cannot be had.
package com.callavel.ui.util;

import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Stand-in for the work of the native library behind UIUtils' natives (called from
 * src/main/c/ui-core-jni.c). A window's identifier is derived from its path (the first 16 hex
 * digits of its SHA-1), and the compiled window carries it as _flag_. processWindowContext wraps
 * the window context as {flag: true, data: context} with the identifier as data._flag_, and
 * notes the window as opened in the session (attribute sys.windows).
 */
public class UIUtilsNative {
	static final String WINDOWS_ATTRIBUTE = "sys.windows";

	public static String getWindowIdentifier(String path) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(path.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				sb.append(String.format("%02x", d[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage() + "", e);
		}
	}

	@SuppressWarnings("unchecked")
	public static Object processWindowContext(HttpServletRequest request, HttpSession session, String path, Object json) {
		String flag = getWindowIdentifier(path);
		Set<String> windows = (Set<String>) session.getAttribute(WINDOWS_ATTRIBUTE);
		if (windows == null) {
			windows = ConcurrentHashMap.newKeySet();
			session.setAttribute(WINDOWS_ATTRIBUTE, windows);
		}
		windows.add(flag);
		JSONObject data = (JSONObject) json;
		data.put("_flag_", flag);
		JSONObject root = new JSONObject();
		root.put("flag", true);
		root.put("data", data);
		return root;
	}
}
