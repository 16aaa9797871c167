/*
 * Finds resources through the class loader that loaded this class. The leading slash of a key is
 * dropped because class loader resource names are relative.
 */
package com.callavel.ui.resources;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * 从类路径读资源: 资源 "/config/a.xml" 为类路径上的 "config/a.xml".
 */
public class ClassLoaderResourceManagerImpl extends ResourceManagerBase {

	public ClassLoaderResourceManagerImpl(Map props) {
	}

	private static String toName(String key) {
		return key.startsWith("/") ? key.substring(1) : key;
	}

	public InputStream getContentAsStream(String key) {
		InputStream in = ClassLoaderResourceManagerImpl.class.getClassLoader().getResourceAsStream(toName(key));
		if (in == null)
			throw new ResourceNotFoundException(key);
		return in;
	}

	public String getRealPath(String key) {
		URL url = ClassLoaderResourceManagerImpl.class.getClassLoader().getResource(toName(key));
		// Only a resource in an unpacked folder has a local path; one inside a jar gives null.
		if (url == null || !"file".equals(url.getProtocol()))
			return null;
		File file;
		try {
			file = new File(url.toURI());
		} catch (Exception e) {
			// Falls back to the URL's raw path when it cannot become a URI, for example when it
			// holds unescaped spaces.
			file = new File(url.getFile());
		}
		return file.getAbsolutePath().replace('\\', '/');
	}
}
