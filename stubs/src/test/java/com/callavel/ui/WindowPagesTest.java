package com.callavel.ui;

import static com.callavel.ui.servlet.WebAppTestServer.body;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.callavel.common.SystemUtils;
import com.callavel.ui.servlet.WebAppTestServer;
import com.callavel.ui.util.PageUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Windows compiled and served by the running web app (WindowCompiler2 for the new UI, WindowServer
 * for the classic UI), with the native-library stand-in loaded.
 */
public class WindowPagesTest {
	private static WebAppTestServer server;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		System.load(SystemUtils.normalizeLib(System.getProperty("ui.core.jni.dir"), SystemUtils.normalizeDevLib("ui-core-jni", true)));
		server = new WebAppTestServer();
		port = server.start();
		assumeTrue("a start step skipped its work", server.isStarted());
	}

	@AfterClass
	public static void stop() throws Exception {
		if (server != null)
			server.stop();
	}

	private static HttpURLConnection get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		c.setInstanceFollowRedirects(false);
		if (c.getResponseCode() == 302)
			return get(new URL(c.getURL(), c.getHeaderField("Location")).getFile());
		return c;
	}

	/** The page at path, which must answer 200. */
	private static String page(String path) throws Exception {
		HttpURLConnection c = get(path);
		String page = body(c);
		assertEquals(page, 200, c.getResponseCode());
		return page;
	}

	/** WindowCompiler2.compile: the page, its view and model parts, and the files PageUtils names. */
	@Test
	public void newUIWindowIsCompiledAndServed() throws Exception {
		HttpURLConnection c = get("/UI2/demo/x.w");
		assertEquals(200, c.getResponseCode());
		String page = body(c);
		assertTrue(page, page.matches("(?s).*<div id=\"applicationHost\">\\s*<div component=\"\\$model/UI2/system/components/callavel/window/window\" xid=\"window\".*"));
		assertTrue(page, page.contains("window.__callavel.baseUrl = \"/demo\""));
		assertTrue(new File(PageUtils.getMiddleFilePath2("/UI2/demo/x.w")).isFile());
		assertTrue(new File(PageUtils.getMiddleFilePath2("/UI2/demo/x.w") + ".sign").isFile());

		String view = body(get("/UI2/demo/x.w?$pageType=view"));
		assertTrue(view, view.startsWith("<div component=") && view.contains("data-bind=\"text: title\"") && !view.contains("applicationHost"));
		assertEquals(view, body(get("/UI2/demo/x.w.html")));

		HttpURLConnection m = get("/UI2/demo/x.w?$pageType=model");
		assertTrue(m.getContentType().startsWith("application/javascript"));
		String model = body(m);
		assertTrue(model, model.contains("var __parent0=require('$model/UI2/demo/x');"));
		assertTrue(model, model.contains("this.__sysParam='true';"));
		assertEquals(model, body(get("/UI2/demo/x.w.js")));
	}

	/** WindowServer.service: the classic window compiled by WindowCompiler, combined with its data. */
	@Test
	public void classicWindowIsCompiledAndServed() throws Exception {
		HttpURLConnection c = get("/UI/demo/process/order/y.w");
		assertEquals(200, c.getResponseCode());
		String page = body(c);
		assertTrue(page, page.contains("<div class=\"xforms-model\" id=\"mCustomer\" style=\"display:none\">"));
		assertTrue(page, page.contains("<button class=\"xforms-control xforms-trigger\" id=\"clear\" type=\"button\">Clear</button>"));
		assertTrue(page, page.matches("(?s).*<div class=\"box-title\"[^>]* title=\"Customer\"[^>]*>Box</div>.*"));
		assertTrue(page, page.matches("(?s).*component=\"/UI/v_[^\"]*/demo/process/order/box\\.xbl\\.xml#box\" id=\"caption\".*"));
		assertTrue(page, page.contains("<div class=\"xforms-control xforms-grid\" id=\"orders\"></div>"));
		assertTrue(page, page.contains("<activity>y</activity>"));
		String js = page.replaceFirst("(?s).*<script type=\"text/javascript\" src=\"([^\"]*\\.js)[^\"]*\".*", "$1");
		String script = body(get(js));
		assertTrue(script, script.contains("new xforms.XFInstance('iCustomer','mCustomer',null,null,null);"));
		assertTrue(script, script.contains("var xf_trigger_clear=new xforms.XFTrigger('clear',"));
		assertTrue(script, script.contains("new xforms.XFGrid({id:'orders',instance:'mCustomer',"));
	}

	/** Components and a base window written with $UI, as the shipped samples write them: found in the model. */
	@Test
	public void uiVariablePathsReachTheirFiles() throws Exception {
		server.write("UI2/demo/w/counter.config.js", "define(function(require){return {properties:{step:'number'},events:['onChange']};});");
		server.write("UI2/demo/w/counter.js", "define(function(require){return function(){};});");
		server.write("UI2/demo/base.w", "<div xmlns='http://www.w3.org/1999/xhtml' component='$UI/system/components/callavel/window/window' xid='window'>"
				+ "<span xid='c' component='$UI/demo/w/counter' step='2' onChange='f'/></div>");
		server.write("UI2/demo/base.js", "define(function(require){return {};});");
		server.write("UI2/demo/kid.w", "<div xmlns='http://www.w3.org/1999/xhtml' extends='base.w' xid='window'/>");
		String view = body(get("/UI2/demo/kid.w?$pageType=view"));
		assertTrue(view, view.contains("data-bind=\"component:{name:'$model/UI2/demo/w/counter'}\" data-events=\"onChange:f\" data-config=\"{&quot;step&quot;:2}\""));
		String model = body(get("/UI2/demo/kid.w?$pageType=model"));
		assertTrue(model, model.contains("require('$model/UI2/demo/w/counter');"));
		assertTrue(model, model.contains("var __parent0=require('$model/UI2/demo/base');"));
	}

	/** A bar (a BaseBar) puts a partial model of the window's model in the body: the window compiles. */
	@Test
	public void windowWithABarIsServed() throws Exception {
		server.write("UI/demo/bar/bar.xbl.xml", "<xbl:xbl xmlns:xbl='http://www.w3.org/ns/xbl'><xbl:binding id='bar'><xbl:template template-type='java' src='DemoBar'/></xbl:binding></xbl:xbl>");
		server.write("UI/demo/bar/b.w", "<?xbl href='/UI/demo/bar/bar.xbl.xml'?><html xmlns='http://www.w3.org/1999/xhtml' xmlns:xf='http://www.callavel.com/xforms' sys-param='false'><head>"
				+ "<xf:model id='mCard'><xf:instance id='i'><d xmlns=''/></xf:instance></xf:model></head><body><div id='b' component='bar'><item name='save'/></div></body></html>");
		String page = page("/UI/demo/bar/b.w");
		assertTrue(page, page.matches("(?s).*<span id=\"item[^\"]*\" model=\"mCard\" onclick=\"justep.xbl\\('save'\\).save\\(\\)\">.*"));
	}

	/** URLEngine: an object's archive list keeps its spaces, and an icon list with no image stays "img:". */
	@Test
	public void archiveAndIconListsAreRewrittenPieceByPiece() throws Exception {
		server.write("UI2/demo/o.w", "<div xmlns='http://www.w3.org/1999/xhtml' component='$UI/system/components/callavel/window/window' xid='window'>"
				+ "<object classid='clsid:1' archive='a.jar b.jar'/><span xid='s' icon='img: | '/></div>");
		server.write("UI2/demo/o.js", "define(function(require){return {};});");
		String view = body(get("/UI2/demo/o.w?$pageType=view"));
		assertTrue(view, view.matches("(?s).*<object classid=\"clsid:1\" archive=\"[^\" ]*/v_[^/]*/demo/a\\.jar [^\" ]*/v_[^/]*/demo/b\\.jar\".*"));
		assertTrue(view, view.contains("<span xid=\"s\" icon=\"img:\""));
	}

	/** A bar whose binding document is a .res.xml: its class is compiled from the document's folder. */
	@Test
	public void barOfAResDocumentIsServed() throws Exception {
		server.write("UI/demo/rbar/bar.res.xml", "<xbl:xbl xmlns:xbl='http://www.w3.org/ns/xbl'><xbl:binding id='bar'><xbl:template template-type='java' src='ResBar'/></xbl:binding></xbl:xbl>");
		server.write("UI/demo/rbar/dsrc/ResBar.java", "public class ResBar extends DemoBar {}");
		server.write("UI/demo/rbar/r.w", "<?xbl href='/UI/demo/rbar/bar.res.xml'?><html xmlns='http://www.w3.org/1999/xhtml' xmlns:xf='http://www.callavel.com/xforms' sys-param='false'><head>"
				+ "<xf:model id='mCard'><xf:instance id='i'><d xmlns=''/></xf:instance></xf:model></head><body><div id='b' component='bar'><item name='save'/></div></body></html>");
		String page = page("/UI/demo/rbar/r.w");
		assertTrue(page, page.contains("onclick=\"justep.xbl('save').save()\""));
	}

	/** Bindings that extend each other: the window still compiles. */
	@Test(timeout = 60000)
	public void bindingsExtendingEachOtherAreServed() throws Exception {
		server.write("UI/demo/loop/loop.xbl.xml", "<xbl:xbl xmlns:xbl='http://www.w3.org/ns/xbl'><xbl:binding id='a' extends='b'><xbl:template template-type='java' src='DemoBar'/></xbl:binding>"
				+ "<xbl:binding id='b' extends='a'><xbl:template template-type='java' src='DemoBar'/></xbl:binding></xbl:xbl>");
		server.write("UI/demo/loop/l.w", "<?xbl href='/UI/demo/loop/loop.xbl.xml'?><html xmlns='http://www.w3.org/1999/xhtml' xmlns:xf='http://www.callavel.com/xforms' sys-param='false'><head>"
				+ "<xf:model id='mCard'><xf:instance id='i'><d xmlns=''/></xf:instance></xf:model></head><body><div id='b' component='a'><item name='save'/></div></body></html>");
		String page = page("/UI/demo/loop/l.w");
		assertTrue(page, page.contains("onclick=\"justep.xbl('save').save()\""));
	}

	/**
	 * Lazy parts: a component's xforms:part made lazy, and a page's lazy parts written by their
	 * load functions as HTML, the scripts of a part inside another kept in the page.
	 */
	@Test
	public void lazyPartsAreWrittenByTheirLoadFunctions() throws Exception {
		server.write("UI/demo/lazy/tabs.xbl.xml", "<xbl:xbl xmlns:xbl='http://www.w3.org/ns/xbl' xmlns='http://www.w3.org/1999/xhtml' xmlns:xforms='http://www.callavel.com/xforms'>"
				+ "<xbl:binding id='tabs'><xbl:template template-type='xbl'><div class='tabs'><xforms:part id='p1'><span>one</span></xforms:part></div></xbl:template></xbl:binding></xbl:xbl>");
		server.write("UI/demo/lazy/a.w", "<?xbl href='/UI/demo/lazy/tabs.xbl.xml'?><html xmlns='http://www.w3.org/1999/xhtml' xmlns:xforms='http://www.callavel.com/xforms' sys-param='false'>"
				+ "<head><title>Lazy</title></head><body><div id='t' component='tabs'/>"
				+ "<div id='outer' xforms:lazy='true'><p title='say &quot;hi&quot; &amp; go'>a &lt; b &amp; c</p><script>var o=1;</script>"
				+ "<div id='inner' xforms:lazy='true'><i>x</i><script>var i=2;</script></div></div></body></html>");
		String page = page("/UI/demo/lazy/a.w");
		assertTrue(page, page.contains("<script>var o=1;</script><script>var i=2;</script>"));
		assertTrue(page, page.contains(" xforms:depend=\"p1\""));
		String js = page.replaceFirst("(?s).*<script type=\"text/javascript\" src=\"([^\"]*\\.js)[^\"]*\".*", "$1");
		String script = body(get(js)).replace("');_lazy_html.push('", "");
		assertTrue(script, script.contains("function load_p1_html(){"));
		assertTrue(script, script.contains("<p title=\"say &quot;hi&quot; &amp; go\">a &lt; b &amp; c</p>"));
	}

	/** A window in a folder whose name has a dot: served, its activity named by the file. */
	@Test
	public void windowInAFolderWithADotIsServed() throws Exception {
		server.write("UI/demo/v1.1/p.w", "<html xmlns='http://www.w3.org/1999/xhtml' sys-param='false'><head><title>P</title></head><body><div id='d'>p</div></body></html>");
		String page = page("/UI/demo/v1.1/p.w");
		assertTrue(page, page.contains("<activity>p</activity>"));
	}

	/** A window's JSON var without a flag: its values reach the page. */
	@Test
	public void jsonVarWithoutFlagIsRendered() throws Exception {
		server.write("UI/demo/fm/.cache/q.xml", "<root><var name='v' type='json'>{\"data\":{\"n\":1}}</var></root>");
		server.write("UI/demo/fm/q.w", "<html xmlns='http://www.w3.org/1999/xhtml' sys-param='false'><head><title>Q</title></head><body><div id='d'>n=${v.data.n}</div></body></html>");
		String page = page("/UI/demo/fm/q.w");
		assertTrue(page, page.contains("<div id=\"d\">n=1</div>"));
	}

	/** A child element without xui:update-mode, and a middle file that fails its check, say so. */
	@Test
	public void errorsSayWhatFailed() throws Exception {
		server.write("UI2/demo/nomode.w", "<div xmlns='http://www.w3.org/1999/xhtml' extends='x.w' xid='window'><p/></div>");
		String page = body(get("/UI2/demo/nomode.w"));
		assertTrue(page, page.contains("has no xui:update-mode."));

		server.write("UI2/demo/m.w", "<div xmlns='http://www.w3.org/1999/xhtml' xid='window'/>");
		assertEquals(200, get("/UI2/demo/m.w").getResponseCode());
		new File(server.getWebapp(), "UI2/demo/m.w").delete();
		Files.write(new File(PageUtils.getMiddleFilePath2("/UI2/demo/m.w")).toPath(), " ".getBytes(), StandardOpenOption.APPEND);
		page = body(get("/UI2/demo/m.w?language=en_US"));
		assertTrue(page, page.contains("The middle file of the window /UI2/demo/m.w failed its check."));
	}
}
