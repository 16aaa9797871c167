/*
 * Maps resource keys onto files under a base folder and opens them for reading. lastModified is
 * inherited from ResourceManagerBase, which dates a resource through getRealPath.
 */
package com.callavel.ui.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

/**
 * 从一个本地目录(沙箱目录)读资源: 资源 "/a/b.xml" 对应 "<目录>/a/b.xml".
 */
public class FilesystemResourceManagerImpl extends ResourceManagerBase {
	private String baseDirectory;

	public FilesystemResourceManagerImpl(Map props) {
		this((String) props.get(FilesystemResourceManagerFactory.SANDBOX_DIRECTORY));
	}

	public FilesystemResourceManagerImpl(String baseDirectory) {
		// Backslashes become slashes so that joined paths use one separator.
		this.baseDirectory = baseDirectory == null ? null : baseDirectory.replace('\\', '/');
	}

	public InputStream getContentAsStream(String key) {
		String path = getRealPath(key);
		// A folder or a missing file is reported as a missing resource before FileInputStream is
		// tried.
		if (path == null || !new File(path).isFile())
			throw new ResourceNotFoundException(key);
		try {
			return new FileInputStream(path);
		} catch (FileNotFoundException e) {
			throw new ResourceNotFoundException(key);
		}
	}

	public String getRealPath(String key) {
		if (key == null)
			return null;
		if (baseDirectory == null)
			return new File(key).getAbsolutePath().replace('\\', '/');
		// Base "/data" with key "a/b.xml" or "/a/b.xml" gives "/data/a/b.xml".
		return baseDirectory + (key.startsWith("/") ? key : "/" + key);
	}
}
