package com.callavel.design.model;

/**
 * Helpers that tie design files to their models.
 */
public class ModelUtil {
	private static final String[] UI_ROOTS = { "/UI/", "/UI2/", "/mobileUI/" };

	/**
	 * The data model that a window uses unless it names one: the "data" module of the module that
	 * the window belongs to, e.g. "/SA/OPM/data" for ".../UI/SA/OPM/process/order/order.w". ""
	 * when the path lies in no UI root or is not two folders deep in it.
	 */
	public static String findDefaultDataModel(String windowFilePath) {
		if (windowFilePath == null) {
			return "";
		}
		String path = windowFilePath.replace('\\', '/');
		for (String root : UI_ROOTS) {
			int i = path.lastIndexOf(root);
			if (i >= 0) {
				String[] parts = path.substring(i + root.length()).split("/");
				// the last part is the window file itself
				if (parts.length > 2) {
					return "/" + parts[0] + "/" + parts[1] + "/data";
				}
				return "";
			}
		}
		return "";
	}
}
