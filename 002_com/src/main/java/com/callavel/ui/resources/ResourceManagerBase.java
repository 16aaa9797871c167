/*
 * Parses a resource into a dom4j Document and dates it by its local file. Both rest on the
 * subclass's getContentAsStream and getRealPath.
 */
package com.callavel.ui.resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

/**
 * 资源管理器的共同部分: 由 getContentAsStream 得出 DOM; 文件系统上的资源按本地文件给出修改时间.
 */
public abstract class ResourceManagerBase implements ResourceManager {

	public Document getContentAsDOM4J(String key) {
		InputStream in = getContentAsStream(key);
		try {
			// The key is passed as the system id, so relative references in the XML resolve
			// against it and parse errors name the resource.
			return new SAXReader().read(in, key);
		} catch (DocumentException e) {
			throw new com.callavel.ui.exception.UIException("Cannot read resource: " + key, e);
		} finally {
			try {
				// The stream is closed whether parsing succeeded or failed; close errors are
				// ignored.
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public long lastModified(String key) {
		String path = getRealPath(key);
		// A resource with no local path, or with a path where no file exists, gives -1.
		if (path != null && new File(path).exists())
			return new File(path).lastModified();
		return -1;
	}
}
