package com.callavel.ui.system.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callavel.biz.client.ActionEngine;
import com.callavel.common.ServerConfig;
import com.callavel.stubs.business.BusinessServer;
import com.callavel.ui.system.service.doc.DocUtils;
import com.callavel.ui.system.service.permission.AgentList;
import com.callavel.ui.system.service.report.ReportHelper;
import com.callavel.ui.system.service.report.ReportJSONHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The system services called from windows' processors: agents and system parameters from the
 * business-server stand-in, the server's date-time, a document fetched from a document server and
 * a report request posted to a report server (both small local servers answering what they get), and
 * a decision chart's data from the report server merged into the report.
 */
public class SystemServicesTest {
	private static BusinessServer server;
	private static HttpServer http;
	private static String bsessionid;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setUp() throws Exception {
		server = new BusinessServer(0, "/BusinessServer", BusinessServer.class.getResourceAsStream("business-data.xml"));
		server.start();
		ActionEngine.init("http://localhost:" + server.getPort() + "/BusinessServer");
		bsessionid = ActionEngine.login2("demo", "e10adc3949ba59abbe56e057f20f883e", "127.0.0.1", "zh_CN", new Date(), new HashMap<String, String>(), "application/xml", null).getBSessionID();
		// answers with what it was asked: the query of a GET, the body of a POST
		http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange e) throws java.io.IOException {
				byte[] body = "POST".equals(e.getRequestMethod()) ? read(e.getRequestBody()) : e.getRequestURI().getQuery().getBytes("UTF-8");
				e.sendResponseHeaders(200, body.length);
				e.getResponseBody().write(body);
				e.close();
			}
		});
		http.start();
	}

	@AfterClass
	public static void tearDown() {
		http.stop(0);
		server.stop();
	}

	private static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		return out.toByteArray();
	}

	private static HttpServletRequest request(final Map<String, String> params, final String body) {
		// Adds the session and executor to the caller's own map, so every request built here
		// carries them.
		params.put("bsessionid", bsessionid);
		params.put("executor", "demo");
		// Answers only the methods below; every other call returns null, so a method declared to
		// return a primitive, such as getContentLength, would throw NullPointerException.
		return (HttpServletRequest) Proxy.newProxyInstance(SystemServicesTest.class.getClassLoader(), new Class[] { HttpServletRequest.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				if (name.equals("getParameter"))
					return params.get(args[0]);
				if (name.equals("getParameterMap"))
					return params;
				if (name.equals("getHeader"))
					return "Accept".equalsIgnoreCase((String) args[0]) ? "application/xml" : null;
				if (name.equals("getServletPath"))
					return "/UI/demo/report/report.j";
				if (name.equals("getRequestURL"))
					return new StringBuffer("http://localhost:8080/UI/demo/report/report.j");
				if (name.equals("getInputStream"))
					return new ServletInputStream() {
						private final InputStream in = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));

						public int read() throws java.io.IOException {
							return in.read();
						}

						// Always false here, even once the body has been read, unlike a
						// container's stream, which reports true at its end.
						public boolean isFinished() {
							return false;
						}

						public boolean isReady() {
							return true;
						}

						public void setReadListener(javax.servlet.ReadListener l) {
						}
					};
				return null;
			}
		});
	}

	@Test
	public void agentsSystemParametersAndDateTime() throws Exception {
		Element agents = (Element) AgentList.execute(request(new HashMap<String, String>(), ""));
		assertEquals("system", ((Element) agents.selectSingleNode("//item[@name='demo']")).attributeValue("agent"));

		Map<String, String> params = new HashMap<String, String>();
		params.put("process", "/demo/order/orderProcess");
		params.put("activity", "mainActivity");
		Document sysParams = commonUtils.getSysParam(request(params, ""));
		assertEquals("20", sysParams.selectSingleNode("/form/bizParams/maxRows").getText());

		String now = DocumentHelper.parseText(new String(commonUtils.getSystemDatetime(), "UTF-8")).getRootElement().getText();
		assertTrue(now, now.matches("\\d{4}-\\d{2}-\\d{2}.*"));
	}

	@Test
	public void documentIsFetchedFromTheDocServer() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("dochost", "http://localhost:" + http.getAddress().getPort() + "/DocServer/repository/file/download/a.txt?key=k1");
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Answers only getOutputStream, each call with a new stream writing into the same buffer;
		// every other method returns null.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletResponse.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				return method.getName().equals("getOutputStream") ? new ServletOutputStream() {
					public void write(int b) {
						out.write(b);
					}

					public boolean isReady() {
						return true;
					}

					public void setWriteListener(javax.servlet.WriteListener l) {
					}
				} : null;
			}
		});
		DocUtils.service(request(params, ""), response);
		assertEquals("key=k1&bsessionid=" + bsessionid, out.toString("UTF-8"));
	}

	@Test
	public void reportRequestIsPostedAsTheReportServersDocument() throws Exception {
		// the report server's address is a setting pointing at this machine
		File home = tmp.getRoot();
		new File(home, "WEB-INF").mkdirs();
		Files.write(new File(home, ServerConfig.CONFIG_FILE).toPath(), ("<callavel><servers><server name='report-server' url='http://localhost:"
				+ http.getAddress().getPort() + "/ReportCenter/reportservice'/></servers></callavel>").getBytes(StandardCharsets.UTF_8));
		ServerConfig.init(home.getPath());
		String json = reportJSON(CACHE, "{'id':'m1','type':'commData','data':'<rows><row><c>1</c></row></rows>'}");
		Element sent = DocumentHelper.parseText(new String(new ReportHelper(request(new HashMap<String, String>(), json)).call(), "UTF-8")).getRootElement();
		assertEquals("orders", sent.selectSingleNode("params/report-name").getText());
		assertEquals("http://localhost:8080", sent.selectSingleNode("params/uiserver-url").getText());
		assertEquals("mainActivity", sent.selectSingleNode("params/current-activity").getText());
		assertEquals("A4", ((Element) sent.selectSingleNode("view/layout-set/layout")).attributeValue("master-name"));
		assertEquals("210mm", ((Element) sent.selectSingleNode("view/layout-set/layout")).attributeValue("width"));
		Element instance = (Element) sent.selectSingleNode("model/instance");
		assertEquals("m1", instance.attributeValue("id"));
		assertEquals("1", instance.selectSingleNode("rows/row/c").getText());
	}

	/** The cached report of a request r1: its view, model and params. */
	private static final String CACHE = "<reports><request id='r1'><view><layout-set><layout/></layout-set></view><model/>"
			+ "<params><report-name/><uiserver-url/><current-process/><current-activity/></params></request></reports>";

	/** A report request for r1 with the cached report and the models given. */
	private static String reportJSON(String cache, String model) {
		return "{'view':{'id':'r1','outputType':'','reportName':'orders','isChart':'false','cacheFile':'','cacheData':\"" + cache + "\","
				+ "'context':{'process':'/demo/order/orderProcess','activity':'mainActivity'},'page':{'paperType':'A4','width':'','height':'',"
				+ "'pageWidth':'210mm','pageHeight':'297mm','orientation':'portrait','marginTop':'1','marginBottom':'1','marginLeft':'1',"
				+ "'marginRight':'1','marginHeader':'0','marginFootter':'0'}},'model':[" + model + "],'child':[]}";
	}

	@Test
	public void decisionChartDataIsMergedIntoTheView() throws Exception {
		// the report server's decision data: a model and a series with its data
		http.createContext("/ReportServer/service/decisionData.jsp", new HttpHandler() {
			public void handle(HttpExchange e) throws java.io.IOException {
				byte[] body = ("<result xmlns:rdl='urn:rdl'><datasets><dataset id='d1'/></datasets><rdl:model id='sales'/>"
						+ "<series ref='s1'><data>5</data></series></result>").getBytes("UTF-8");
				e.sendResponseHeaders(200, body.length);
				e.getResponseBody().write(body);
				e.close();
			}
		});
		String cache = "<reports><request id='r1'><view xmlns:rdl='urn:rdl'><layout-set><layout/></layout-set><report-chart id='r1'>"
				+ "<rdl:model id='empty'/><series/></report-chart></view><model/>"
				+ "<params><report-name/><uiserver-url/><current-process/><current-activity/></params></request></reports>";
		Element report = new ReportJSONHelper(reportJSON(cache, "{'id':'m1','type':'','dataSource':'olap','catalog':'sales','query':'q'}"), bsessionid,
				"http://localhost:8080", "http://localhost:" + http.getAddress().getPort() + "/ReportServer/reportservice").execute();
		Element chart = (Element) report.selectSingleNode("view/report-chart");
		assertEquals("sales", ((Element) chart.selectSingleNode("*[name()='rdl:model']")).attributeValue("id"));
		assertEquals("s1", chart.element("series").attributeValue("ref"));
		assertEquals("5", chart.element("series").elementText("data"));
	}
}
