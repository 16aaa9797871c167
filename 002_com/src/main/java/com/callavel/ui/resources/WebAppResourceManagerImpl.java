/*
 * Maps resource keys to paths under one root directory of the web application and reads them
 * through the servlet context taken from the properties. The root is fixed at construction, and
 * each call then joins it with a key.
 */
package com.callavel.ui.resources;

import com.callavel.common.SystemUtils;

import java.io.InputStream;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * 从 Web 应用读资源: 资源 "/a.xml" 为应用中 "<oxf.resources.webapp.rootdir>/a.xml"
 * (根目录默认为 /WEB-INF/resources).
 */
public class WebAppResourceManagerImpl extends ResourceManagerBase {
	public static final String SERVLET_CONTEXT_KEY = "oxf.servlet.context";
	public static final String ROOT_DIR = "oxf.resources.webapp.rootdir";
	public static final String DEFAULT_ROOT_DIR = "/WEB-INF/resources";

	private ServletContext context;
	private String rootDirectory;

	public WebAppResourceManagerImpl(Map props) {
		this.context = (ServletContext) props.get(SERVLET_CONTEXT_KEY);
		String root = (String) props.get(ROOT_DIR);
		root = root == null ? DEFAULT_ROOT_DIR : root;
		// A trailing slash is cut so that toPath adds exactly one: root "/WEB-INF/resources/" and
		// key "a.xml" give "/WEB-INF/resources/a.xml".
		this.rootDirectory = root.endsWith("/") ? root.substring(0, root.length() - 1) : root;
	}

	private String toPath(String key) {
		key = SystemUtils.removeModelVar(key); // "$model/UI2/a.js" is the app's "/UI2/a.js"
		return rootDirectory + (key.startsWith("/") ? key : "/" + key);
	}

	public InputStream getContentAsStream(String key) {
		InputStream in = context.getResourceAsStream(toPath(key));
		if (in == null)
			throw new ResourceNotFoundException(key);
		return in;
	}

	public String getRealPath(String key) {
		String path = context.getRealPath(toPath(key));
		// Null when the container can't map the path to a file on disk; backslashes become forward
		// slashes.
		return path == null ? null : path.replace('\\', '/');
	}
}
