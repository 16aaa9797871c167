package com.callavel.min.depends;

import com.callavel.common.SystemUtils;
import com.callavel.ui.min.MinEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the dependencies of a script module: the strings of define([...]) and require([...])
 * arrays and of require("...") calls. A plain name is a script (".js" added); "css!a" is the
 * style sheet "a.css"; any other "plugin!path" is the resource path, and the plugin's own script
 * when MAPPING names it. Each is resolved against the module's url by MinEngine.toUrl, so results
 * carry the model variable.
 */
public class JsDepends {
	/** Module names that stand for a file of the UI's system library ("$UI" is the UI root). */
	public static final Map<String, String> MAPPING;
	static {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("w", "$UI/system/lib/require/w");
		m.put("res", "$UI/system/lib/require/res");
		m.put("css", "$UI/system/lib/require/css");
		m.put("cordova", "$UI/system/lib/require/cordova");
		MAPPING = Collections.unmodifiableMap(m);
	}

	private static final Pattern ARRAY = Pattern.compile("\\b(?:define|require)\\s*\\(\\s*(?:['\"][^'\"]*['\"]\\s*,\\s*)?\\[([^\\]]*)\\]");
	private static final Pattern CALL = Pattern.compile("\\brequire\\s*\\(\\s*['\"]([^'\"]+)['\"]\\s*\\)");
	private static final Pattern STRING = Pattern.compile("['\"]([^'\"]+)['\"]");

	/** Every dependency: scripts, style sheets and plugin resources. */
	public static Set<String> execute(String content, String url) {
		Set<String> result = new LinkedHashSet<String>();
		result.addAll(requireJs(content, url));
		result.addAll(requireCss(content, url));
		for (String dep : names(content)) {
			int i = dep.indexOf('!');
			if (i > 0 && !dep.startsWith("css!") && i < dep.length() - 1)
				result.add(MinEngine.toUrl(SystemUtils.addModelVar(url), dep.substring(i + 1)));
		}
		return result;
	}

	/** Group 1 of each match of regex, quotes dropped, resolved against url; data: and scheme URLs are left out. */
	public static Set<String> executeRegex(String content, String regex, String url) {
		Set<String> result = new LinkedHashSet<String>();
		Matcher m = Pattern.compile(regex).matcher(content);
		while (m.find()) {
			String s = m.group(1).trim();
			if (s.length() > 1 && (s.startsWith("'") && s.endsWith("'") || s.startsWith("\"") && s.endsWith("\"")))
				s = s.substring(1, s.length() - 1);
			if (s.length() == 0 || s.startsWith("data:") || s.startsWith("#") || s.contains("://") || s.startsWith("//"))
				continue;
			result.add(MinEngine.toUrl(SystemUtils.addModelVar(url), s));
		}
		return result;
	}

	public static List<String> requireJs(String content, String url) {
		List<String> result = new ArrayList<String>();
		for (String dep : names(content)) {
			String js;
			int i = dep.indexOf('!');
			if (i >= 0) {
				String plugin = dep.substring(0, i);
				if (!MAPPING.containsKey(plugin))
					continue;
				js = plugin;
			} else {
				js = MAPPING.containsKey(dep) || dep.endsWith(".js") ? dep : dep + ".js";
			}
			String full = MinEngine.toUrl(SystemUtils.addModelVar(url), js);
			if (!result.contains(full))
				result.add(full);
		}
		return result;
	}

	public static List<String> requireCss(String content, String url) {
		List<String> result = new ArrayList<String>();
		for (String dep : names(content)) {
			if (dep.startsWith("css!") && dep.length() > 4) {
				String css = dep.substring(4);
				String full = MinEngine.toUrl(SystemUtils.addModelVar(url), css.endsWith(".css") ? css : css + ".css");
				if (!result.contains(full))
					result.add(full);
			}
		}
		return result;
	}

	private static Set<String> names(String content) {
		Set<String> names = new LinkedHashSet<String>();
		if (content == null)
			return names;
		Matcher m = ARRAY.matcher(content);
		while (m.find()) {
			Matcher s = STRING.matcher(m.group(1));
			while (s.find())
				names.add(s.group(1));
		}
		m = CALL.matcher(content);
		while (m.find())
			names.add(m.group(1));
		names.remove("require");
		names.remove("exports");
		names.remove("module");
		return names;
	}
}
