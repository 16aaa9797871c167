package com.callavel.filesystem;

import com.callavel.common.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The file system of the server's files: virtual paths ("/UI/demo/a.w") under one base folder.
 */
public class FileSystem {
	private String base;

	public FileSystem(String base) {
		String b = base.replace('\\', '/');
		while (b.length() > 1 && b.endsWith("/")) {
			b = b.substring(0, b.length() - 1);
		}
		this.base = b;
	}

	public String getBase() {
		return base;
	}

	/**
	 * The real path of a virtual path, with "/" separators; "$model/UI2/a.js" is "/UI2/a.js".
	 */
	public String getRealPath(String path) {
		String p = SystemUtils.removeModelVar(path.replace('\\', '/'));
		return base + (p.startsWith("/") ? p : "/" + p);
	}

	/**
	 * The path of a virtual path in the native form of this OS (its separators).
	 */
	public String getNativePath(String path) {
		return new File(getRealPath(path)).getPath();
	}

	/**
	 * The folders that a virtual folder path stands for: its real folder, when it exists.
	 */
	public List<File> getPaths(String path) {
		List<File> result = new ArrayList<File>();
		File dir = new File(getRealPath(path));
		if (dir.isDirectory()) {
			result.add(dir);
		}
		return result;
	}

	/**
	 * The real paths ("/" separators) of the folders right under a virtual folder path, sorted by
	 * name; none when it is no folder.
	 */
	public List<String> getDirs(String path) {
		List<String> result = new ArrayList<String>();
		for (File f : list(new File(getRealPath(path)))) {
			if (f.isDirectory()) {
				result.add(f.getPath().replace('\\', '/'));
			}
		}
		return result;
	}

	/**
	 * The files under a virtual folder path whose names end with postfix, sorted by name; with
	 * recursive, also those of its sub folders (after the folder's own files).
	 */
	public List<File> getFiles(String path, String postfix, boolean recursive) {
		return getFiles(path, false, postfix, recursive);
	}

	/**
	 * As getFiles(String, String, boolean); with realPath, path is a real folder path already. A
	 * null or empty postfix takes every file.
	 */
	public List<File> getFiles(String path, boolean realPath, String postfix, boolean recursive) {
		List<File> result = new ArrayList<File>();
		collect(new File(realPath ? path : getRealPath(path)), postfix, recursive, result);
		return result;
	}

	/**
	 * The real paths ("/" separators) of getFiles(path, postfix, recursive).
	 */
	public List<String> getFilesPath(String path, String postfix, boolean recursive) {
		List<String> result = new ArrayList<String>();
		for (File f : getFiles(path, postfix, recursive)) {
			result.add(f.getPath().replace('\\', '/'));
		}
		return result;
	}

	private static void collect(File dir, String postfix, boolean recursive, List<File> result) {
		List<File> dirs = new ArrayList<File>();
		for (File f : list(dir)) {
			if (f.isDirectory()) {
				dirs.add(f);
			} else if (postfix == null || postfix.length() == 0 || f.getName().endsWith(postfix)) {
				result.add(f);
			}
		}
		if (recursive) {
			for (File d : dirs) {
				collect(d, postfix, true, result);
			}
		}
	}

	private static List<File> list(File dir) {
		File[] files = dir.listFiles();
		List<File> result = new ArrayList<File>();
		if (files != null) {
			Arrays.sort(files);
			result.addAll(Arrays.asList(files));
		}
		return result;
	}
}
