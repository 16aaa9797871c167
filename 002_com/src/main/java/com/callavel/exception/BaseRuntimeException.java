package com.callavel.exception;

import com.callavel.common.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the program's unchecked exceptions. A code-based instance takes its message from a
 * messages class by the code, with the parameters filling {0}, {1}, ...; a simple one carries the
 * text it is given.
 */
public class BaseRuntimeException extends RuntimeException {
	private static final long serialVersionUID = -3160468395585563520L;

	private String code;
	private String reason;

	public BaseRuntimeException() {
	}

	public BaseRuntimeException(String simpleMessage) {
		super(simpleMessage);
	}

	public BaseRuntimeException(Throwable cause) {
		super(cause);
	}

	public BaseRuntimeException(String simpleMessage, Throwable cause) {
		super(simpleMessage, cause);
	}

	public BaseRuntimeException(String code, String message, String reason) {
		super(message);
		this.code = code;
		this.reason = reason;
	}

	public BaseRuntimeException(Class<?> messagesClass, String code, List<Object> params) {
		super(MessageUtils.getMessage(messagesClass, code, params.toArray()));
		this.code = code;
	}

	public BaseRuntimeException(Class<?> messagesClass, String code, List<Object> params, Throwable cause) {
		super(MessageUtils.getMessage(messagesClass, code, params.toArray()), cause);
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public String getReason() {
		return reason;
	}

	public static List<Object> toList(Object... params) {
		return params == null ? new ArrayList<Object>() : new ArrayList<Object>(Arrays.asList(params));
	}
}
