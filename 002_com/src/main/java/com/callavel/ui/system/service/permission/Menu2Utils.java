package com.callavel.ui.system.service.permission;

import com.callavel.ui.CallavelConfig;
import com.callavel.ui.util.NetUtils;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;

public class Menu2Utils {

	/**
	 * FunctionTree passes these strings as literals, so changing a value here does not reach it.
	 */
	public static final String MENU_FILE_POSTFIX = ".function.xml";
	public static final String WIDGET_FILE_POSTFIX = ".widget.xml";
	public static final String MOBILE_MENU_FILE_POSTFIX = ".function.m.xml";

	public static Document getMenus(HttpServletRequest request) {
		return getMenus(request, MENU_FILE_POSTFIX);
	}

	public static Document getMenusForMobile(HttpServletRequest request) {
		return getMenus(request, MOBILE_MENU_FILE_POSTFIX);
	}

	/**
	 * Menus are read under "/" plus the UI value of the request path, with the caller's session,
	 * executor, context, language and device.
	 */
	public static Document getMenus(HttpServletRequest request, String menuFilePostfix) {
		return MenuUtils.doExecute(request, "/" + CallavelConfig.getUIValue(NetUtils.getRequestPath(request)), null, menuFilePostfix);
	}
}
