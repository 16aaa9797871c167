/*
 * Reads a component's property types, event names and bind mappings from the file at the component
 * path plus ".config.js". Each parsed result is kept in a static map shared by all threads and
 * keyed by that path. getConfig serves the stored object unless debug mode is on or the path is
 * new. In those cases it asks ComponentUtils whether a config exists and, if so, rereads it
 * through readConfig. ComponentEngine calls getConfig for each component element it processes.
 */
package com.callavel.ui.component;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.callavel.common.SystemUtils;
import com.callavel.filesystem.FileSystemWrapper;
import com.callavel.ui.exception.UIException;
import com.callavel.ui.util.NetUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 组件配置对象，从组件的 .config.js 文件中读取属性、事件和绑定
 * 
 */
@SuppressWarnings("unchecked")
public class ComponentConfig {
	private Set<String> events = new HashSet<String>();
	private Map<String, String> properties = new HashMap<String, String>();
	private Map<String, String> binds = new HashMap<String, String>();

	public final static String CONFIG_EXT = ".config.js";

	/**
	 * Values a property may carry in the config; ComponentEngine converts the matching attribute
	 * by them and keeps any other value as a plain string.
	 */
	public static String STRING_TYPE = "string";
	public static String NUMBER_TYPE = "number";
	public static String BOOLEAN_TYPE = "boolean";
	public static String ARRAY_TYPE = "array";
	public static String OBJECT_TYPE = "object";

	public Set<String> getEvents() {
		return events;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public Map<String, String> getBinds() {
		return binds;
	}

	private final static Map<String, ComponentConfig> configs = Collections.synchronizedMap(new HashMap<String, ComponentConfig>());

	public static ComponentConfig getConfig(String path) {
		// A null result from readConfig is not stored, so such a path is re-read on every call; in
		// debug mode a found config replaces the stored one each time.
		if (SystemUtils.isDebug() || !configs.containsKey(path)) {
			if (ComponentUtils.hasConfig(path)) {
				ComponentConfig config = readConfig(path);
				if (config != null)
					configs.put(path, config);
				return config;
			} else
				return null;
		} else
			return configs.get(path);
	}

	private static ComponentConfig readConfig(String path) {
		String fullPath = FileSystemWrapper.instance().getRealPath(path + CONFIG_EXT);
		java.io.Reader reader = null;

		try {
			reader = new java.io.FileReader(new File(fullPath));
			String content = NetUtils.readStreamAsString(reader);
			// The JSON is cut out in two steps: first the text between the first '{' and the last
			// '}', then, within that, from the next '{' to the last '}'; for example a = { cfg:
			// {"events":[]} } yields {"events":[]}.
			int s = content.indexOf("{");
			int e = content.lastIndexOf("}");
			if (s != -1 && e != -1 && e > (s + 1)) {
				content = content.substring(s + 1, e);
				if (SystemUtils.isNotEmptyString(content)) {
					s = content.indexOf("{");
					e = content.lastIndexOf("}");
					if (s != -1 && e != -1) {
						ComponentConfig config = new ComponentConfig();
						JSONObject jsonObject = JSONObject.parseObject(content.substring(s, e + 1));
						JSONObject properties = jsonObject.getJSONObject("properties");
						if (properties != null) {
							for (String propertyName : properties.keySet()) {
								config.properties.put(propertyName, properties.getString(propertyName));
							}
						}
						JSONArray events = jsonObject.getJSONArray("events");
						if (events != null) {
							for (int i = 0; i < events.size(); i++) {
								// Each event entry is turned to text by concatenation, so a JSON
								// null becomes the string null.
								config.events.add("" + events.get(i));
							}
						}
						JSONObject binds = jsonObject.getJSONObject("binds");
						if (binds != null) {
							for (String bindName : binds.keySet()) {
								config.binds.put(bindName, binds.getString(bindName));
							}
						}
						return config;
					}
				}
			}
			return null;
		} catch (Exception e) {
			// Any failure, such as a missing file or bad JSON, is rethrown as CALLAVEL002013 with
			// the component path and the resolved full path.
			throw UIException.create(e, "CALLAVEL002013", path, fullPath);
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
			}
		}
	}
}
