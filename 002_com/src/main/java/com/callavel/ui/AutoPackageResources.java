/*
 * Collects the JS and CSS dependencies of UI pages into the per-thread Depends graph, then copies
 * every referenced resource into one output directory per language and skin. processCssDepends
 * reads each CSS file's url(...) references and follows nested CSS. processJsDepends parses JS
 * files, or falls back to lists read from ".depends.xml" files. copyResources runs the CSS pass,
 * then for every language and skin pair copies model resources and then each graph key with its
 * dependencies through copy, copy2 and copyFile. A copied-path set shared by all pairs stops a
 * file from being written twice to the same output directory.
 */
package com.callavel.ui;

import com.callavel.common.SystemUtils;
import com.callavel.filesystem.FileSystemWrapper;
import com.callavel.min.depends.JsDepends;
import com.callavel.ui.min.MinConfig;
import com.callavel.ui.min.MinCssEngine;
import com.callavel.ui.min.MinEngine;
import com.callavel.ui.min.MinJsEngine;
import com.callavel.ui.resources.ResourceManagerWrapper;
import com.callavel.ui.util.NetUtils;
import com.callavel.ui.util.PageUtils;
import com.callavel.xbl.runtime.URLConvert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

public class AutoPackageResources {
	/**
	 * Suffixes that disqualify a path in isResource; endsWith is case-sensitive, so both cases are
	 * listed.
	 */
	private static final Set<String> EXINCLUDES = new HashSet<String>();
	static {
		EXINCLUDES.add(".j");
		EXINCLUDES.add(".J");
		EXINCLUDES.add(".w");
		EXINCLUDES.add(".W");
		EXINCLUDES.add(".A");
		EXINCLUDES.add(".a");
	}

	/**
	 * Returns false for an empty path or one ending in an EXINCLUDES suffix, so "/a/b.png" is a
	 * resource and "/a/b.w" is not.
	 */
	private static boolean isResource(String path) {
		if (SystemUtils.isEmptyString(path)) {
			return false;
		}
		for (String exclude : EXINCLUDES) {
			if (path.endsWith(exclude)) {
				return false;
			}
		}
		return true;
	}

	// 处理css中的依赖图片
	private static void processCssDepends() {
		// Scanning CSS adds new CSS entries to Depends, so the set is re-read after every pass;
		// the loop stops when a pass finds no path it has not processed.
		Set<String> processed = new HashSet<String>();
		while (true) {
			Set<String> cssSet = Depends.instance().getAllResources(".css");
			if (processed.size() == cssSet.size()) {
				break;
			}
			for (String cssPath : cssSet) {
				if (!processed.contains(cssPath)) {
					processed.add(cssPath);
					// Drops everything up to the first "!" so that the real resource path is
					// scanned.
					if (cssPath.contains("!")) {
						cssPath = cssPath.substring(cssPath.indexOf("!") + 1);
					}
					processCssDepends(cssPath);
				}
			}
		}
	}

	/**
	 * Reads the CSS as UTF-8 and collects every url(...) argument, with the model-prefixed CSS
	 * path passed along as the base. For example, "url(img/a.png)" captures "img/a.png". A missing
	 * stream or any exception yields an empty set.
	 */
	private static Set<String> getCssUrls(String cssPath) {
		Set<String> result = new HashSet<String>();
		InputStream in = null;
		try {
			in = ResourceManagerWrapper.instance().getContentAsStream(cssPath);
			if (in != null) {
				String cssContent = new String(NetUtils.inputStreamToByteArray(in), "UTF-8");
				return JsDepends.executeRegex(cssContent, "\\s*url\\s*\\(\\s*(\\S+)\\s*\\)", SystemUtils.addModelVar(cssPath));
			}
		} catch (Exception e) {
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	private static void processCssDepends(String cssPath) {
		processCssDepends(cssPath, new HashSet<String>());
	}

	/**
	 * The visited set keeps import cycles from recursing forever: if a.css pulls in b.css and
	 * b.css pulls in a.css, the second visit to a.css returns at once.
	 */
	private static void processCssDepends(String cssPath, Set<String> visited) {
		if (!visited.add(cssPath)) {
			return;
		}
		Set<String> result = getCssUrls(cssPath);
		for (String path : result) {
			// The query and the fragment are cut off so that "x.png?v=1#f" is recorded as "x.png".
			if (path.contains("?")) {
				path = path.substring(0, path.indexOf("?"));
			}
			if (path.contains("#")) {
				path = path.substring(0, path.indexOf("#"));
			}
			String realPath = SystemUtils.removeModelVar(path);
			Depends.instance().addDepend(cssPath, realPath);
			// Only CSS dependencies are scanned again; images and fonts are just recorded.
			if (realPath.endsWith(".css")) {
				processCssDepends(realPath, visited);
			}
		}
	}

	/**
	 * Maps a file name to its declared dependencies; it is filled on the first processJsDepends
	 * call and reused after that.
	 */
	private static Map<String, Set<String>> MIN_DEPENDS = null;

	/**
	 * Same fixed-point loop as the CSS pass. A JS file that is not yet a key in Depends is parsed.
	 * If parsing yields nothing, the declared dependencies from MIN_DEPENDS are used instead, when
	 * that map has an entry for the file.
	 */
	public static void processJsDepends() {
		loadMinDepends();
		Depends deps = Depends.instance();

		Set<String> processed = new HashSet<String>();
		while (true) {
			Set<String> jsSet = deps.getAllResources(".js");
			if (processed.size() == jsSet.size()) {
				break;
			}
			for (String jsPath : jsSet) {
				if (!processed.contains(jsPath)) {
					processed.add(jsPath);
					// A file that already has dependency entries is not parsed again.
					if (!deps.hasResources(jsPath)) {
						if (!parseJs(jsPath)) {
							if (MIN_DEPENDS.containsKey(jsPath)) {
								for (String dep : MIN_DEPENDS.get(jsPath)) {
									deps.addDepend(jsPath, dep);
								}
							}
						}
					}
				}
			}
		}
	}

	private static void loadMinDepends() {
		if (MIN_DEPENDS == null) {
			MIN_DEPENDS = new HashMap<String, Set<String>>();
			for (String path : CallavelConfig.getNewUIs()) {
				List<File> files = FileSystemWrapper.instance().getFiles(
						"/" + path, ".depends.xml", true);
				for (File file : files) {
					Document dom = PageUtils.readFile(file);
					for (Object obj : dom.getRootElement().elements("file")) {
						Element elem = (Element) obj;
						String name = elem.attributeValue("name");
						String depends = elem.attributeValue("depends");
						Set<String> deps = new HashSet<String>();
						String[] arr = depends.split(",");
						for (String a : arr) {
							a = a.trim();
							if (SystemUtils.isNotEmptyString(a)) {
								deps.add(a);
							}
						}
						MIN_DEPENDS.put(name, deps);
					}
				}
			}
		}
	}

	/**
	 * Returns true only when the file exists and has non-empty content; every URL that
	 * JsDepends.execute finds is then recorded as a dependency. A missing file, empty content or
	 * an exception returns false.
	 */
	private static boolean parseJs(String jsPath) {
		if (URLConvert.isExist(jsPath)) {
			InputStream in = null;
			try {
				in = ResourceManagerWrapper.instance().getContentAsStream(
						jsPath);
				String jsContent = new String(
						NetUtils.inputStreamToByteArray(in), "UTF-8");
				if (SystemUtils.isNotEmptyString(jsContent)) {
					Set<String> result = JsDepends.execute(jsContent, jsPath);
					for (String url : result) {
						Depends.instance().addDepend(jsPath, url);
					}
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return false;
	}

	public static void copyResources(String inputModelPath, String suffixOutputDir, String shellType, Set<String> pages,
			Set<String> languages, Set<String> skins, Set<String> plugins, boolean enableMinJs) {
		processCssDepends();
		// 复制页面中引用到的资源
		boolean first = true;
		Set<String> copyedPaths = new HashSet<String>();
		for (String language : languages) {
			for (String skin : skins) {
				String fullOutputPath = PackageWindowCompiler.getOutput(inputModelPath, suffixOutputDir, language, skin);

				// Gets a fresh set on each call, so it does not share the copyedPaths bookkeeping.
				PackageResources.copyResourcesInModel(pages, fullOutputPath, language, skin, new HashSet<String>(), plugins);
				// 拷贝所有js和css文件
				copyResourcesByDepends(fullOutputPath, language, skin, first, plugins, copyedPaths, enableMinJs);
				first = false;
			}
		}
	}

	/**
	 * Copies each graph root and then each of its dependencies; copyFile drops any path already
	 * copied to this output directory.
	 */
	private static void copyResourcesByDepends(String outputModelPath, String language, String skin, boolean first, Set<String> plugins,
			Set<String> copyedPaths, boolean enableMinJs) {
		Depends deps = Depends.instance();
		for (String resource : deps.getResources()) {
			copy(outputModelPath, resource, language, skin, first, plugins, copyedPaths, enableMinJs);
			for (String dep : deps.getDepends(resource)) {
				copy(outputModelPath, dep, language, skin, first, plugins, copyedPaths, enableMinJs);
			}
		}
	}

	/**
	 * Skips non-resources and paths not starting with "/". For JS or CSS, the engine gets the path
	 * without its extension, prefixed with "$model", so "/UI2/a/b.js" becomes "$model/UI2/a/b".
	 * The output file of every minification config in that tree is copied. The source file is also
	 * copied when enableMinJs is true; otherwise it is copied only when there is no config or the
	 * config's output file does not exist.
	 */
	private static void copy2(String outputModelPath, String path, String language, String skin, boolean first, Set<String> plugins,
			Set<String> copyedPath, boolean enableMinJs) {
		if (!isResource(path)) {
			return;
		}
		if (path.startsWith("/")) {
			if (path.endsWith(".js") || path.endsWith(".css")) {
				// 生成真正的压缩文件，并且返回压缩引擎信息
				MinEngine minEngine = null;
				if (path.endsWith(".js")) {
					minEngine = new MinJsEngine("$model" + path.substring(0, path.length() - ".js".length()));
				} else if (path.endsWith(".css")) {
					minEngine = new MinCssEngine("$model" + path.substring(0, path.length() - ".css".length()));
				}
				// 获得压缩配置
				MinConfig config = minEngine.getMinConfig();
				// 递归获得所有的压缩配置
				Set<MinConfig> configs = new HashSet<MinConfig>();
				queryAllConfig(config, configs);
				for (MinConfig c : configs) {
					copyFile(outputModelPath, SystemUtils.removeModelVar(c.outputUrl), language, skin, first, plugins, copyedPath);
				}
				if (enableMinJs) {
					copyFile(outputModelPath, path, language, skin, first, plugins, copyedPath);
				} else if (config == null || !URLConvert.isExist(SystemUtils.removeModelVar(config.outputUrl))) {
					// 如果配置项找不到对应的自动压缩输出文件，那么复制原文件
					copyFile(outputModelPath, path, language, skin, first, plugins, copyedPath);
				}
			} else {
				copyFile(outputModelPath, path, language, skin, first, plugins, copyedPath);
			}
		}
	}

	/**
	 * For "res!" entries, the prefix and the model variable are removed and the path is mapped to
	 * disk. A file goes straight to copy2, and a directory has all its files copied. Other entries
	 * lose everything up to the first "!".
	 */
	private static void copy(String outputModelPath, String resource, String language, String skin, boolean first, Set<String> plugins,
			Set<String> copyedPaths, boolean enableMinJs) {
		if (resource.startsWith("res!")) {
			String path = resource.substring("res!".length());
			path = SystemUtils.removeModelVar(path);
			String realDir = FileSystemWrapper.instance().getRealPath(path);
			File dir = new File(realDir);
			if (dir.exists()) {
				if (dir.isFile()) {
					copy2(outputModelPath, path, language, skin, first, plugins, copyedPaths, enableMinJs);
				} else {
					List<File> files = FileSystemWrapper.instance().getFiles(realDir, true, null, true);
					// The leading segments of each file's absolute path that belong to the
					// directory are skipped, and the rest is appended to path. For example,
					// the directory /r/UI2/x splits into 4 parts, so "/r/UI2/x/img/a.png" gives path +
					// "/img/a.png".
					int dirLength = dir.getAbsolutePath().replaceAll("\\\\", "/").split("/").length;
					String tmpPath;
					for (File file : files) {
						// Checks only the file's own name, so dot-files such as ".keep" are
						// skipped.
						if (file.getName().startsWith(".")) {
							continue;
						}
						tmpPath = path;
						int skip = dirLength;
						for (String p : file.getAbsolutePath().replaceAll("\\\\", "/").split("/")) {
							if (skip-- > 0) {
								continue;
							}
							tmpPath += "/" + p;
						}
						// The rebuilt path has the model variable removed again before copy2
						// checks it.
						copy2(outputModelPath, SystemUtils.removeModelVar(tmpPath), language, skin, first, plugins, copyedPaths, enableMinJs);
					}
				}
			}
		} else {
			if (resource.contains("!")) {
				resource = resource.substring(resource.indexOf("!") + 1);
			}
			copy2(outputModelPath, resource, language, skin, first, plugins, copyedPaths, enableMinJs);
		}
	}

	/**
	 * Adds the config and, depth first, all configs it depends on; a null config adds nothing.
	 */
	private static void queryAllConfig(MinConfig config, Set<MinConfig> configs) {
		if (config != null) {
			configs.add(config);
			for (MinConfig c : config.depends) {
				queryAllConfig(c, configs);
			}
		}
	}

	/**
	 * True only when the resource manager maps the path to an existing regular file; an empty
	 * path, a null mapping, a directory or a missing file gives false.
	 */
	private static boolean isInDir(String path) {
		if (SystemUtils.isNotEmptyString(path)) {
			String realPath = ResourceManagerWrapper.instance().getRealPath(path);
			if (realPath != null) {
				File file = new File(realPath);
				if (file.exists() && file.isFile()) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns without copying for an empty path, a key (output dir + path) already copied, or a
	 * path that does not exist. The key is recorded before the copy, so a failed copy is not
	 * retried. The source is the localized variant for the language and skin, but the target file
	 * keeps the original path's name. Cordova plugins are collected from the localized path. The
	 * parent directory is created even when no file is written.
	 */
	private static void copyFile(String outputModelPath, String path, String language, String skin, boolean first, Set<String> plugins,
			Set<String> copyedPath) {
		if (!SystemUtils.isEmptyString(path) && !copyedPath.contains(outputModelPath + path) && URLConvert.isExist(path)) {
			copyedPath.add(outputModelPath + path);
		} else {
			return;
		}
		String newPath = LanguageEngine.getLocalsResource2(path, language, skin);
		PackageResources.queryCordovaPlugins(newPath, plugins);
		InputStream from = null;
		OutputStream to = null;
		try {

			File file = new File(outputModelPath + NetUtils.prepareOutputURL(path));
			File dirPath = file.getParentFile();
			if (!dirPath.exists() && !dirPath.isDirectory()) {
				dirPath.mkdirs();
			}
			if (URLConvert.isExist(newPath)) {
				if (isInDir(newPath)) {
					from = ResourceManagerWrapper.instance().getContentAsStream(newPath);
					to = new FileOutputStream(file);
					NetUtils.copyStream(from, to);
				}
			}
		} catch (Exception e) {
			Logger.getLogger(AutoPackageResources.class).error("复制" + path + "出错！原因： " + e.getMessage() + "", e);
		} finally {
			if (from != null) {
				try {
					from.close();
				} catch (IOException e) {
				}
			}
			if (to != null) {
				try {
					to.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
