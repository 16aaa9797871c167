/*
 * Batch-compiles .w window files from the command line or from a caller that collects the failed
 * files. compile checks and splits the arguments, points the app home and resource layer at the
 * given root with init, then runs execute. execute expands files and directories into virtual
 * window paths, skips any path covered by a .nocompile marker, and compiles each remaining window
 * once per skin, language and device combination. ModelParser caching is switched on for the whole
 * run and cleared in a finally block. After that, compile prints totals and copies the failed
 * entries into the caller's list.
 */
package com.callavel.ui;

import com.callavel.common.MessageUtils;
import com.callavel.common.SystemUtils;
import com.callavel.design.model.ModelParser;
import com.callavel.filesystem.FileSystemWrapper;
import com.callavel.ui.min.MinEngine;
import com.callavel.ui.resources.ResourceManagerWrapper;
import com.callavel.ui.util.LogFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class StudioWindowCompiler {
	/**
	 * The logger
	 */
	public static Logger logger = Logger.getLogger(StudioWindowCompiler.class);

	/**
	 * Splits a comma list and drops empty pieces, so "zh_CN,,en" gives {zh_CN, en}; an empty or
	 * null argument falls back to the single default.
	 */
	private static Set<String> getLanguages(String languageString) {
		Set<String> result = new HashSet<String>();
		if (SystemUtils.isNotEmptyString(languageString)) {
			String[] temp = languageString.split(",");
			for (String lang : temp) {
				if (SystemUtils.isNotEmptyString(lang)) {
					result.add(lang);
				}
			}
		}
		if (result.isEmpty()) {// 如果没有传递正确的语言参数，则使用默认的zh_CN作为语言进行编译运行
			result.add("zh_CN");
		}
		return result;
	}

	/**
	 * Same parsing as getLanguages; the fallback is one empty-string entry, so the skin loop in
	 * execute still runs exactly once.
	 */
	private static Set<String> getSkins(String skinString) {
		Set<String> result = new HashSet<String>();
		if (SystemUtils.isNotEmptyString(skinString)) {
			String[] temp = skinString.split(",");
			for (String skin : temp) {
				if (SystemUtils.isNotEmptyString(skin)) {
					result.add(skin);
				}
			}
		}
		if (result.isEmpty()) {// 如果没有传递正确的皮肤参数，则使用默认皮肤也就是空字符串作为皮肤进行编译运行
			result.add("");
		}
		return result;
	}

	/**
	 * Same parsing as getLanguages, with the single fallback device "m".
	 */
	private static Set<String> getDevices(String deviceString) {
		Set<String> result = new HashSet<String>();
		if (SystemUtils.isNotEmptyString(deviceString)) {
			String[] temp = deviceString.split(",");
			for (String device : temp) {
				if (SystemUtils.isNotEmptyString(device)) {
					result.add(device);
				}
			}
		}
		if (result.isEmpty()) {// 如果没有传递正确的device参数，则使用默认device也就是m作为编译运行的参数
			result.add("m");
		}
		return result;
	}

	/**
	 * 主方法
	 * 
	 * @param args
	 *            参数为： arg[0]=forceCompileAll;
	 *            arg[1]=language;arg[2]=skin;arg[3]=device;
	 *            arg[4]=UIServer的ContextPath;arg[5]=UIServer的地址;arg[6~n]=相对路径或者*.w的路径
	 * @param failed
	 *            失败的*.w列表
	 */
	@SuppressWarnings("unchecked")
	public static void compile(String[] args, List<String> failed) {
		// Caching is switched on before any parsing and always cleared in the finally below, even
		// on the early return for bad arguments.
		ModelParser.setCacheFlag(true);
		try {
			// The literal text "null" in any position (any case) is turned into a real null, so
			// callers can leave an argument empty while keeping later positions.
			for (int i = 0; i < args.length; i++) {
				if ("null".equalsIgnoreCase(args[i])) {
					args[i] = null;
				}
			}
			System.out.println(args);
			List<String> windowPaths = new ArrayList<String>();
			String rootPath = null;
			// At least six arguments are needed, and positions 4 and 5 must be non-null; otherwise
			// an error is printed and nothing is compiled.
			if (args.length < 6 || args[5] == null || args[4] == null) {
				System.err.println("\u53c2\u6570\u683c\u5f0f\u4e0d\u5bf9\uff01\u7b2c\u516d\u4e2a\u53c2\u6570\u5fc5\u987b\u662fUIServer\u7684\u5730\u5740\uff0c\u7b2c\u4e94\u4e2a\u53c2\u6570\u5fc5\u987b\u662fUIServer\u7684ContextPath\uff01");
				return;
			}
			rootPath = args[5];
			String home = args[4];
			// Everything from position 6 onward is a window file or directory; with no such
			// argument, nothing is compiled and all counts print as zero.
			for (int i = 6; i < args.length; i++) {
				windowPaths.add(args[i]);
			}
			// Only the text "false" (any case) turns full compilation off; null, "no" or "0" all
			// leave it on.
			boolean forceCompileAll = (args[0] == null || !"false".equalsIgnoreCase(args[0]));// 只有当参数为false时才不强制完整编译，否则都是完整编译
			Set<String> languages = getLanguages(args[1]);
			Set<String> skins = getSkins(args[2]);
			Set<String> devices = getDevices(args[3]);
			// 设置AppHome
			SystemUtils.setAppHome(rootPath + "/WEB-INF");
			// 初始化server
			init(rootPath);
			// init must run first, because execute consults CallavelConfig and the resource layer
			// that init sets up.
			Map<String, Object> result = execute(windowPaths, home, languages, skins, devices, forceCompileAll);
			System.out.println("");
			System.out.println("=============\u7f16\u8bd1\u7ed3\u679c=================");
			// The casts rely on execute always filling these three keys with string lists.
			List<String> total = (List<String>) result.get("total");
			System.out.println("[\u7f16\u8bd1\u603b\u6570]: " + total.size());
			List<String> success = (List<String>) result.get("success");
			System.out.println("[\u7f16\u8bd1\u6210\u529f\u7684\u4e2a\u6570]: " + success.size());
			List<String> fail = (List<String>) result.get("fail");
			System.out.println("[\u7f16\u8bd1\u5931\u8d25\u7684\u4e2a\u6570]: " + fail.size());
			if (!fail.isEmpty()) {
				System.out.println("[\u7f16\u8bd1\u5931\u8d25\u7684\u6587\u4ef6]: ");
				for (String w : fail) {
					failed.add(w);
					System.out.println(w);
				}
			}
		} finally {
			ModelParser.clearCache();
		}
	}

	/**
	 * 主方法
	 * 
	 * @param args
	 *            参数为： arg[0]=forceCompileAll;
	 *            arg[1]=language;arg[2]=skin;arg[3]=device;
	 *            arg[4]=UIServer的ContextPath;arg[5]=UIServer的地址;arg[6~n]=相对路径或者*.w的路径
	 */
	public static void main(String[] args) {
		// Failures are collected into a list that is then dropped; only the printed report
		// remains.
		compile(args, new ArrayList<String>());
	}

	/**
	 * 删除文件夹
	 * 
	 * @param sPath
	 *            文件夹路径
	 * @return 是否删除成功
	 */
	private static boolean deleteDirectory(String sPath) {
		// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);

		// A missing path or a plain file yields false without deleting anything.
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}

		boolean flag = true;

		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		// Children are removed first because a directory can only be deleted once it is empty; the
		// first child that cannot be removed stops the walk and makes the result false.
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
			// 删除子目录
			else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}

		if (!flag)
			return false;

		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 删除单个文件
	 * 
	 * @param sPath
	 *            被删除文件的文件名
	 * @return 单个文件删除成功返回true，否则返回false
	 */
	private static boolean deleteFile(String sPath) {
		// Reports true whenever the path named an existing file, whatever delete returns.
		boolean flag = false;
		File file = new File(sPath);
		// 路径为文件且不为空则进行删除
		if (file.isFile() && file.exists()) {
			file.delete();
			flag = true;
		}
		return flag;
	}

	/**
	 * 初始化并启动server
	 */
	private static void init(String path) {
		// Logging is set up first so that the steps after it can log.
		LogFactory.initLogger(SystemUtils.getHome(new File(path + "/WEB-INF/callavel.xml")), path + "/WEB-INF/callavel.log.properties");
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("oxf.resources.factory", "com.callavel.ui.resources.PriorityResourceManagerFactory");
		props.put("oxf.resources.filesystem.sandbox-directory", path + "/WEB-INF/resources");
		// The resource sandbox and the FileSystemWrapper base are both WEB-INF/resources, so
		// virtual paths resolve to the same folder in both layers.
		System.setProperty(FileSystemWrapper.BASE_PROPERTY, path + "/WEB-INF/resources"); // the file system takes the same folder
		// The filesystem factory is listed at priority 1 and the class-loader factory at priority
		// 2.
		props.put("oxf.resources.priority.1", "com.callavel.ui.resources.FilesystemResourceManagerFactory");
		props.put("oxf.resources.priority.2", "com.callavel.ui.resources.ClassLoaderResourceManagerFactory");
		ResourceManagerWrapper.init(props);
		// UIProperties reads /config/properties.xml through the resource manager, so it must come
		// after ResourceManagerWrapper.init.
		UIProperties.init();

		// 读取配置文件
		CallavelConfig.init(path + "/WEB-INF/callavel.xml");
		ResourceServer.init();// 在属性读完以后在进行参数初始化
		// 加载本地库
		loadNativeLib(path);
		MinEngine.clearConfigs();
	}

	private static void loadNativeLib(String contextPath) {
		String jniPath = null;
		// Avoids a doubled separator; "C:\app\" becomes "C:/app/WEB-INF/lib". The library name
		// depends on the license, so CallavelConfig must already be initialized.
		if (contextPath.endsWith("/") || contextPath.endsWith("\\")) {
			jniPath = contextPath + "WEB-INF/lib";
		} else {
			jniPath = contextPath + "/WEB-INF/lib";
		}
		// Backslashes are turned into forward slashes before the library path is built.
		System.load(SystemUtils.normalizeLib(jniPath.replace("\\", "/"), SystemUtils.normalizeDevLib("ui-core-jni", !CallavelConfig.hasLicense())));
	}

	/**
	 * 根据文件/目录列表获得需要转换的*.w列表
	 * 
	 * @param fileSystemPathSet
	 *            资源管理器同虚拟路径(文件/目录列表)
	 * @return 需要转换的*.w列表,虚拟路径
	 */
	public static List<String> getWindows(Collection<String> fileSystemPathSet) {
		// Entries ending in .w are converted directly; any other entry is treated as a directory
		// and scanned for .w files. Duplicates are dropped, and first-seen order is kept.
		List<String> windowPaths = new ArrayList<String>();
		for (String sourcePath : fileSystemPathSet) {
			if (sourcePath.endsWith(".w")) {// 以.w结尾表示是w文件
				String windowSource = getSource(sourcePath);
				if (!windowPaths.contains(windowSource)) {
					windowPaths.add(windowSource);
				}
			} else {// 否则表示是目录
				List<String> filePaths = FileSystemWrapper.instance().getFilesPath(sourcePath, ".w", true);
				String base = FileSystemWrapper.instance().getBase();
				for (String f : filePaths) {
					// The scan returns paths under the file system base, so the base prefix is cut
					// off before converting to a virtual path.
					String windowSource = getSource(f.substring(base.length()));
					if (!windowPaths.contains(windowSource)) {
						windowPaths.add(windowSource);
					}
				}
			}
		}
		return windowPaths;
	}

	/**
	 * 根据实际路径获取虚拟路径
	 * 
	 * @param realPath
	 *            待转换的实际路径，如D:\\dev\\workspace\\angola\\webmodel\\WebContent
	 *            \\system_X\\index.w
	 * @return 虚拟路径，如/system/index.w
	 */
	private static String getSource(String realPath) {
		String result = "";
		// Example: "\demo\app_X\index.w" becomes "/demo/app_X/index.w". The second non-empty
		// segment, app_X, loses its "_X" suffix, giving "/demo/app/index.w". Empty segments from
		// leading or doubled slashes are skipped and do not count.
		String temp = realPath.replaceAll("\\\\", "/");
		String[] pathSegments = temp.split("/");
		int idx = 0;
		for (String pathSegment : pathSegments) {
			if (pathSegment.equals(""))
				continue;
			if (++idx == 2 && pathSegment.endsWith("_X")) {// 第二级目录
				pathSegment = pathSegment.substring(0, pathSegment.length() - 2);
			}
			result += "/" + pathSegment;
		}
		return result;
	}

	/** 批量清理缓存。items是一组虚拟路径 * */
	private static void clearCaches(List<String> items) {
		// Both the real and the native location of each window are cleared; either may be null,
		// and clearCache ignores a null.
		String realPath, nativePath;
		for (String item : items) {
			realPath = FileSystemWrapper.instance().getRealPath(item);
			nativePath = FileSystemWrapper.instance().getNativePath(item);
			clearCache(realPath);
			clearCache(nativePath);
		}
	}

	/** 清理一个缓存的目录。realPath：文件的绝对路径名，例如：D:/workspace/angola/webmodel/WebContent/system_x/index.w * */
	private static void clearCache(String realPath) {
		if (realPath == null)
			return;
		// The cache is the .cache folder beside the file, for example ".../system/index.w" gives
		// ".../system/.cache".
		int index = realPath.lastIndexOf("/");
		if (index == -1)
			index = realPath.lastIndexOf("\\");
		String cachedPath = realPath.substring(0, index) + "/.cache";

		File file = new File(cachedPath);
		if (file.exists() && file.isDirectory()) {
			deleteDirectory(cachedPath);
		}
	}

	/** 判断是否禁止编译。vrealPath：为.w文件的虚拟路径，例如：/system/index.w * */
	public static boolean noCompile(String vrealPath) {
		if (SystemUtils.isEmptyString(vrealPath)) {
			return false;
		}
		if (!vrealPath.contains("/"))
			return false;
		String path, realPath;
		// Walks up every parent directory. For "/a/b/c.w" it checks "/a/b/.nocompile",
		// "/a/.nocompile" and "/.nocompile", and a marker that is a regular file at any level
		// blocks compilation.
		while (true) {
			int index = vrealPath.lastIndexOf("/");
			if (index == -1) {
				break;
			} else {
				vrealPath = vrealPath.substring(0, index);
				path = vrealPath + "/.nocompile";
				realPath = FileSystemWrapper.instance().getRealPath(path);
				if (SystemUtils.isNotEmptyString(realPath)) {
					File file = new File(realPath);
					if (file.isFile())
						return true;
				}
			}
		}

		return false;
	}

	/**
	 * 执行编译
	 * 
	 * @param windows
	 *            文件/目录列表(资源管理器同一路径)
	 * @param rootPath
	 *            请求使用的ContextPath
	 * @param languages
	 *            编译的语种
	 * @param skins
	 *            编译的皮肤
	 * @param devices
	 *            编译的device
	 * @param forceCompileAll
	 *            是否强制完整编译
	 * @return 执行编译的结果:total, success, fail
	 */
	private static Map<String, Object> execute(List<String> windows, String rootPath, Set<String> languages, Set<String> skins, Set<String> devices, boolean forceCompileAll) {
		Map<String, Object> result = new HashMap<String, Object>();

		List<String> allWindowPaths = getWindows(windows);
		List<String> noCompilePaths = new ArrayList<String>();
		List<String> success = new ArrayList<String>();
		List<String> fail = new ArrayList<String>();
		// Each window is compiled once per combination: 2 windows, 1 skin, 2 languages and 1
		// device make 4 attempts. A failure is caught per attempt, so the remaining combinations
		// still run.
		for (String windowPath : allWindowPaths) {
			if (noCompile(windowPath)) {
				noCompilePaths.add(windowPath);
				continue;
			}
			for (String skin : skins) {
				for (String language : languages) {
					for (String device : devices) {
						Logger.getLogger(StudioWindowCompiler.class).info("\n===================================================" + "\n====================language:" + language + ", skin:" + skin + ", device:"
								+ device + "=================\n===================================================");
						try {
							// The language is set per attempt and removed in finally, so it never
							// carries over to the next combination.
							MessageUtils.setLanguage(language);// 设置编译语种
							Map<String, String> params = new HashMap<String, String>();
							params.put("language", language);
							params.put("$skin", skin);
							params.put("device", device);
							UIHttpServletRequest request = new UIHttpServletRequest(rootPath, windowPath, params);
							// CallavelConfig decides per request which of the two compilers
							// handles this window.
							if (CallavelConfig.isClassicUI(request)) {
								WindowCompiler.compileForStudio(request, null, windowPath, language, forceCompileAll);
							} else {
								WindowCompiler2.compileForStudio(request, null, windowPath, language, forceCompileAll);
							}
							// Entries record only the path and language, so several skins or
							// devices produce repeated entries for the same window.
							success.add(windowPath + "?language=" + language);
						} catch (Exception e) {
							fail.add(windowPath + "?language=" + language);
							logger.error(e.getMessage() + "", e);
						} finally {
							MessageUtils.removeLanguage();
						}
					}
				}
			}
		}

		// 将所有无须编译的组件的缓存清理掉
		clearCaches(noCompilePaths);

		for (String no : noCompilePaths) {
			allWindowPaths.remove(no);
		}

		// 整理编译结果
		List<String> total = new ArrayList<String>();
		// total is success followed by fail; skipped windows are counted in neither.
		total.addAll(success);
		total.addAll(fail);
		result.put("total", total);
		result.put("success", success);
		result.put("fail", fail);
		return result;
	}
}
