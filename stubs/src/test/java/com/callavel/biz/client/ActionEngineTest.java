package com.callavel.biz.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.callavel.stubs.business.BusinessServer;

import java.util.Date;
import java.util.HashMap;

import org.dom4j.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The business-server client against the business-server stand-in, started on a free port.
 */
public class ActionEngineTest {
	private static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";
	private static BusinessServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new BusinessServer(0, "/BusinessServer", BusinessServer.class.getResourceAsStream("business-data.xml"));
		server.start();
		ActionEngine.init("http://localhost:" + server.getPort() + "/BusinessServer/");
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	private static String login(String name, String pwd) {
		ActionResult r = ActionEngine.login2(name, pwd, "127.0.0.1", "zh_CN", new Date(), new HashMap<String, String>(), "application/json", null);
		return r.isSuccess() ? r.getBSessionID() : null;
	}

	@Test
	public void loginCheckAndLogout() {
		String sid = login("system", MD5_123456);
		assertNotNull(sid);
		assertTrue(ActionEngine.checkSession(sid, "").isSuccess());
		assertTrue(ActionEngine.logout(sid, "application/json").isSuccess());
		ActionResult after = ActionEngine.checkSession(sid, "");
		assertFalse(after.isSuccess());
		assertTrue(after.isSessionTimeOut());
	}

	@Test
	public void wrongPasswordIsRefused() {
		ActionResult r = ActionEngine.login2("system", "0000", "127.0.0.1", "zh_CN", new Date(), null, "application/xml", null);
		assertFalse(r.isSuccess());
		assertEquals("LOGIN_REFUSED", r.getCode());
	}

	@Test
	public void actionsReturnOneDataEachInOrder() {
		String sid = login("demo", MD5_123456);
		Actions actions = new Actions();
		Action query = new Action();
		query.setName("queryAction");
		query.setParameter("concept", "Customer");
		query.setParameter("city", "Lyon");
		actions.addAction(query);
		Action params = new Action();
		params.setName("getSysParamsAction");
		params.setProcess("/demo/order/orderProcess");
		params.setActivity("mainActivity");
		actions.addAction(params);
		ActionResult r = ActionEngine.invokeActions(actions, "application/xml", sid, "zh_CN", null);
		assertTrue(r.getMessage(), r.isSuccess());
		Element rows = (Element) r.getDatas().get(0);
		assertEquals(1, rows.elements("row").size());
		assertEquals("C2", rows.element("row").elementText("id"));
		Element map = (Element) r.getDatas().get(1);
		assertEquals("20", map.selectSingleNode("item[@key='maxRows']/simple").getText());
	}

	@Test
	public void savedRowIsQueriedInJson() {
		String sid = login("demo", MD5_123456);
		Action save = new Action();
		save.setName("saveAction");
		save.setParameter("concept", "Customer");
		save.setParameter("rows", "[{\"id\":\"C9\",\"name\":\"New\",\"city\":\"Oslo\"}]");
		assertTrue(ActionEngine.invokeAction(save, "application/json", sid, "zh_CN", null).isSuccess());
		ActionResult r = ActionEngine.invokeActions("name=queryAction&concept=Customer&city=Oslo", "application/json", null, sid, "zh_CN", null);
		assertTrue(r.isSuccess());
		assertEquals("C9", ((JSONObject) r.getDatas().get(0)).getJSONArray("rows").getJSONObject(0).getString("id"));
	}

	@Test
	public void unknownActionGetsErrorReply() {
		String sid = login("demo", MD5_123456);
		Action a = new Action();
		a.setName("noSuchAction");
		ActionResult r = ActionEngine.invokeAction(a, "application/xml", sid, "zh_CN", null);
		assertFalse(r.isSuccess());
		assertFalse(r.isSessionTimeOut());
		assertTrue(r.getMessage().contains("noSuchAction"));
	}

	@Test
	public void actionWithoutSessionTimesOut() {
		Action a = new Action();
		a.setName("queryAction");
		assertTrue(ActionEngine.invokeAction(a, "application/json", "gone", "zh_CN", null).isSessionTimeOut());
	}
}
