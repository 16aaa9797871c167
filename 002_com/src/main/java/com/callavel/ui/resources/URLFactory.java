/*
 * Makes URLs, and gives oxf: URLs a handler of its own because the JVM has none for that scheme.
 * Each read and date lookup asks ResourceManagerWrapper.instance() at that moment, not when the
 * URL was made.
 */
package com.callavel.ui.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Makes URLs, including "oxf:" URLs that name a resource of the server's resource manager, e.g.
 * oxf:/UI/system/config/meta.js.
 */
public class URLFactory {
	private static final URLStreamHandler OXF_HANDLER = new URLStreamHandler() {
		protected URLConnection openConnection(URL url) throws IOException {
			return new URLConnection(url) {
				// Nothing is opened ahead; each stream is fetched when it is asked for.
				public void connect() {
				}

				public InputStream getInputStream() throws IOException {
					// The URL's file part is the resource key: oxf:/a/b.xml reads "/a/b.xml".
					return ResourceManagerWrapper.instance().getContentAsStream(url.getFile());
				}

				public long getLastModified() {
					return ResourceManagerWrapper.instance().lastModified(url.getFile());
				}
			};
		}
	};

	public static URL createURL(String spec) throws MalformedURLException {
		// Any other scheme must have a handler the JVM knows, or a MalformedURLException is
		// thrown.
		if (spec.startsWith("oxf:"))
			return new URL(null, spec, OXF_HANDLER);
		return new URL(spec);
	}
}
