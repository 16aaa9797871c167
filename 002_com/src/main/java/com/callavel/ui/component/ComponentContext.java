/*
 * Holds named runtime values for component processing in a ConcurrentHashMap, so one context can
 * be shared by threads, and exposes them through the Map interface by plain delegation. The
 * constants name well-known keys; ComponentEngine stores its INIT and INIT2 lists under them when
 * it is built. readDocument is the typed read for dom4j documents stored with writeDocument.
 */
package com.callavel.ui.component;

import com.callavel.xbl.runtime.XBLException;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Document;

/**
 * 组件运行时上下文对象，多线程共享
 * 
 */
public class ComponentContext implements Map {

	public final static String COMPONENT_CONTEXT = "http://www.callavel.com/x5/xbl#component-context";
	public final static String WINDOW_URL = "system.windowFileURL";
	public final static String BIZ_PATH = "system.bizPath";

	public final static String LANGUAGE = "system.language";
	public final static String SKIN = "system.skin";
	public final static String DEVICE = "system.device";
	public final static String WINDOW_VERSION = "system.window.version";
	public final static String PROCESS = "system.process";
	public final static String ACTIVITY = "system.activity";

	// 客户端信息
	public final static String CLIENT = "client";

	public final static String COMPONENTS = "system.components";

	// 用于保存初始执行代码
	public final static String INIT = "system.init";
	// 用于保存初始执行代码2
	public final static String INIT2 = "system.init2";

	/**
	 * Because this is a ConcurrentHashMap, write, put and putAll with a null key or value throw
	 * NullPointerException, and get or containsKey with a null key does too.
	 */
	private Map values;

	public ComponentContext() {
		values = new ConcurrentHashMap();
	}

	public void writeDocument(String name, Document document) {
		values.put(name, document);
	}

	public void write(String name, Object value) {
		values.put(name, value);
	}

	/**
	 * Returns null when the name is absent, and throws XBLException CALLAVEL000055 when a value is
	 * stored under the name but is not a Document.
	 */
	public Document readDocument(String name) {
		Object value = values.get(name);

		if (value != null) {
			if (value instanceof Document) {
				return (Document) value;
			} else {
				throw XBLException.create("CALLAVEL000055", name);
			}
		} else {
			return null;
		}
	}

	public Object read(String name) {
		return values.get(name);
	}

	public void clear() {
		values.clear();
	}

	public boolean containsKey(java.lang.Object arg0) {
		return values.containsKey(arg0);
	}

	public boolean containsValue(java.lang.Object arg0) {
		return values.containsValue(arg0);
	}

	/**
	 * entrySet, keySet and values return live views of the underlying map, so removals through
	 * them change this context.
	 */
	public Set entrySet() {
		return values.entrySet();
	}

	public java.lang.Object get(java.lang.Object arg0) {
		return values.get(arg0);
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	public Set keySet() {
		return values.keySet();
	}

	public java.lang.Object put(java.lang.Object arg0, java.lang.Object arg1) {
		return values.put(arg0, arg1);
	}

	public void putAll(Map arg0) {
		values.putAll(arg0);
	}

	public java.lang.Object remove(java.lang.Object arg0) {
		return values.remove(arg0);
	}

	public int size() {
		return values.size();
	}

	public Collection values() {
		return values.values();
	}
}
