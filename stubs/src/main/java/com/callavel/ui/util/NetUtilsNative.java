// Stand-in for the native library ui-core-jni (NetUtils.getData), which cannot be had.
package com.callavel.ui.util;

/**
 * Stand-in for the work of the native library behind NetUtils.getData (called from
 * src/main/c/ui-core-jni.c): reads the text of a JavaScript string literal's body back into the
 * data it stands for, undoing the escapes \\ \" \' \/ \n \r \t \b \f and &#92;uXXXX; any other
 * character stays as it is.
 */
public class NetUtilsNative {

	public static String getData(String js) {
		if (js == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(js.length());
		for (int i = 0; i < js.length(); i++) {
			char c = js.charAt(i);
			if (c != '\\' || i + 1 == js.length()) {
				sb.append(c);
				continue;
			}
			char n = js.charAt(++i);
			switch (n) {
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'u':
				if (i + 4 < js.length()) {
					sb.append((char) Integer.parseInt(js.substring(i + 1, i + 5), 16));
					i += 4;
				} else {
					sb.append('\\').append(n);
				}
				break;
			default: sb.append(n);
			}
		}
		return sb.toString();
	}
}
