/*
 * A runtime exception for the UI layer that is built either from a plain message or from a message
 * code with arguments. The code-based constructors are private and are reached through the static
 * create factories, which turn the varargs into a list. Factories without a messages class use
 * UIMessages. The throwUIException helpers always throw the exception that create builds.
 */
package com.callavel.ui.exception;

import com.callavel.exception.BaseRuntimeException;
import com.callavel.message.UIMessages;

import java.util.List;

public class UIException extends BaseRuntimeException {
	private static final long serialVersionUID = 528767201125746521L;

	/**
	 * Default messages class for the code-based constructors. The constructors that take their own
	 * class shadow this field with their parameter.
	 */
	private static final Class<?> messagesClass = UIMessages.class;

	public UIException() {
	}

	public UIException(String simpleMessage) {
		super(simpleMessage);
	}

	public UIException(Throwable cause) {
		super(cause);
	}

	public UIException(String simpleMessage, Throwable cause) {
		super(simpleMessage, cause);
	}

	private UIException(String code, List<Object> args) {
		super(messagesClass, code, args);
	}

	private UIException(String code, List<Object> args, Throwable cause) {
		super(messagesClass, code, args, cause);
	}

	private UIException(Class<?> messagesClass, String code, List<Object> args) {
		super(messagesClass, code, args);
	}

	private UIException(Class<?> messagesClass, String code, List<Object> args, Throwable cause) {
		super(messagesClass, code, args, cause);
	}

	/**
	 * Uses UIMessages for the code. The args are packed in call order.
	 */
	public static UIException create(String code, Object... args) {
		return new UIException(code, toList(args));
	}

	public static UIException create(Throwable cause, String code, Object... args) {
		return new UIException(code, toList(args), cause);
	}

	public static UIException create(Class<?> messagesClass, String code, Object... args) {
		return new UIException(messagesClass, code, toList(args));
	}

	public static UIException create(Throwable cause, Class<?> messagesClass, String code, Object... args) {
		return new UIException(messagesClass, code, toList(args), cause);
	}

	public static void throwUIException(String code, Object... args) {
		throw create(code, args);
	}

	public static void throwUIException(Throwable cause, String code, Object... args) {
		throw create(cause, code, args);
	}

}
