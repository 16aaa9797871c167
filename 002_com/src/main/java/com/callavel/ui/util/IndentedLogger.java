package com.callavel.ui.util;

import org.apache.log4j.Logger;

/**
 * A logger that writes debug lines as "type - message {name: value, ...}".
 */
public class IndentedLogger {
	private final Logger logger;

	public IndentedLogger(Logger logger) {
		this.logger = logger;
	}

	/**
	 * parameters holds name, value pairs.
	 */
	public void logDebug(String type, String message, String[] parameters) {
		if (!logger.isDebugEnabled())
			return;
		StringBuilder sb = new StringBuilder();
		sb.append(type).append(" - ").append(message);
		if (parameters != null && parameters.length > 1) {
			sb.append(" {");
			for (int i = 0; i + 1 < parameters.length; i += 2) {
				if (i > 0)
					sb.append(", ");
				sb.append(parameters[i]).append(": ").append(parameters[i + 1]);
			}
			sb.append("}");
		}
		logger.debug(sb.toString());
	}
}
