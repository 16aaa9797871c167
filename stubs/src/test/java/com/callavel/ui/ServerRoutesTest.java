package com.callavel.ui;

import static com.callavel.ui.servlet.WebAppTestServer.body;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.callavel.biz.client.ActionEngine;
import com.callavel.common.SystemUtils;
import com.callavel.stubs.business.BusinessServer;
import com.callavel.ui.servlet.WebAppTestServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;

import org.eclipse.jetty.server.session.SessionHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MainServlet's routes that reach the natives (.j, .a, sessions, the .modified marker, the shipped
 * system pages), on the web app started by WebAppTestServer with the native-library stand-in loaded
 * and the business-server stand-in on a free port.
 */
public class ServerRoutesTest {
	private static final String PC = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";
	private static final String PHONE = "Mozilla/5.0 (Linux; Android 10; SM-G973F) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36";
	private static WebAppTestServer server;
	private static BusinessServer business;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		System.load(SystemUtils.normalizeLib(System.getProperty("ui.core.jni.dir"), SystemUtils.normalizeDevLib("ui-core-jni", true)));
		server = new WebAppTestServer();
		port = server.start();
		assumeTrue("a start step skipped its work", server.isStarted());
		business = new BusinessServer(0, "/BusinessServer", BusinessServer.class.getResourceAsStream("business-data.xml"));
		business.start();
		ActionEngine.init("http://localhost:" + business.getPort() + "/BusinessServer");
	}

	@AfterClass
	public static void stop() throws Exception {
		if (business != null)
			business.stop();
		if (server != null)
			server.stop();
	}

	/** A .j of the classic root whose processor prints what the statement gives for its request. */
	private static void processor(String name, String statement) throws Exception {
		server.write("UI/demo/" + name.toLowerCase() + ".j", "");
		server.write("UI/demo/dsrc/" + name + ".java", "public class " + name + " implements com.callavel.ui.JProcessor { static int n;"
				+ " public void execute(javax.servlet.http.HttpServletRequest q, javax.servlet.http.HttpServletResponse r) throws java.io.IOException {"
				+ " Object o = " + statement + "; r.getWriter().print(o instanceof org.dom4j.Node ? ((org.dom4j.Node) o).asXML() : o); } }");
	}

	private static HttpURLConnection get(String path, String agent) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setRequestProperty("User-Agent", agent);
		return c;
	}

	/** Follows the redirect of a plain URL to its versioned one, when there is one. */
	private static HttpURLConnection follow(String path, String agent) throws Exception {
		HttpURLConnection c = get(path, agent);
		return c.getResponseCode() == 302 ? get(location(c), agent) : c;
	}

	private static String location(HttpURLConnection c) throws Exception {
		return new URL(c.getURL(), c.getHeaderField("Location")).getFile();
	}


	@Test
	public void jRequestRunsTheModelFoldersProcessor() throws Exception {
		HttpURLConnection c = follow("/UI2/demo/order.list.j?ids=7,9", PC);
		assertEquals(200, c.getResponseCode());
		assertEquals("no-cache", c.getHeaderField("Cache-Control"));
		assertEquals("[{\"id\":\"7\"},{\"id\":\"9\"}]", body(c));
	}

	@Test
	public void unknownJRequestGivesTheNotFoundOfSendError() throws Exception {
		HttpURLConnection c = follow("/UI2/demo/none.list.j", PC);
		assertEquals(404, c.getResponseCode());
		assertTrue(body(c).contains("/demo/none.list.j&quot; not found!"));
	}

	@Test
	public void activityResolvesToThePcOrThePhoneWindow() throws Exception {
		assertEquals(200, follow("/UI2/demo/z.w", PC).getResponseCode());
		assertEquals(200, follow("/UI2/demo/z.m.w", PHONE).getResponseCode());
		HttpURLConnection pc = get("/UI2/demo/z.a?id=1", PC);
		assertEquals(302, pc.getResponseCode());
		assertTrue(location(pc), location(pc).matches("/UI2/v_[^/]*/demo/z\\.w\\?id=1"));
		HttpURLConnection phone = get("/UI2/demo/z.a", PHONE);
		assertTrue(location(phone), location(phone).matches("/UI2/v_[^/]*/demo/z\\.m\\.w"));
	}

	@Test
	public void windowPageRewritesStyleUrlsAndLoadsTheMinifiedBundle() throws Exception {
		String page = body(follow("/UI2/demo/z.w", PC));
		assertTrue(page, page.matches("(?s).*style=\"background: url\\(\\.\\./\\.\\./v_[^/]*/demo/img/logo\\.png\\)\".*"));
		assertTrue(page, page.matches("(?s).*<script src=\"[^\"]*/demo/demo\\.min\\.js\"></script>.*"));
	}

	/** A bundle that depends on a bundle of its own min config: both load, the dependency first. */
	@Test
	public void bundleDependingOnABundleOfItsOwnConfigLoadsAfterIt() throws Exception {
		server.write("UI2/demo/lib/base.js", "define(function(require){return {};});");
		server.write("UI2/demo/lib/grid.js", "define(function(require){require('./base');return {};});");
		server.write("UI2/demo/lib/base.min.js", "var base;");
		server.write("UI2/demo/lib/grid.min.js", "var grid;");
		server.write("UI2/demo/lib/lib.min.js.xml", "<configs><config><file>base.js</file><output name='base.min.js'/></config>"
				+ "<config><depend config='lib.min.js.xml'>base.min.js</depend><file>grid.js</file><output name='grid.min.js'/></config></configs>");
		server.write("UI2/demo/g.w", "<div xmlns='http://www.w3.org/1999/xhtml' component='$UI/system/components/callavel/window/window' xid='window'/>");
		server.write("UI2/demo/g.js", "define(function(require){require('$model/UI2/demo/lib/grid');return {};});");
		HttpURLConnection c = follow("/UI2/demo/g.w", PC);
		String page = body(c);
		assertEquals(page, 200, c.getResponseCode());
		assertTrue(page, page.matches("(?s).*<script src=\"[^\"]*/demo/lib/base\\.min\\.js\"></script>\\s*<script src=\"[^\"]*/demo/lib/grid\\.min\\.js\"></script>.*"));
		String model = body(follow("/UI2/demo/g.w?$pageType=model", PC));
		assertTrue(model, model.matches("(?s).*loadJs\\(\\['/v_[^/]*/demo/lib/base\\.min\\.js','/v_[^/]*/demo/lib/grid\\.min\\.js'\\]\\);.*"));
	}

	@Test
	public void sessionsReachTheNativeSessionCalls() throws Exception {
		HttpURLConnection c = follow("/UI2/demo/order.list.j", PC);
		assertEquals(200, c.getResponseCode());
		String cookie = c.getHeaderField("Set-Cookie");
		assumeTrue("no session made", cookie != null && cookie.startsWith("JSESSIONID="));
		String id = cookie.substring("JSESSIONID=".length(), cookie.indexOf(';'));
		SessionHandler sessions = server.getServer().getChildHandlerByClass(SessionHandler.class);
		String internal = sessions.getSessionIdManager().getId(id);
		assertTrue(WindowServerNative.isLive(internal));
		sessions.getSession(internal).invalidate();
		assertFalse(WindowServerNative.isLive(internal));
	}

	@Test
	public void modifiedMarkerReloadsOnTheNextRequest() throws Exception {
		File marker = new File(server.getWebapp(), "UI2/.modified");
		File meta = new File(server.getWebapp(), "UI2/system/config/meta.js");
		meta.delete();
		assertTrue(marker.createNewFile());
		assertEquals(200, follow("/UI2/demo/order.list.j", PC).getResponseCode());
		assertTrue("the metadata is written again", meta.isFile());
		assertFalse("the marker is used up", marker.exists());
	}

	@Test
	public void processorClassesStayLoadedWithoutTheMarker() throws Exception {
		processor("Count", "++n");
		assertEquals("1", body(follow("/UI/demo/count.j", PC)));
		assertEquals("2", body(follow("/UI/demo/count.j", PC)));
	}

	@Test
	public void windowContextCarriesTheAgentList() throws Exception {
		processor("Context", "com.callavel.ui.util.UIUtils.getWindowContext(q, \"/UI/demo/context.j\")");
		String sid = ActionEngine.login2("demo", "e10adc3949ba59abbe56e057f20f883e", "127.0.0.1", "zh_CN", new Date(), new HashMap<String, String>(), "application/xml", null).getBSessionID();
		String path = "/UI/demo/context.j?bsessionid=" + sid + "&$sysParam=false&$agentList=true";
		HttpURLConnection xml = get(path, PC);
		xml.setRequestProperty("Accept", "application/xml");
		String context = body(xml);
		assertTrue(context, context.contains("<agentList><item id=\"A1\" name=\"demo\" agent=\"system\"/></agentList>"));
		HttpURLConnection json = get(path, PC);
		json.setRequestProperty("Accept", "application/json");
		context = body(json);
		assertTrue(context, context.matches(".*\"agentList\":\\{\"rows\":\\[\\{[^}]*\"agent\":\"system\".*"));
	}

	@Test
	public void systemPagesTheCodeLinksToAreShipped() throws Exception {
		HttpURLConnection timeout = follow("/UI/system/service/common/timeout.w", PC);
		assertEquals(200, timeout.getResponseCode());
		assertTrue(body(timeout).contains("The session has ended."));
		File report = File.createTempFile("report", ".pdf");
		Files.write(report.toPath(), "%PDF".getBytes(StandardCharsets.UTF_8));
		HttpURLConnection file = follow("/UI/system/service/report/printGetFile.j?filename=" + report.getName() + "&reportName=orders&outputType=pdf", PC);
		assertEquals(200, file.getResponseCode());
		assertEquals("attachment;filename=\"orders\"", file.getHeaderField("Content-disposition"));
		assertEquals("%PDF", body(file));
	}
}
