/*
 * Exception identified by a message key. The static create methods turn their varargs into a list
 * of message arguments and pass UIMessages, or a class given by the caller, to the base exception
 * as the message source, optionally with a cause. The two public constructors pass only the key,
 * or the key and a cause.
 */
package com.callavel.xbl.runtime;

import com.callavel.exception.BaseRuntimeException;
import com.callavel.message.UIMessages;

import java.util.List;

public class XBLException extends BaseRuntimeException {

	private static final long serialVersionUID = 3281256162308974940L;

	/**
	 * Default message source used by the create methods that take no class.
	 */
	private static final Class<?> c = UIMessages.class;

	public XBLException(String key) {
		super(key);
	}

	public XBLException(String key, Throwable t) {
		super(key, t);
	}

	private XBLException(String key, List<Object> infos) {
		super((Class) c, key, infos);
	}

	private XBLException(String key, List<Object> infos, Throwable t) {
		super((Class) c, key, infos, t);
	}

	private XBLException(Class<?> c, String key, List<Object> infos) {
		super((Class) c, key, infos);
	}

	private XBLException(Class<?> c, String key, List<Object> infos, Throwable t) {
		super((Class) c, key, infos, t);
	}

	/**
	 * The loader uses this as create("CALLAVEL000043", id), with the id as the message argument.
	 */
	public static XBLException create(String key, Object... infos) {
		return new XBLException(key, toList(infos));
	}

	public static XBLException create(Throwable t, String key, Object... infos) {
		return new XBLException(key, toList(infos), t);
	}

	public static XBLException create(Class<?> c, String key, Object... infos) {
		return new XBLException(c, key, toList(infos));
	}

	public static XBLException create(Throwable t, Class<?> c, String key, Object... infos) {
		return new XBLException(c, key, toList(infos), t);
	}
}
