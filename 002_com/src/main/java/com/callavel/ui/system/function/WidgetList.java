/*
 * Serves the widget tree through FunctionTree's permission-filtered pipeline with the widget file
 * postfix.
 */
package com.callavel.ui.system.function;

import javax.servlet.http.HttpServletRequest;

public class WidgetList {

	public static Object executeForPC(HttpServletRequest request) {
		return FunctionTree.doExecute(request, ".widget.xml");
	}

}
