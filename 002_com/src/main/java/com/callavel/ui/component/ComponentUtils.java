/*
 * Checks whether a component has config, client-script or server files by mapping component paths
 * to files on disk through FileSystemWrapper, and records required modules once per context.
 * require keeps a set of names under REQUIRES in the ComponentContext and appends a matching
 * JavaScript require call to the "system.init" list. hasServer derives its directory and class
 * name from getServerPath and getJavaName, and the has* checks all end in hasFile.
 */
package com.callavel.ui.component;

import com.callavel.common.SystemUtils;
import com.callavel.filesystem.FileSystemWrapper;
import com.callavel.xbl.runtime.XBLException;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ComponentUtils {

	public static final String REQUIRES = "system.requires";
	public static final String DATA_EVENTS = "data-events";
	public static final String DATA_CONFIG = "data-config";
	public static final String DATA_BIND = "data-bind";
	public static final String COMPONENT = "component";


	/**
	 * Precondition: name is non-null, and "system.init" already holds a List in the context, since
	 * it is read without a null check. Example: "css!a.css" adds "require('css!a.css').load();",
	 * while "x/y.js" adds "require('x/y');".
	 */
	public static void require(ComponentContext context, String name) {
		String tmp = name.trim();
		if (SystemUtils.isEmptyString(tmp))
			return;

		// The set is created on first use and stored back, so later calls share it and a repeated
		// name adds no second init line.
		Set requires = (Set) context.get(REQUIRES);
		if (requires == null) {
			requires = Collections.synchronizedSet(new HashSet());
			context.put(REQUIRES, requires);
		}

		if (requires.contains(tmp))
			return;

		requires.add(tmp);

		List init = (List) context.get("system.init");
		if (tmp.startsWith("css!"))
			init.add("require('" + tmp + "').load();");
		else {
			// Only the last ".js" is cut, and only when the name ends with it.
			if (tmp.endsWith(".js"))
				tmp = tmp.substring(0, tmp.lastIndexOf(".js"));
			init.add("require('" + tmp + "');");
		}
	}

	/**
	 * 判断指定路径的组件是都存在配置
	 * 
	 * @param path 组件路径
	 * @return 如果存在则返回true，否则返回false
	 */
	public static boolean hasConfig(String path) {
		if (path == null || path.trim().equals(""))
			return false;
		return hasFile(path + ".config.js");
	}

	/**
	 * 判断指定路径的组件是都存在服务端脚本
	 * 
	 * @param path 组件路径
	 * @return 如果存在则返回true，否则返回false
	 */
	public static boolean hasServer(String path) {
		if (path == null || path.trim().equals("")) {
			return false;
		}

		// Example: "a/b/c" checks "a/b/server/dsrc/C.java" and then "a/b/server/dclasses/C.class".
		// A non-blank path without '/' throws here rather than returning false.
		String serverPath = getServerPath(path);
		String javaName = getJavaName(path);

		if (hasFile(serverPath + "/dsrc/" + javaName + ".java")) {
			return true;
		} else if (hasFile(serverPath + "/dclasses/" + javaName + ".class")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * "a/b/c" gives "a/b/server". A name with no '/' throws CALLAVEL002000.
	 */
	public static String getServerPath(String name) {
		if (name.contains("/"))
			return name.substring(0, name.lastIndexOf("/")) + "/" + "server";
		else
			throw XBLException.create("CALLAVEL002000", name);
	}

	/**
	 * Example: "a/b/c" gives "C". A name ending in '/' leaves an empty last segment, and
	 * substring(0, 1) then throws StringIndexOutOfBoundsException.
	 */
	public static String getJavaName(String name) {
		if (name.contains("/")) {
			String javaName = name.substring(name.lastIndexOf("/") + 1);
			return javaName.substring(0, 1).toUpperCase() + javaName.substring(1);
		} else {
			throw XBLException.create("CALLAVEL002000", name);
		}
	}

	/**
	 * 判断指定路径的组件是都存在客户端脚本
	 * 
	 * @param path 组件路径
	 * @return 如果存在则返回true，否则返回false
	 */
	public static boolean hasClient(String path) {
		if (path == null || path.trim().equals(""))
			return false;
		return hasFile(path + ".js");
	}

	/**
	 * Returns false for a null URI, for a URI the wrapper maps to null, and for a directory.
	 */
	public static boolean hasFile(String uri) {
		if (uri != null) {
			String realPath = FileSystemWrapper.instance().getRealPath(uri);
			if (realPath != null) {
				File f = new File(realPath);
				return f.exists() && f.isFile();
			}
		}
		return false;
	}
}
