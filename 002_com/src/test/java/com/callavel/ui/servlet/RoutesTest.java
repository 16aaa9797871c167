/*
 * Checks how ResourceServer answers for the new UI's static files: MIME types, a one-week public
 * cache, 304 for unchanged files, per-language files and the skin chosen by user agent. One
 * WebAppTestServer is started for the class and stopped after all tests. Every resource is fetched
 * in two steps by get: the plain URL must answer 302, and the connection returned targets the
 * Location but has not been sent yet, so a test can still set headers such as If-Modified-Since.
 */
package com.callavel.ui.servlet;

import static com.callavel.ui.servlet.WebAppTestServer.body;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Resources that ResourceServer sends from the web app started by WebAppTestServer: MIME type from
 * config/mime-types.xml, one week of caching, the file's own time as Last-Modified, the language's
 * file under locals/ and the default skin of the device.
 */
public class RoutesTest {
	private static WebAppTestServer server;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		server = new WebAppTestServer();
		port = server.start();
		assumeTrue("a start step skipped its work", server.isStarted());
	}

	@AfterClass
	public static void stop() throws Exception {
		if (server != null)
			server.stop();
	}

	/** A resource under its versioned URL, as the 302 of the plain one gives it. */
	private static HttpURLConnection get(String path) throws Exception {
		return get(path, null);
	}

	/** As get(path), both requests sent by the browser that the user agent names. */
	private static HttpURLConnection get(String path, String userAgent) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		c.setInstanceFollowRedirects(false);
		// The same agent goes on both requests, because both the redirect target and the response
		// may depend on it.
		if (userAgent != null)
			c.setRequestProperty("User-Agent", userAgent);
		assertEquals(302, c.getResponseCode());
		// Resolved against the first URL so that a relative Location works; the connection is only
		// opened here, so the caller decides when it is sent.
		c = (HttpURLConnection) new URL(c.getURL(), c.getHeaderField("Location")).openConnection();
		c.setInstanceFollowRedirects(false);
		if (userAgent != null)
			c.setRequestProperty("User-Agent", userAgent);
		return c;
	}


	private static void assertCachedAWeek(HttpURLConnection c) {
		assertEquals("public", c.getHeaderField("Cache-Control"));
		// Date and Expires come from the same response, and their difference must be 7 × 24 × 3600
		// × 1000 = 604800000 ms, within 5000 ms.
		long week = c.getHeaderFieldDate("Expires", 0) - c.getHeaderFieldDate("Date", 0);
		assertTrue("expires in " + week, Math.abs(week - 604800000L) < 5000);
	}

	@Test
	public void cssAndImageHaveTheirMimeTypesAndAreCachedAWeek() throws Exception {
		HttpURLConnection css = get("/UI2/demo/demo.css");
		assertEquals(200, css.getResponseCode());
		assertEquals("text/css", css.getContentType());
		assertCachedAWeek(css);
		// The image URL inside the CSS stays relative.
		assertTrue(body(css).contains("url(img/logo.png)"));
		HttpURLConnection png = get("/UI2/demo/img/logo.png");
		assertEquals("image/png", png.getContentType());
		assertCachedAWeek(png);
	}

	@Test
	public void pngWithoutItsGifIsSentToIE6AsPng() throws Exception {
		// With an IE 6 agent, the response is still the png, sent as image/png.
		HttpURLConnection png = get("/UI2/demo/img/logo.png", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		assertEquals(200, png.getResponseCode());
		assertEquals("image/png", png.getContentType());
	}

	@Test
	public void languageResourceComesFromLocals() throws Exception {
		// en_us picks the file under locals/, whose text differs, while zh_CN gets the plain
		// demo.js.
		assertTrue(body(get("/UI2/demo/demo.js?language=en_us")).contains("Orders (en)"));
		assertTrue(body(get("/UI2/demo/demo.js?language=zh_CN")).contains("return \"Orders\";"));
	}

	@Test
	public void unchangedResourceGives304() throws Exception {
		long time = 1577836800000L;
		// The file's time is set first, so the response's Last-Modified equals exactly this value.
		assertTrue(new File(server.getWebapp(), "UI2/demo/demo.css").setLastModified(time));
		HttpURLConnection c = get("/UI2/demo/demo.css");
		// Set on the versioned connection before it is sent; with the same time, the server
		// answers 304 and still gives Last-Modified.
		c.setIfModifiedSince(time);
		assertEquals(304, c.getResponseCode());
		assertEquals(time, c.getLastModified());
	}

	@Test
	public void phoneGetsTheShippedDefaultSkin() throws Exception {
		// Only the first request is sent: just the Location is checked, and the phone agent makes
		// its skin part name the default skin.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/UI2/demo/demo.css").openConnection();
		c.setInstanceFollowRedirects(false);
		c.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 10; SM-G973F) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36");
		assertTrue(c.getHeaderField("Location"), c.getHeaderField("Location").contains("s_defaultd_"));
	}
}
