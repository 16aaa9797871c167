/*
 * Warms up logins in the background: the thread asks the action engine for a readiness check and,
 * if that check fails, logs each given ID in with one fixed password and logs it out again, then
 * prints a ready message either way.
 */
package com.callavel.ui.servlet.cache;

import com.callavel.biz.client.ActionEngine;
import com.callavel.biz.client.ActionResult;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class LoginCacheThread extends Thread {
	public LoginCacheThread(String[] cacheIDs) {
		this.cacheIDs = cacheIDs;
	}

	String[] cacheIDs;

	public void run() {
		ActionResult client = ActionEngine.checkSession("check_ready", "");
		if (!client.isSuccess()) {
			for (String id : cacheIDs) {
				cacheLogin(id, "e10adc3949ba59abbe56e057f20f883e");
			}
		}
		System.out.println("UIServer ready!");
	}

	private void cacheLogin(String id, String pwd) {
		String machineIP = "127.0.0.1";
		String locale = "zh_CN";
		Map<String, String> properties = new HashMap<String, String>();
		ActionResult client = ActionEngine.login2(id, pwd, machineIP, locale, new Date(), properties, "application/json", null);
		// A failed login is ignored; only a successful one returns a session ID that can be logged
		// out.
		if (client.isSuccess()) {
			ActionEngine.logout(client.getBSessionID(), "application/json");
		}
	}
}
