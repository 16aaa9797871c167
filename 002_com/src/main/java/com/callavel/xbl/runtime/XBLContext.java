/*
 * Map that carries per-expansion settings, delegating every Map method to a private HashMap and
 * adding typed helpers. TemplateEngine reads an XBLContext stored under XBL_CONTEXT in its outer
 * context map, then reads LANGUAGE and client from it. writeDocument and readDocument store and
 * fetch DOM documents under their own keys, with readDocument checking the type.
 */
package com.callavel.xbl.runtime;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;

public class XBLContext implements Map {
	public static final String XBL_CONTEXT = "http://www.callavel.com/x5/xbl#xbl-context";
	public static final String WINDOW_URL = "system.windowFileURL";
	public static final String BIZ_PATH = "system.bizPath";
	public static final String LANGUAGE = "system.language";
	public static final String WINDOW_VERSION = "system.window.version";
	public static final String PROCESS = "system.process";
	public static final String ACTIVITY = "system.activity";
	public static final String CLIENT = "client";
	/**
	 * A raw HashMap, so null keys and values are accepted and access is unsynchronized; the
	 * entrySet, keySet and values views write through to it.
	 */
	private Map values = new HashMap();

	/**
	 * A plain put with no type check; the check happens only in readDocument.
	 */
	public void writeDocument(String key, Document doc) {
		values.put(key, doc);
	}

	public void write(String key, Object value) {
		values.put(key, value);
	}

	/**
	 * Returns null when the key is absent and throws CALLAVEL000055 when the value is not a
	 * Document. The method declares no exception, so XBLException is unchecked.
	 */
	public Document readDocument(String key) {
		Object obj = values.get(key);
		if (obj != null) {
			if (obj instanceof Document)
				return (Document) obj;
			else
				throw XBLException.create("CALLAVEL000055", key);
		} else
			return null;
	}

	/**
	 * Same lookup as get, typed to take a String key.
	 */
	public Object read(String key) {
		return values.get(key);
	}

	public void clear() {
		values.clear();
	}

	public boolean containsKey(Object key) {
		return values.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return values.containsValue(value);
	}

	public Set entrySet() {
		return values.entrySet();
	}

	public Object get(Object key) {
		return values.get(key);
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	public Set keySet() {
		return values.keySet();
	}

	public Object put(Object key, Object value) {
		return values.put(key, value);
	}

	public void putAll(Map map) {
		values.putAll(map);
	}

	public Object remove(Object key) {
		return values.remove(key);
	}

	public int size() {
		return values.size();
	}

	public Collection values() {
		return values.values();
	}

}
