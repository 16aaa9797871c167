package com.callavel.ui.util;

/**
 * Base64 解码: 接受浏览器送来的带换行的 Base64 文本.
 */
public class Base64 {

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
