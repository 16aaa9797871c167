/*
 * Contract for code that fills a data map using the current servlet request and response.
 */
package com.callavel.ui;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface WModel {
	public void execute(Map<String, Object> data,HttpServletRequest request,HttpServletResponse response);
}
