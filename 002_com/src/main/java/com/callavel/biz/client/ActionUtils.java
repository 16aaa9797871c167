package com.callavel.biz.client;

/**
 * Tells the two content formats of the business server apart by their media type.
 */
public class ActionUtils {

	/**
	 * True for a JSON media type, e.g. "application/json;charset=UTF-8".
	 */
	public static boolean isJSON(String type) {
		return type != null && type.toLowerCase().indexOf("json") != -1;
	}

	/**
	 * XML is the default: every type that is not JSON, null included, counts as XML.
	 */
	public static boolean isXML(String type) {
		return !isJSON(type);
	}

}
