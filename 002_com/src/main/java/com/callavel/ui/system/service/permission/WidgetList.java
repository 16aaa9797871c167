/*
 * Returns the widget tree a user is allowed to see. It queries the user's process permissions,
 * takes a cloned, device-filtered widget tree from MenuUtils, drops entries the permissions do not
 * allow along with items left without a url, and converts the result through FunctionTree.
 */
package com.callavel.ui.system.service.permission;

import com.callavel.ui.exception.UIException;
import com.callavel.ui.util.NetUtils;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;

public class WidgetList {
	public static Object execute(HttpServletRequest request, String path) {
		// A null device list makes MenuUtils pick the device from the request's user agent.
		return doExecute(request, path, null);
	}

	public static Object executeForPC(HttpServletRequest request, String path) {
		return doExecute(request, path, MenuUtils.DEVICE_PC);
	}

	public static Object executeForMobile(HttpServletRequest request, String path) {
		return doExecute(request, path, MenuUtils.DEVICE_MOBILE);
	}

	private static Object doExecute(HttpServletRequest request, String path, String devices) {
		String executor = NetUtils.getExecutor(request);
		String executeContext = NetUtils.getExecuteContext(request);
		String bSessionID = NetUtils.getBSessionID(request);
		String language = NetUtils.getLanguage(request);
		// 执行权限签名
		QueryProcessPermission query = new QueryProcessPermission();
		// A permission query is made on every call. Unlike the widget tree, it is not cached.
		query.execute(executor, executeContext, bSessionID, language);
		// 根据权限过滤功能
		if (query.isSuccess()) {
			Set<ProcessPermission> permissions = query.getPermissions();
			Document doc = MenuUtils.getWidgets(request, path, devices);
			// The doc is MenuUtils's clone, so this pruning does not change the cached tree.
			FunctionTree.filterMenuByPermission(doc.getRootElement(), permissions);
			MenuUtils.deleteNullMenu(doc.getRootElement());
			return FunctionTree.toResult(request, doc);
		} else {
			// A failed permission query is turned into a UIException carrying the error document's
			// message text.
			throw UIException.create("CALLAVEL002011", query.getError().getRootElement().elementTextTrim("message"));
		}
	}
}
