/*
 * Asks resource managers in priority order, and the first manager with an answer wins; an empty
 * list finds nothing, gives -1 and gives null.
 */
package com.callavel.ui.resources;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * 依次问各资源管理器, 用第一个有该资源的.
 */
public class PriorityResourceManagerImpl extends ResourceManagerBase {
	private List<ResourceManager> managers;

	public PriorityResourceManagerImpl(List<ResourceManager> managers) {
		this.managers = managers;
	}

	public InputStream getContentAsStream(String key) {
		// Only ResourceNotFoundException moves on to the next manager; any other exception reaches
		// the caller.
		for (ResourceManager m : managers) {
			try {
				return m.getContentAsStream(key);
			} catch (ResourceNotFoundException e) {
				// 下一个
			}
		}
		throw new ResourceNotFoundException(key);
	}

	public long lastModified(String key) {
		for (ResourceManager m : managers) {
			long t = m.lastModified(key);
			// -1 means unknown, so the next manager is asked.
			if (t != -1)
				return t;
		}
		return -1;
	}

	/** 第一个存在的本地文件; 都不存在时为第一个管理器给出的路径 */
	public String getRealPath(String key) {
		String first = null;
		for (ResourceManager m : managers) {
			String path = m.getRealPath(key);
			if (path != null && new File(path).exists())
				return path;
			// Keeps the first non-null path as a fallback, so a caller still gets a path when no
			// file exists yet.
			if (first == null)
				first = path;
		}
		return first;
	}
}
