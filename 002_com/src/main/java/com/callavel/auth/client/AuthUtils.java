/*
 * Declares a static loginAuthServer hook that receives the HTTP servlet response.
 */
package com.callavel.auth.client;

import javax.servlet.http.HttpServletResponse;

public class AuthUtils {
	public static void loginAuthServer(HttpServletResponse response) {}
}
