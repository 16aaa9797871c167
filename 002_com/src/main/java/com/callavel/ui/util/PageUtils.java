/*
 * Builds file-system paths and web URLs for a window's cached views, generated scripts and
 * intermediate ".release" files, all derived from the window file's URL. It also deletes old
 * cached files by name prefix and reads and writes XML and text files. Methods without the "2"
 * suffix keep every cached file of a folder in one ".cache" directory and always append a resource
 * version. The "2" methods add a per-activity subfolder, and their names change with
 * WindowCompiler2.isPackage() and SystemUtils.isDebug(). No state is held in the class itself;
 * every result is recomputed from those flags and from CallavelConfig on each call.
 */
package com.callavel.ui.util;

import com.callavel.common.SystemUtils;
import com.callavel.filesystem.FileSystemWrapper;
import com.callavel.ui.CallavelConfig;
import com.callavel.ui.WindowCompiler2;
import com.callavel.ui.exception.UIException;
import com.callavel.ui.serializer.NoTrimScriptWriter;
import com.callavel.xbl.runtime.XBLException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.List;

import javax.xml.transform.TransformerFactoryConfigurationError;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class PageUtils {
	public static final String WINDOW_EXT = ".w";
	public static final String VIEW_EXT = ".view";
	public static final String CACHE_EXT = ".cache";
	public static final String MIDDLE_EXT = ".release";
	public static final String XFORMS_EXT = ".form";
	public static final String TMP_EXT = ".cache.tmp";
	public static final String WINDOW_FILE_URL = "system.windowFileURL";
	public static final String SEPERATOR = "_";

	/**
	 * Returns a path without an extension: for "/UI/test/page/test.w" with name "n" and key "k" it
	 * ends in "page/.cache/test.w.view_n_k_" followed by the resource version. If the real path is
	 * empty it throws CALLAVEL000032.
	 */
	public static String getCacheFile(String windowFileURL, String name, String key) {
		String windowFilePath = FileSystemWrapper.instance().getRealPath(windowFileURL);
		if (SystemUtils.isEmptyString(windowFilePath)) {
			throw UIException.create("CALLAVEL000032", windowFileURL);
		}
		if (new File(windowFilePath).exists()) {
			windowFilePath = windowFilePath.replaceAll("\\\\", "/");
		} else {
			windowFilePath = FileSystemWrapper.instance().getRealPath(getMiddleURL(windowFileURL));
			windowFilePath = windowFilePath.replaceAll("\\\\", "/");
			windowFilePath = windowFilePath.substring(0, windowFilePath.lastIndexOf("/"));
		}
		// The backslash swap above is what lets lastIndexOf("/") find the last segment on
		// Windows-style paths.
		String windowFilePathWithoutFile = windowFilePath.substring(0, windowFilePath.lastIndexOf("/"));
		String viewFileName = getViewNamePrefix(windowFileURL, name);
		StringBuilder b = new StringBuilder();
		b.append(windowFilePathWithoutFile).
			append("/").
			append(CACHE_EXT).
			append("/").
			append(viewFileName).
			append(SEPERATOR).
			append(key).
			append(SEPERATOR).
			append(CallavelConfig.getApplicationResourceVersion(windowFileURL));
		return b.toString();
	}

	/**
	 * Takes the cache file's folder and puts activityIdName in place of its last segment, giving
	 * ".../page/.cache/" plus activityIdName.
	 */
	public static String getCacheJSFile(String activityIdName, String windowFileURL, String name, String key) {
		String f = getCacheFile(windowFileURL, name, key);
		f = f.replaceAll("\\\\", "/");
		f = f.substring(0, f.lastIndexOf("/"));
		return f + "/" + activityIdName;
	}

	/**
	 * Drops the folders and the last extension, so "/UI/test/page/test.w" gives "test". A file
	 * name with no dot makes substring(0, -1) throw StringIndexOutOfBoundsException.
	 */
	private static String getActivityName(String windowFileURL) {
		String windowFile = windowFileURL.substring(windowFileURL.lastIndexOf("/") + 1);
		return windowFile.substring(0, windowFile.lastIndexOf("."));
	}
	
	/**
	 * Gives "test_n_k_" plus the version plus ".js" for "/UI/test/page/test.w". clearCache removes
	 * these files by matching the "test_n" start and the ".js" end. This uses
	 * getApplicationResourceVersion, while getCacheURL uses getApplicationResourceVersion2.
	 */
	public static String getCacheJSFileName(String windowFileURL, String name, String key) {
		return getActivityName(windowFileURL) + SEPERATOR
				+ name + SEPERATOR
				+ key + SEPERATOR
				+ CallavelConfig.getApplicationResourceVersion(windowFileURL) 
				+ ".js";
	}

	/**
	 * Keeps the cache URL up to and including its last "/" and appends activityIdName, so the
	 * result sits in "/UI/test/page/.cache/".
	 */
	public static String getCacheJSURL(String activityIdName, String windowFileURL, String name, String key) {
		String cacheURL = getCacheURL(windowFileURL, name, key);
		return cacheURL.substring(0, cacheURL.lastIndexOf("/") + 1) + activityIdName;
	}
	/**
	 * Unlike getCacheFile, this does not check whether the window file exists. It always gives
	 * "<window folder>/.release/test.w.form".
	 */
	public static String getMiddleFile(String windowFileURL) {
		String windowFilePath = FileSystemWrapper.instance().getRealPath(windowFileURL);
		if (SystemUtils.isEmptyString(windowFilePath)) {
			throw UIException.create("CALLAVEL000032", windowFileURL);
		}
		windowFilePath = windowFilePath.replaceAll("\\\\", "/");
		String windowFilePathWithoutFile = windowFilePath.substring(0, windowFilePath.lastIndexOf("/"));
		String middleFileName = getMiddleFileName(windowFileURL);
		StringBuilder b = new StringBuilder();
		b.append(windowFilePathWithoutFile).
			append("/").
			append(MIDDLE_EXT).
			append("/").
			append(middleFileName);
		return b.toString();

	}

	/**
	 * Web-path form of getCacheFile, built from the URL and not the real path:
	 * "/UI/test/page/.cache/test.w.view_n_k_" followed by getApplicationResourceVersion2.
	 */
	public static String getCacheURL(String windowFileURL, String name, String key) {
		String cacheDir = getCacheDir(windowFileURL);
		String viewFileName = getViewNamePrefix(windowFileURL, name);
		StringBuilder b = new StringBuilder();
		b.append(cacheDir).
			append("/").
			append(viewFileName).
			append(SEPERATOR).
			append(key).
			append(SEPERATOR).
			append(CallavelConfig.getApplicationResourceVersion2(windowFileURL));
		return b.toString();
	}

	/**
	 * Gives "/UI/test/page/.release/test.w.form". getCacheFile and getCachePath2 resolve this URL
	 * when the window file itself is missing.
	 */
	public static String getMiddleURL(String windowFileURL) {
		String middleDir = getMiddleDir(windowFileURL);
		String middleFileName = getMiddleFileName(windowFileURL);
		StringBuilder b = new StringBuilder();
		b.append(middleDir).
			append("/").
			append(middleFileName);
		return b.toString();
	}
	
	/**
	 * "/UI/test/page/test.w" becomes "/UI/test/page/.cache". A URL with no "/" makes substring
	 * throw.
	 */
	private static String getCacheDir(String windowFileURL) {
		StringBuilder b = new StringBuilder();
		b.append(windowFileURL.substring(0, windowFileURL.lastIndexOf("/"))).
			append("/").
			append(CACHE_EXT);
		return b.toString();
	}
	
	private static String getMiddleDir(String windowFileURL) {
		StringBuilder b = new StringBuilder();
		b.append(windowFileURL.substring(0, windowFileURL.lastIndexOf("/"))).
			append("/").
			append(MIDDLE_EXT);
		return b.toString();
	}

	/**
	 * Each directory that FileSystemWrapper lists for the cache URL is cleaned twice. The first
	 * pass removes view files starting "test.w.view_<name>", whatever their key or version. The
	 * second removes ".js" files starting "test_<name>", which are the names made by
	 * getCacheJSFileName.
	 */
	public static void clearCache(String windowFileURL, String name) {
		String dirURL = getCacheDir(windowFileURL);
		String prefix = getViewNamePrefix(windowFileURL, name);
		String activityIdName = getActivityName(windowFileURL);
		List<File> files = FileSystemWrapper.instance().getPaths(dirURL);
		for (File file : files) {
			String  cacheDir = file.getAbsolutePath();
			clearFile(cacheDir, prefix, null);
			clearFile(cacheDir, activityIdName + SEPERATOR
					+ name, ".js");
		}
	}

	/**
	 * For "/UI/test/page/test.w" and name "n" this gives "test.w.view_n". The cache file names
	 * built above begin with this prefix.
	 */
	private static String getViewNamePrefix(String windowFileURL,String name) {
		String windowFile = windowFileURL.substring(windowFileURL.lastIndexOf("/") + 1);
		StringBuilder b = new StringBuilder();
		b.append(windowFile).
				append(VIEW_EXT).
				append(SEPERATOR).
				append(name);
		return b.toString();
	}

	/**
	 * Removes every file whose name starts with "test.w.form" in each directory listed for the
	 * ".release" URL.
	 */
	public static void clearMiddleFile(String windowFileURL, String name) {
		String dirURL = getMiddleDir(windowFileURL);
		String prefix = getMiddleFileName(windowFileURL);
		List<File> files = FileSystemWrapper.instance().getPaths(dirURL);
		for (File file : files) {
			clearFile(file.getAbsolutePath(), prefix, null);
		}
	}
	
	private static String getMiddleFileName(String windowFileURL) {
		String windowFile = windowFileURL.substring(windowFileURL.lastIndexOf("/") + 1);
		StringBuilder b = new StringBuilder();
		b.append(windowFile).
				append(XFORMS_EXT);
		return b.toString();
	}
	
	/**
	 * A null prefix or suffix becomes "", which matches every name. Only regular files directly
	 * inside dirPath are deleted; subfolders and their contents are kept. A missing directory or
	 * one that is not a directory is skipped without error.
	 */
	private static void clearFile(String dirPath, String prefix, String suffix) {
		if (prefix == null)prefix = "";
		if (suffix == null)suffix = "";
		File dirFile = new File(dirPath);
		if (dirFile.exists() && dirFile.isDirectory()) {
			File[] all = dirFile.listFiles();
			for (File f : all) {
				if (f.isFile() && f.getName().startsWith(prefix) && f.getName().endsWith(suffix)) {
					f.delete();
				}
			}
		}
	}

	/**
	 * The location is made canonical, and any missing parent folders are created before the stream
	 * opens. Pretty or compact dom4j output is chosen by prettyPrint. Missing-file, I/O and
	 * transformer-configuration failures are all rethrown as CALLAVEL000033 with the location.
	 */
	public static void writeFile(Document doc, String fileLocation, boolean prettyPrint) {
		FileOutputStream fos = null;
		XMLWriter writer = null;
		try {
			File file = new File(fileLocation).getCanonicalFile();
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			OutputFormat fmt = null;
			if (prettyPrint) {
				fmt = OutputFormat.createPrettyPrint();
			} else {
				fmt = OutputFormat.createCompactFormat();
			}
			fos = new FileOutputStream(file);
			writer = new NoTrimScriptWriter(fos, fmt);
			writer.write(doc);
			writer.flush();
		} catch (FileNotFoundException e) {
			throw UIException.create(e, "CALLAVEL000033", fileLocation);
		} catch (IOException e) {
			throw UIException.create(e, "CALLAVEL000033", fileLocation);
		} catch (TransformerFactoryConfigurationError e) {
			throw UIException.create(e, "CALLAVEL000033", fileLocation);
		} finally {
			// The writer is closed before the stream beneath it, and errors while closing are
			// ignored so they cannot hide an earlier exception.
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e) {
				}
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
				}
		}
	}

	/**
	 * Writes as UTF-8. Failures throw CALLAVEL000033, so true is the only value ever returned.
	 */
	public static boolean writeFile(String content, String fileLocation) {
		FileOutputStream fos = null;
		OutputStreamWriter writer = null;
		try {
			File file = new File(fileLocation).getCanonicalFile();
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();
			// The canonical File above is only used to create the parent folders; the stream
			// itself opens the location exactly as given.
			fos = new FileOutputStream(fileLocation);
			writer = new OutputStreamWriter(fos, "UTF-8");
			writer.write(content);
			writer.flush();
		} catch (IOException e) {
			throw UIException.create(e, "CALLAVEL000033", fileLocation);
		} finally {
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e) {
				}
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
				}
		}
		return true;
	}

	public static void main(String[] args) throws IOException {
		URL url = new URL("file:/E:/dev/workspace/deploy/v5.0.0.1343_20100220085218/runtime/UIServer/WEB-INF/resources/UI/test/page/test.w.view");
		new File(url.getFile()).getCanonicalFile().createNewFile();
	}
	
	public static String setData(String data) {
	      return NetUtils.setData(data);
	}
	
	/**
	 * Parses the file with a new SAXReader on each call. A parse failure is wrapped in a plain
	 * RuntimeException, so callers get either a Document or an exception.
	 */
	public static Document readFile(File file) {
		Document doc = null;
		try {
			SAXReader reader = new SAXReader();
			doc = reader.read(file);

		} catch (DocumentException e) {
			throw new RuntimeException(e);
		}
		return doc;
	}

	/**
	 * Each line gets "\n", so CRLF line ends come back as LF and a final newline is added even if
	 * the file had none. Any failure, even a missing file, is thrown as CALLAVEL000027 without the
	 * original cause.
	 */
	public static String readFileToString(File windowName) {
		FileInputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		// Each reader is closed separately in the finally block, so a failure while opening one of
		// them still closes the ones already opened.
		StringBuffer win = new StringBuffer();
		try {
			is = new FileInputStream(windowName);
			isr = new InputStreamReader(is, "UTF-8");
			br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				win.append(line + "\n");
			}
		} catch (Exception e) {
			throw XBLException.create("CALLAVEL000027", windowName);
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {
				}
			if (isr != null)
				try {
					isr.close();
				} catch (IOException e) {
				}
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
		}
		return win.toString();
	}

	/**
	 * Appends ".cache.tmp" to the ".html" path, giving for example "<cache
	 * folder>/test.w.view_n_d_e_v.html.cache.tmp".
	 */
	public static String getCacheTmpFilePath(String windowFileURL, String dsc, String name, String extra) {
		return getCacheFilePath2(windowFileURL, dsc, name, extra) + TMP_EXT;
	}

	/**
	 * Outside package mode this gives "<window
	 * folder>/.cache/test/test.w.view_<name>_<dsc>_<extra>_<version>.html". In package mode it
	 * gives "<output folder>/test.w.html".
	 */
	public static String getCacheFilePath2(String windowFileURL, String dsc, String name, String extra) {
		String cachePath2 = getCachePath2(windowFileURL);
		String cacheFileName2 = getCacheFileName2(windowFileURL, dsc, name, extra);
		return cachePath2 + "/" + cacheFileName2 + ".html";
	}

	public static String getCacheJsFilePath2(String windowFileURL, String dsc, String name, String extra) {
		String cachePath2 = getCachePath2(windowFileURL);
		String cacheFileName2 = getCacheFileName2(windowFileURL, dsc, name, extra);
		return cachePath2 + "/" + cacheFileName2 + ".js";
	}

	/**
	 * In package mode the path comes from the compile output plus the prepared URL, cut at the
	 * last "/". That branch does no empty check and no backslash swap.
	 */
	public static String getCachePath2(String windowFileURL) {
		String windowFilePath;
		if (WindowCompiler2.isPackage()) {
			windowFilePath = WindowCompiler2.getWindowCompileOutput() + NetUtils.prepareOutputURL(windowFileURL);
			return windowFilePath.substring(0, windowFilePath.lastIndexOf("/"));
		}
		windowFilePath = FileSystemWrapper.instance().getRealPath(windowFileURL);
		if (SystemUtils.isEmptyString(windowFilePath)) {
			throw UIException.create("CALLAVEL000032", windowFileURL);
		}
		// Same fallback as in getCacheFile: if the window is missing, its ".release" path is
		// trimmed so that both branches end in the window's folder.
		if (new File(windowFilePath).exists()) {
			windowFilePath = windowFilePath.replaceAll("\\\\", "/");
		} else {
			windowFilePath = FileSystemWrapper.instance().getRealPath(getMiddleURL(windowFileURL));
			windowFilePath = windowFilePath.replaceAll("\\\\", "/");
			windowFilePath = windowFilePath.substring(0, windowFilePath.lastIndexOf("/"));
		}
		String windowFilePathWithoutFile = windowFilePath.substring(0, windowFilePath.lastIndexOf("/"));
		String activityIdName = getActivityName(windowFileURL);
		StringBuilder b = new StringBuilder();
		// Unlike getCacheFile, this adds the activity name as a subfolder, for example
		// "D:/app/UI/test/page/.cache/test".
		b.append(windowFilePathWithoutFile).append("/").append(CACHE_EXT).append("/").append(activityIdName);
		return b.toString();
	}

	/**
	 * Fills in getApplicationResourceVersion2 as the version for the five-argument form below.
	 */
	private static String getCacheFileName2(String windowFileURL, String dsc, String name, String extra) {
		return getCacheFileName2(windowFileURL, dsc, name, CallavelConfig.getApplicationResourceVersion2(windowFileURL), extra);
	}
	
	public static String getCacheFileURL2(String windowFileURL, String dsc, String name, String version, String extra) {
		String cacheURL2 = getCacheURL2(windowFileURL);
		String cacheFileName2 = getCacheFileName2(windowFileURL, dsc, name, version, extra);
		return cacheURL2 + "/" + cacheFileName2 + ".html";
	}

	/**
	 * Note the order: the prefix holds name before dsc, although the arguments are given as dsc
	 * then name. In debug mode the name ends in a bare "_" with no version, so for example
	 * "test.w.view_n_d_e_" is reused on every build.
	 */
	private static String getCacheFileName2(String windowFileURL, String dsc, String name, String version, String extra) {
		if (WindowCompiler2.isPackage()) {
			return windowFileURL.substring(windowFileURL.lastIndexOf("/") + 1);
		} else {
			String viewNamePrefix2 = getViewNamePrefix2(windowFileURL, dsc, name, extra);
			if (SystemUtils.isDebug()) {
				return viewNamePrefix2 + SEPERATOR;
			} else {
				return viewNamePrefix2 + SEPERATOR + version;
			}
		}
	}
	
	public static String getCacheJSFileURL2(String windowFileURL, String dsc, String name, String extra) {
		String cacheURL2 = getCacheURL2(windowFileURL);
		String cacheFileName2 = getCacheFileName2(windowFileURL, dsc, name, extra);
		return cacheURL2 + "/" + cacheFileName2 + ".js";
	}
	
	/**
	 * Outside package mode the file is "main_<name>_<dsc>_<extra>_<version>.html", or the same
	 * without "_<version>" in debug mode. In package mode it is the window file name with no
	 * extension added.
	 */
	public static String getCacheMainFilePath2(String windowFileURL, String dsc, String name, String extra) {
		String cachePath2 = getCachePath2(windowFileURL);
		String cacheMainFileName2 = getCacheMainFileName2(windowFileURL, dsc, name, CallavelConfig.getApplicationResourceVersion2(windowFileURL), extra);
		if (WindowCompiler2.isPackage()) {
			return cachePath2 + "/" + cacheMainFileName2;
		} else {
			return cachePath2 + "/" + cacheMainFileName2 + ".html";
		}
	}

	/**
	 * Same naming as getCacheMainFilePath2, but under the URL from getCacheURL2 and with a version
	 * supplied by the caller.
	 */
	public static String getCacheMainFileURL2(String windowFileURL, String dsc, String name, String version, String extra) {
		String cacheURL2 = getCacheURL2(windowFileURL);
		String cacheMainFileName2 = getCacheMainFileName2(windowFileURL, dsc, name, version, extra);
		if (WindowCompiler2.isPackage()) {
			return cacheURL2 + "/" + cacheMainFileName2;
		} else {
			return cacheURL2 + "/" + cacheMainFileName2 + ".html";
		}
	}

	private static String getCacheMainFileName2(String windowFileURL, String dsc, String name, String version, String extra) {
		if (WindowCompiler2.isPackage()) {
			return windowFileURL.substring(windowFileURL.lastIndexOf("/") + 1);
		} else {
			String cacheMainFileName2Prefix = getCacheMainFileName2Prefix(dsc, name, extra);
			if (SystemUtils.isDebug()) {
				return cacheMainFileName2Prefix;
			} else {
				return cacheMainFileName2Prefix + SEPERATOR + version;
			}
		}
	}

	/**
	 * A null argument is turned into the text "null" by string concatenation. For example, dsc
	 * "d", name "n" and extra null give "main_n_d_null".
	 */
	private static String getCacheMainFileName2Prefix(String dsc, String name,String extra) {
		return "main" + SEPERATOR + name + SEPERATOR + dsc  + SEPERATOR + extra;
	}

	/**
	 * Unlike the main file path, ".js" is appended in package mode as well, which gives "<url
	 * folder>/test.w.js".
	 */
	public static String getCacheMainJsFileURL2(String windowFileURL, String dsc, String name, String extra) {
		String cacheURL2 = getCacheURL2(windowFileURL);
		String cacheMainFileName2 = getCacheMainFileName2(windowFileURL, dsc, name, CallavelConfig.getApplicationResourceVersion2(windowFileURL), extra);
		return cacheURL2 + "/" + cacheMainFileName2 + ".js";
	}

	/**
	 * In package mode, cached files sit next to the window URL. Otherwise they sit in
	 * "/UI/test/page/.cache/test".
	 */
	private static String getCacheURL2(String windowFileURL) {
		if (WindowCompiler2.isPackage()) {
			return windowFileURL.substring(0, windowFileURL.lastIndexOf("/"));
		} else {
			String activityIdName = getActivityName(windowFileURL);
			StringBuilder b = new StringBuilder();
			b.append(windowFileURL.substring(0, windowFileURL.lastIndexOf("/"))).
				append("/").
				append(CACHE_EXT).
				append("/").
				append(activityIdName);
			return b.toString();
		}
	}

	/**
	 * Unlike getCachePath2, this uses no fallback for a missing window file, and its empty check
	 * covers both modes. The result is "<window folder>/.release/test".
	 */
	private static String getMiddlePath2(String windowFileURL) {
		String windowFilePath = null;
		if (WindowCompiler2.isPackage()) {
			windowFilePath = WindowCompiler2.getWindowCompileOutput() + NetUtils.prepareOutputURL(windowFileURL);
		} else {
			windowFilePath = FileSystemWrapper.instance().getRealPath(windowFileURL);
		}
		if (SystemUtils.isEmptyString(windowFilePath)) {
			throw UIException.create("CALLAVEL000032", windowFileURL);
		}
		windowFilePath = windowFilePath.replaceAll("\\\\", "/");
		String windowFilePathWithoutFile = windowFilePath.substring(0, windowFilePath.lastIndexOf("/"));
		String activityIdName = getActivityName(windowFileURL);
		StringBuilder b = new StringBuilder();
		b.append(windowFilePathWithoutFile).
			append("/").
			append(PageUtils.MIDDLE_EXT).
			append("/").
			append(activityIdName);
		return b.toString();
	}

	/**
	 * Gives "<window folder>/.release/test/test.w.form.xml"; the ".js" variant below differs only
	 * in its extension.
	 */
	public static String getMiddleFilePath2(String windowFileURL) {
		String middlePath2 = getMiddlePath2(windowFileURL);
		String middleFileName2 = getMiddleFileName2(windowFileURL);
		return middlePath2 + "/" + middleFileName2 + ".xml";
	}

	public static String getMiddleJsFilePath2(String windowFileURL) {
		String middlePath2 = getMiddlePath2(windowFileURL);
		String middleFileName2 = getMiddleFileName2(windowFileURL);
		return middlePath2 + "/" + middleFileName2 + ".js";
	}

	private static String getMiddleFileName2(String windowFileURL) {
		String windowFile = windowFileURL.substring(windowFileURL.lastIndexOf("/") + 1);
		StringBuilder b = new StringBuilder();
		b.append(windowFile).
				append(XFORMS_EXT);
		return b.toString();
	}
	
	private static String getMiddleURL2(String windowFileURL) {
		String activityIdName = getActivityName(windowFileURL);
		StringBuilder b = new StringBuilder();
		b.append(windowFileURL.substring(0, windowFileURL.lastIndexOf("/"))).
			append("/").
			append(MIDDLE_EXT).
			append("/").
			append(activityIdName);
		return b.toString();
	}

	/**
	 * Nothing is deleted in package or debug mode. Otherwise, files starting "test.w.form" are
	 * removed from each directory listed for "/UI/test/page/.release/test".
	 */
	public static void clearMiddle2(String windowFileURL) {
		if (WindowCompiler2.isPackage() || SystemUtils.isDebug()) {
			return;
		}
		String dirURL = getMiddleURL2(windowFileURL);
		String prefix = getMiddleFileName2(windowFileURL);
		List<File> files = FileSystemWrapper.instance().getPaths(dirURL);
		for (File file : files) {
			clearFile(file.getAbsolutePath(), prefix, null);
		}
	}

	/**
	 * Both prefixes leave out the version. This way "test.w.view_n_d_e" matches the debug name
	 * ending in "_" as well as every versioned name, and "main_n_d_e" does the same for the main
	 * files. Like clearMiddle2, it does nothing in package or debug mode.
	 */
	public static void clearCache2(String windowFileURL, String dsc, String name, String extra) {
		if (WindowCompiler2.isPackage() || SystemUtils.isDebug()) {
			return;
		}
		String dirURL = getCacheURL2(windowFileURL);
		String prefix = getViewNamePrefix2(windowFileURL, dsc, name, extra);
		List<File> files = FileSystemWrapper.instance().getPaths(dirURL);
		String mainFilePrefix = getCacheMainFileName2Prefix(dsc, name, extra);
		for (File file : files) {
			String  cacheDir = file.getAbsolutePath();
			clearFile(cacheDir, prefix, null);
			clearFile(cacheDir, mainFilePrefix, null);
		}
	}

	private static String getViewNamePrefix2(String windowFileURL, String dsc, String name, String extra) {
		String windowFile = windowFileURL.substring(windowFileURL.lastIndexOf("/") + 1);
		StringBuilder b = new StringBuilder();
		b.append(windowFile).
				append(VIEW_EXT).
				append(SEPERATOR).
				append(name).
				append(SEPERATOR).
				append(dsc).
				append(SEPERATOR).
				append(extra);
		return b.toString();
	}
	
}
