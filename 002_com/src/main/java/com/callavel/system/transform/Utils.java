/*
 * String check for data transforms; a whitespace-only string counts as non-empty.
 */
package com.callavel.system.transform;

/**
 * 数据转换用的字符串工具
 */
public class Utils {

	/**
	 * 非null且非空串
	 */
	public static boolean isNotEmptyString(String value) {
		return value != null && !"".equals(value);
	}
}
