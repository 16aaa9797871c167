package com.callavel.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * System helpers. (Started by bizclient with the two library-name members the native loaders
 * call; the owner, webapp, completes it.)
 */
public class SystemUtils {

	/**
	 * The development build of a library: "ui-core-jni" gives "ui-core-jni-dev" when dev is true.
	 */
	public static String normalizeDevLib(String name, boolean dev) {
		return dev ? name + "-dev" : name;
	}

	/**
	 * The file of library name in folder path for this OS and processor, as the app ships them:
	 * name.dll / name-x64.dll on Windows, libname-linux.so / libname-linux-x64.so /
	 * libname-linux-aarch64.so on Linux.
	 */
	public static String normalizeLib(String path, String name) {
		String arch = System.getProperty("os.arch", "").toLowerCase();
		boolean x64 = arch.equals("amd64") || arch.equals("x86_64");
		String file;
		if (System.getProperty("os.name", "").toLowerCase().startsWith("windows")) {
			file = name + (x64 ? "-x64" : "") + ".dll";
		} else {
			file = "lib" + name + "-linux" + (x64 ? "-x64" : arch.equals("aarch64") ? "-aarch64" : "") + ".so";
		}
		return path.endsWith("/") ? path + file : path + "/" + file;
	}

	/** Marks a path of the model (the server's file system): "$model/UI2/a.js". */
	public static final String MODEL_VAR = "$model";
	/** Stands for the UI root of the referring page: "$UI/system/a.js". */
	public static final String UI_VAR = "$UI";
	/** The setting (system property) that turns on debug mode: no caches, fresh versions. */
	public static final String DEBUG_PROPERTY = "callavel.debug";

	private static String appHome = null;

	/** The folder of the web app's own files (its WEB-INF), null until set. */
	public static String getAppHome() {
		return appHome;
	}

	public static void setAppHome(String home) {
		appHome = home == null ? null : home.replace('\\', '/');
	}

	/**
	 * The home of the server from its settings file: the web app folder that holds
	 * WEB-INF/callavel.xml, with "/" separators.
	 */
	public static String getHome(File configFile) {
		File webInf = configFile.getAbsoluteFile().getParentFile();
		File home = webInf.getParentFile() == null ? webInf : webInf.getParentFile();
		return home.getAbsolutePath().replace('\\', '/');
	}

	public static boolean isDebug() {
		return "true".equalsIgnoreCase(System.getProperty(DEBUG_PROPERTY));
	}

	public static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}

	public static boolean isEmptyString(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmptyString(String s) {
		return !isEmptyString(s);
	}

	/** A parameter value that says nothing: null, empty or the text "null". */
	public static boolean isNull(String s) {
		return isEmptyString(s) || "null".equals(s);
	}

	public static boolean hasModelVar(String url) {
		return url != null && url.startsWith(MODEL_VAR);
	}

	/** "/UI/app/" gives "$model/UI/app/"; a path that has the marker is kept. */
	public static String addModelVar(String url) {
		if (url == null || hasModelVar(url))
			return url;
		return MODEL_VAR + (url.startsWith("/") ? url : "/" + url);
	}

	/** "$model/UI/app/a.w" gives "/UI/app/a.w"; other paths are kept. */
	public static String removeModelVar(String url) {
		if (!hasModelVar(url))
			return url;
		String s = url.substring(MODEL_VAR.length());
		return s.startsWith("/") ? s : "/" + s;
	}

	public static boolean hasUIVar(String url) {
		return url != null && (url.startsWith(UI_VAR) || url.startsWith(MODEL_VAR + "/" + UI_VAR));
	}

	/**
	 * Puts the UI root ui in place of the UI variable, as a model path: "$UI/a.js" and
	 * "$model/$UI/a.js" give "$model/UI2/a.js" for ui "UI2". Other urls are kept.
	 */
	public static String processUIVar(String url, String ui) {
		if (url == null)
			return null;
		if (url.startsWith(UI_VAR))
			return MODEL_VAR + "/" + ui + url.substring(UI_VAR.length());
		if (url.startsWith(MODEL_VAR + "/" + UI_VAR))
			return MODEL_VAR + "/" + ui + url.substring((MODEL_VAR + "/" + UI_VAR).length());
		return url;
	}

	/** Drops the first folder (the UI root) of an absolute path: "/UI2/app/a.w" gives "/app/a.w". */
	public static String removeUI(String url) {
		if (url == null || !url.startsWith("/"))
			return url;
		int i = url.indexOf('/', 1);
		return i < 0 ? "" : url.substring(i);
	}

	/** The MD5 digest of a file, as lower-case hex. */
	public static String getFileMD5String(File file) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				digest.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	public static String getFileMD5String(String fileName) throws IOException {
		return getFileMD5String(new File(fileName));
	}

	/** The digest of the file at path (as getFileMD5String). */
	public static String a(String path) throws IOException {
		return getFileMD5String(path);
	}

	/** The folder the digested files are named under: the app home. */
	public static String b() {
		return getAppHome();
	}

	/**
	 * Lets go of the native libraries (names) that loader loaded, so that a new start of the web
	 * app can load them again. The JVM frees a library together with the class loader that loaded
	 * it; the stopped web app drops that loader, and this asks for it to be collected now.
	 */
	public static void freeLibrary(ClassLoader loader, String[] names) {
		System.gc();
	}
}
