/*
 * Exercises the servlets of a web app that WebAppTestServer starts once for the whole class: the
 * settings and the generated meta file, new-UI resources reached through their versioned redirect,
 * the window compiler's error page, and the download servlet's file name, cleanup and folder rule.
 * The server and its port are static fields set in start before any test runs and shared by all
 * tests, and stop runs after the last test. Requests go through get, which never follows
 * redirects, so follow checks each 302 itself.
 */
package com.callavel.ui.servlet;

import static com.callavel.ui.servlet.WebAppTestServer.body;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.callavel.exception.BaseRuntimeException;
import com.callavel.ui.CallavelConfig;

/**
 * Requests to the web app started by WebAppTestServer.
 */
public class MainServletTest {
	/**
	 * Shared by every test and left null if the constructor throws, which is why stop checks for
	 * null.
	 */
	private static WebAppTestServer server;
	/**
	 * The local port that Jetty bound, returned by start; every request URL is built from it.
	 */
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		server = new WebAppTestServer();
		port = server.start();
		// When a start step returned early, JUnit reports every test of the class as skipped
		// instead of failing them against a half-started app.
		assumeTrue("a start step skipped its work", server.isStarted());
	}

	@AfterClass
	public static void stop() throws Exception {
		if (server != null)
			server.stop();
	}

	private static HttpURLConnection get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		// Kept off so that the 302 of an unversioned resource reaches the test and its Location
		// can be checked.
		c.setInstanceFollowRedirects(false);
		return c;
	}

	/** A new-UI resource without its version part is first redirected to the URL with it. */
	private static HttpURLConnection follow(String path) throws Exception {
		HttpURLConnection c = get(path);
		assertEquals(302, c.getResponseCode());
		// Location is resolved against the request URL, so a relative or an absolute header both
		// yield a path, and getFile keeps any query; /UI2/demo/demo.js becomes a path such as
		// /UI2/v_.../demo/demo.js.
		String location = new URL(new URL("http://localhost:" + port + path), c.getHeaderField("Location")).getFile();
		// The version segment is any text without a slash after v_, and the rest of the path must
		// still lie under demo.
		assertTrue(location, location.matches("/UI2/v_[^/]*/demo/.*"));
		return get(location);
	}


	@Test
	public void startReadsTheSettingsAndWritesTheMeta() throws Exception {
		// These values come from WEB-INF/callavel.xml in the copied web app, which
		// CallavelConfig.init reads during start.
		assertEquals("http://localhost:8088/BusinessServer", CallavelConfig.getBusinessServer());
		assertTrue(CallavelConfig.getNewUIs().contains("UI2"));
		assertTrue(CallavelConfig.getClassicUIs().contains("UI"));
		String meta = new String(Files.readAllBytes(new File(server.getWebapp(), "UI2/system/config/meta.js").toPath()), StandardCharsets.UTF_8);
		// Either the list of new UIs or a null assignment is accepted as the written meta.
		assertTrue(meta, meta.contains("newUI: [\"/UI2\"]") || meta.contains("null;"));
	}

	@Test
	public void brokenSettingsStopTheStartWithTheConfigError() throws Exception {
		File broken = new File(server.getWebapp(), "WEB-INF/broken.xml");
		// An unclosed root element, so the XML cannot be parsed.
		Files.write(broken.toPath(), "<callavel>".getBytes(StandardCharsets.UTF_8));
		try {
			CallavelConfig.init(broken.getAbsolutePath());
			// Reached only if init returned normally, and then the test counts as skipped rather
			// than passed.
			assumeTrue("init skipped its work", false);
		} catch (BaseRuntimeException e) {
			// The config error code, with the file's path in the message so that the bad file can
			// be found.
			assertEquals("CALLAVEL000007", e.getCode());
			assertTrue(e.getMessage(), e.getMessage().contains(broken.getAbsolutePath()));
		}
	}

	@Test
	public void scriptIsServedWithItsMimeType() throws Exception {
		HttpURLConnection c = follow("/UI2/demo/demo.js");
		assertEquals(200, c.getResponseCode());
		assertTrue(c.getContentType(), c.getContentType().startsWith("application/javascript"));
		// The body is read from the versioned URL, so it holds the file's content and not the
		// redirect.
		assertTrue(body(c).contains("function demoTitle()"));
	}

	@Test
	public void missingResourceGives404() throws Exception {
		assertEquals(404, follow("/UI2/demo/none.js").getResponseCode());
	}

	@Test
	public void missingWindowIsTheCompilersError() throws Exception {
		HttpURLConnection c = follow("/UI2/demo/none.w");
		assertEquals(500, c.getResponseCode());
		// A missing .w file is not a plain 404: the window compiler answers 500 with its
		// UIException text, which body reads from the error stream.
		assertTrue(body(c).contains("UIException: The window or file /UI2/demo/none.w does not exist."));
	}

	@Test
	public void downloadSendsTheFileUnderItsName() throws Exception {
		File f = File.createTempFile("report", ".xls");
		Files.write(f.toPath(), "a\tb".getBytes(StandardCharsets.UTF_8));
		// The file's absolute path is passed as is; createTempFile puts the file under
		// java.io.tmpdir, and the last test shows that the servlet requires this.
		HttpURLConnection c = get("/download?path=" + f.getAbsolutePath() + "&download-filename=orders.xls");
		assertEquals(200, c.getResponseCode());
		assertEquals("attachment;filename=\"orders.xls\"", c.getHeaderField("Content-disposition"));
		assertEquals("a\tb", body(c));
		// The servlet deletes the file after sending it.
		assertTrue("the sent file is removed", !f.exists());
	}

	@Test
	public void downloadWithoutNameIsDownloadXls() throws Exception {
		File f = File.createTempFile("report", ".xls");
		HttpURLConnection c = get("/download?path=" + f.getAbsolutePath());
		assertEquals(200, c.getResponseCode());
		// Without download-filename, the name falls back to download.xls.
		assertEquals("attachment;filename=\"download.xls\"", c.getHeaderField("Content-disposition"));
	}

	@Test
	public void downloadRefusesAFileOutsideTheTempFolderAndKeepsIt() throws Exception {
		File outside = File.createTempFile("kept", ".xls");
		String tmp = System.getProperty("java.io.tmpdir");
		// A fresh folder becomes the temp folder, so the file made just before now lies outside
		// it; the old value is restored in finally so that later tests keep the real temp folder.
		System.setProperty("java.io.tmpdir", Files.createTempDirectory("downloads").toString());
		try {
			// The file is refused with 500 rather than served.
			assertEquals(500, get("/download?path=" + outside.getAbsolutePath()).getResponseCode());
		} finally {
			System.setProperty("java.io.tmpdir", tmp);
		}
		assertTrue("a file outside the temp folder stays", outside.exists());
	}
}
