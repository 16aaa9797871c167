/*
 * Packs a string and its key into one escaped text and back. encrypt XORs the data with the key,
 * escapes the key and the result separately and joins them with '!'. Since escape never leaves a
 * '!' unescaped, the first '!' in the text is always the separator.
 */
package com.callavel.ui.util;

/**
 * 按版本串编码字符串. 编码结果为 "版本串!正文", 两段都用 JavaScript escape 的写法(%XX / %uXXXX);
 * 正文的每个字符依次与版本串的字符异或. 解码时用结果中带的版本串还原正文, 所以数据与版本串一起
 * 往返; 结果中不带版本串时(只有正文)用给出的 key 还原.
 */
public class Escape {
	private static final char SEPARATOR = '!';

	// 用 key(版本串) 对 data 编码
	public static String encrypt(String data, String key) {
		return escape(key) + SEPARATOR + escape(xor(data, key));
	}

	// 还原 encrypt 的结果
	public static String decrypt(String text, String key) {
		int i = text.indexOf(SEPARATOR);
		if (i != -1) {
			key = unescape(text.substring(0, i));
			text = text.substring(i + 1);
		}
		// Example: encrypt("A", "B") gives "B!%03", because 'A' 0x41 XOR 'B' 0x42 is 0x03; decrypt
		// reads key "B", unescapes %03 and XORs back to "A".
		return xor(unescape(text), key);
	}

	private static String xor(String data, String key) {
		// A null or empty key leaves the data unchanged.
		if (key == null || key.length() == 0) {
			return data;
		}
		StringBuilder sb = new StringBuilder(data.length());
		for (int i = 0; i < data.length(); i++) {
			sb.append((char) (data.charAt(i) ^ key.charAt(i % key.length())));
		}
		return sb.toString();
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "@*_+-./".indexOf(c) != -1) {
				sb.append(c);
			} else if (c < 256) {
				sb.append('%').append(hex(c, 2));
			} else {
				sb.append("%u").append(hex(c, 4));
			}
		}
		return sb.toString();
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			// A % with too few characters after it is kept as it is; invalid hex digits throw
			// NumberFormatException.
			if (c == '%' && i + 6 <= s.length() && s.charAt(i + 1) == 'u') {
				sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 6;
			} else if (c == '%' && i + 3 <= s.length()) {
				sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 3;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static String hex(char c, int width) {
		String h = Integer.toHexString(c).toUpperCase();
		while (h.length() < width) {
			h = "0" + h;
		}
		return h;
	}
}
