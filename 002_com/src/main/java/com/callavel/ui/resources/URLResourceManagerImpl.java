/*
 * Reads resources over URLs formed by appending the resource key to a base URL. Failures to form
 * or open a URL are reported as missing resources. Only file: URLs yield a local path.
 */
package com.callavel.ui.resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * 从一个基地址(oxf.resources.url.base)读资源: 资源 "/a.xml" 为 "<基地址>/a.xml".
 */
public class URLResourceManagerImpl extends ResourceManagerBase {
	private String baseURL;

	public URLResourceManagerImpl(Map props) {
		String base = (String) props.get(URLResourceManagerFactory.BASE_URL);
		this.baseURL = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
	}

	private URL toURL(String key) {
		try {
			return new URL(baseURL + (key.startsWith("/") ? key : "/" + key));
		} catch (MalformedURLException e) {
			// A URL that cannot be formed is treated as a missing resource.
			throw new ResourceNotFoundException(key);
		}
	}

	public InputStream getContentAsStream(String key) {
		try {
			return toURL(key).openStream();
		} catch (IOException e) {
			throw new ResourceNotFoundException(key);
		}
	}

	public long lastModified(String key) {
		URLConnection conn = null;
		try {
			conn = toURL(key).openConnection();
			long t = conn.getLastModified();
			// A connection that reports no date gives 0, which becomes -1, meaning unknown.
			return t == 0 ? -1 : t;
		} catch (IOException e) {
			return -1;
		} finally {
			// The connection is closed whether the date was read or an error occurred.
			closeConnection(conn);
		}
	}

	private static void closeConnection(URLConnection conn) {
		if (conn == null)
			return;
		if (conn instanceof HttpURLConnection) {
			((HttpURLConnection) conn).disconnect();
			return;
		}
		// For other schemes the connection is released by closing its input stream; an IOException
		// there is ignored.
		try {
			conn.getInputStream().close();
		} catch (IOException e) {
			// nothing was opened
		}
	}

	public String getRealPath(String key) {
		URL url = toURL(key);
		// Only file: URLs have a local path; an http base gives null.
		return "file".equals(url.getProtocol()) ? new File(url.getFile()).getAbsolutePath().replace('\\', '/') : null;
	}
}
