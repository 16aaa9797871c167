/*
 * Writes a simple value as its XML Schema text for data transforms.
 */
package com.callavel.system.transform;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 简单类型与其XML文本形式(XML Schema的写法)之间的转换
 */
public class SimpleTransform {

	/**
	 * 日期时间写为 xs:dateTime(yyyy-MM-dd'T'HH:mm:ss.SSS), 其它值写为其字符串, null写为空串
	 */
	public static String transToString(Object value) {
		if (value == null)
			return "";
		// Uses the default time zone and writes no offset; a new formatter is made on each call
		// because SimpleDateFormat is not thread-safe.
		if (value instanceof Date)
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format((Date) value);
		return value.toString();
	}
}
