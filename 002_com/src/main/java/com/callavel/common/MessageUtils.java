package com.callavel.common;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up a message by its code in a messages class (a resource bundle named after the class),
 * in the language set for the current thread, and fills its {0} parameters.
 */
public class MessageUtils {
	private static final ThreadLocal<String> language = new ThreadLocal<String>();

	public static void setLanguage(String lang) {
		language.set(lang);
	}

	public static void removeLanguage() {
		language.remove();
	}

	private static Locale getLocale() {
		String lang = language.get();
		if (lang == null || lang.length() == 0)
			return Locale.ROOT;
		String[] parts = lang.replace('-', '_').split("_");
		return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
	}

	public static String getMessage(Class<?> messagesClass, String code, Object... params) {
		String text;
		try {
			text = ResourceBundle.getBundle(messagesClass.getName(), getLocale(), messagesClass.getClassLoader()).getString(code);
		} catch (MissingResourceException e) {
			return code;
		}
		return (params == null || params.length == 0) ? text : MessageFormat.format(text, params);
	}
}
