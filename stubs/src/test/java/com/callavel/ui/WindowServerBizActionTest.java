package com.callavel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.callavel.biz.client.ActionEngine;
import com.callavel.biz.client.ActionResult;
import com.callavel.stubs.business.BusinessServer;

import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A business action sent from a window (WindowServer.sendBizAction) to the business-server
 * stand-in, started on a free port.
 */
public class WindowServerBizActionTest {
	private static BusinessServer server;
	private static String sid;

	@BeforeClass
	public static void start() throws Exception {
		server = new BusinessServer(0, "/BusinessServer", BusinessServer.class.getResourceAsStream("business-data.xml"));
		server.start();
		ActionEngine.init("http://localhost:" + server.getPort() + "/BusinessServer");
		sid = ActionEngine.login2("demo", "e10adc3949ba59abbe56e057f20f883e", "127.0.0.1", "zh_CN", new Date(),
				new HashMap<String, String>(), "application/json", null).getBSessionID();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/**
	 * A request that has only the given parameters.
	 */
	private static HttpServletRequest request(Map<String, String> params) {
		return (HttpServletRequest) Proxy.newProxyInstance(WindowServerBizActionTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
					if (method.getName().equals("getParameter")) {
						return params.get(args[0]);
					}
					// Every other method gives null here, unlike a servlet container's request,
					// where getMethod() names the HTTP method and getSession() makes a session; a
					// method with a primitive result, such as getContentLength, throws
					// NullPointerException instead.
					return null;
				});
	}

	@Test
	public void bizActionRunsInTheWindowsProcess() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("bsessionid", sid);
		params.put("process", "/demo/order/orderProcess");
		params.put("activity", "mainActivity");
		params.put("language", "zh_CN");
		ActionResult r = WindowServer.sendBizAction(request(params), "getSysParamsAction", new HashMap<String, Object>());
		assertTrue(r.getMessage(), r.isSuccess());
		assertEquals("20", ((JSONObject) r.getDatas().get(0)).getString("maxRows"));
	}

	@Test
	public void unknownBizActionFails() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("bsessionid", sid);
		params.put("process", "/demo/order/orderProcess");
		params.put("activity", "mainActivity");
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("concept", "Customer");
		ActionResult r = WindowServer.sendBizAction(request(params), "dropEverythingAction", args);
		assertFalse(r.isSuccess());
	}
}
