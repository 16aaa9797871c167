/*
 * Defines the runtime exception used by the process editor helpers, carrying a message resource
 * key and parameters instead of ready text. The static create factories turn varargs parameters
 * into a list and pick a private constructor. The overloads taking a Throwable put it first so it
 * is not absorbed into the varargs parameters, and the ones taking a Class replace the default
 * messages class.
 */
package com.callavel.ui.editors.process;

import com.callavel.exception.BaseRuntimeException;
import com.callavel.message.CommonProcessJsonMessages;

import java.util.List;

/**
 * Runtime exception whose message is looked up by a resource key such as "CALLAVEL140000" in a
 * messages class.
 */
public class ProcessJsonException extends BaseRuntimeException {

	/**
	 * Unlike the factories, these public constructors take finished message text, not a resource
	 * key.
	 */
	public ProcessJsonException(String msg) {
		super(msg);
	}

	public ProcessJsonException(String msg, Throwable cause) {
		super(msg, cause);
	}
	/**
	 * Default messages class for the key-based constructors that take no Class argument.
	 */
	private static final Class<?> messagesClass = CommonProcessJsonMessages.class;
	private ProcessJsonException(String messageResourceKey,
			List<Object> messageParams) {
		super(messagesClass, messageResourceKey, messageParams);
	}
	private ProcessJsonException(String messageResourceKey,
			List<Object> messageParams, Throwable cause) {
		super(messagesClass, messageResourceKey, messageParams, cause);
	}
	/**
	 * The parameter shadows the static field, so the caller's class is used for the key lookup.
	 */
	private ProcessJsonException(Class<?> messagesClass,String messageResourceKey,
			List<Object> messageParams) {
		super(messagesClass, messageResourceKey, messageParams);
	}
	private ProcessJsonException(Class<?> messagesClass,String messageResourceKey,
			List<Object> messageParams, Throwable cause) {
		super(messagesClass, messageResourceKey, messageParams, cause);
	}

	public static ProcessJsonException create(String messageResourceKey, Object... messageParams) {
		return new ProcessJsonException(messageResourceKey, BaseRuntimeException.toList(messageParams));
	}
	public static ProcessJsonException create(Throwable cause,String messageResourceKey, Object... messageParams) {
		return new ProcessJsonException(messageResourceKey, BaseRuntimeException.toList(messageParams), cause);
	}
	public static ProcessJsonException create(Class<?> messagesClass,String messageResourceKey, Object... messageParams) {
		return new ProcessJsonException(messagesClass,messageResourceKey, BaseRuntimeException.toList(messageParams));
	}
	public static ProcessJsonException create(Throwable cause,Class<?> messagesClass,String messageResourceKey, Object... messageParams) {
		return new ProcessJsonException(messagesClass,messageResourceKey, BaseRuntimeException.toList(messageParams), cause);
	}

}
