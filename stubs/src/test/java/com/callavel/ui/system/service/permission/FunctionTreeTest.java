package com.callavel.ui.system.service.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.callavel.biz.client.ActionEngine;
import com.callavel.stubs.business.BusinessServer;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The function tree and the widgets of the test UI root's menu files, filtered by device, by the
 * client's apps and by the process permissions that the business-server stand-in gives.
 */
public class FunctionTreeTest {
	private static BusinessServer server;
	private static String bsessionid;

	@BeforeClass
	public static void setUp() throws Exception {
		server = new BusinessServer(0, "/BusinessServer", BusinessServer.class.getResourceAsStream("business-data.xml"));
		server.start();
		ActionEngine.init("http://localhost:" + server.getPort() + "/BusinessServer");
		bsessionid = ActionEngine.login2("demo", "e10adc3949ba59abbe56e057f20f883e", "127.0.0.1", "zh_CN", new Date(), new HashMap<String, String>(), "application/xml", null).getBSessionID();
		System.setProperty("callavel.filesystem.base", new File(FunctionTreeTest.class.getResource("/menus").toURI()).getPath());
	}

	@AfterClass
	public static void tearDown() {
		server.stop();
		System.clearProperty("callavel.filesystem.base");
	}

	private static HttpServletRequest request() {
		return request(null);
	}

	private static HttpServletRequest request(String language) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("language", language);
		params.put("executor", "demo");
		params.put("device", "pc");
		params.put("bsessionid", bsessionid);
		// Answers only getParameter, getHeader for Accept and getServletPath; everything else
		// returns null, getParameterMap included, unlike a container's request, which gives a map.
		return (HttpServletRequest) Proxy.newProxyInstance(FunctionTreeTest.class.getClassLoader(), new Class[] { HttpServletRequest.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				if (name.equals("getParameter"))
					return params.get(args[0]);
				if (name.equals("getHeader"))
					return "Accept".equalsIgnoreCase((String) args[0]) ? "application/xml" : null;
				if (name.equals("getServletPath"))
					return "/UI/demo/process/order/order.w";
				return null;
			}
		});
	}

	private static Element item(Document doc, String label) {
		return (Element) doc.selectSingleNode("/root/menu//item[@label='" + label + "']");
	}

	@Test
	public void menusFilteredByDeviceAppsAndPermissions() {
		Document doc = (Document) FunctionTree.execute(request(), "/UI");
		Element orders = item(doc, "Orders");
		assertEquals("2", orders.attributeValue("psmCount"));
		assertNull("hidden", item(doc, "Hidden"));
		assertNull("no permission", item(doc, "Reports"));
		assertNull("other device", item(doc, "Phone"));
		assertNull("no url", item(doc, "Empty"));
		// the sequence file puts Help first
		assertEquals("Help", ((Element) doc.selectSingleNode("/root/menu/root/item[1]")).attributeValue("label"));
		assertNotNull(doc.selectSingleNode("/root/aurls/item[@aurl='/UI/demo/process/order/order.w']"));
	}

	@Test
	public void menusInEachRequestsLanguage() {
		assertNotNull(MenuUtils.getMenus(request(), "/UI", null).selectSingleNode("//item[@label='Orders']"));
		assertNotNull(MenuUtils.getMenus(request("en_US"), "/UI", null).selectSingleNode("//item[@label='Order list']"));
	}

	@Test
	public void menu2UtilsReadsTheMenusOfTheRequestsUI() {
		assertNotNull(Menu2Utils.getMenus(request()).selectSingleNode("//item[@label='Orders']"));
	}

	@Test
	public void widgetsFilteredByPermissions() {
		Document doc = (Document) WidgetList.executeForPC(request(), "/UI");
		assertNotNull(item(doc, "Order widget"));
		assertNull(item(doc, "Report widget"));
	}
}
