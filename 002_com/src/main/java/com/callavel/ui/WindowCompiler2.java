/*
 * Compiles a window source file in two stages: w2Middle turns the source into a middle document
 * plus a generated module script, and middle2Cache turns a middle document into cache files for
 * one language, skin and device, including a main page built from the main.html template. compile
 * chooses which stages to run from the debug flag and from which source, middle and cache files
 * exist. A Stack of window URLs travels through compile and EmbedEngine so that a window reached
 * again through its own embeds is reported as a cycle. Package mode and the VLS switch are
 * per-thread settings, while the output directory and the parsed template are static and shared.
 * Outside package mode, middle and cache files are signed when written and verified when read;
 * compile and compileForStudio are synchronized on the class.
 */
package com.callavel.ui;

import com.callavel.common.SystemUtils;
import com.callavel.filesystem.FileSystemWrapper;
import com.callavel.min.depends.JsDepends;
import com.callavel.ui.component.ComponentContext;
import com.callavel.ui.component.ComponentEngine;
import com.callavel.ui.component.ComponentUtils;
import com.callavel.ui.exception.UIException;
import com.callavel.ui.min.MinConfig;
import com.callavel.ui.min.MinEngineUtils;
import com.callavel.ui.resources.ResourceManagerWrapper;
import com.callavel.ui.serializer.BinaryTextContentHandler;
import com.callavel.ui.serializer.HttpSerializer;
import com.callavel.ui.serializer.SerializerConfig;
import com.callavel.ui.util.CssUtils;
import com.callavel.ui.util.NetUtils;
import com.callavel.ui.util.PageUtils;
import com.callavel.ui.util.UIUtils;
import com.callavel.ui.xml.XMLConstants;
import com.callavel.ui.xml.XMLUtils;
import com.callavel.xbl.dom.DefaultXMLDocument;
import com.callavel.xbl.runtime.XBLException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.SAXReader;

public class WindowCompiler2 {
	/**
	 * Static, so one value is shared by every thread, unlike the mode and VLS flags below.
	 */
	private static String windowCompileOutput = "";		// 输出目录
	public static final String PACKAGE_MODE = "package";// 打包编译模式
	/**
	 * Only the exact value PACKAGE_MODE turns package mode on; the empty default and any other
	 * string act as runtime mode for the current thread.
	 */
	private static ThreadLocal<String> windowCompileMode = new ThreadLocal<String>() {
		protected String initialValue() {
			return ""; // 默认类型，是运行模式
		};
	};
	/**
	 * Per-thread switch read by cacheMain and replaceContextVar; it decides whether the VLS
	 * segment stays in generated paths.
	 */
	private static ThreadLocal<Boolean> enalbedVLS = new ThreadLocal<Boolean>() {
		protected Boolean initialValue() {
			return true; // 是否允许指向vls的地址
		};
	};
	/**
	 * Root attribute that processXid sets to the random page prefix it applied to every xid.
	 */
	public static final String XID_ATTR = "__justepbasexid__";
	private static final String MAIN_HTML_FILE = "/UI2/system/components/callavel/window/main.html";
	/**
	 * Base module that getParentClass always appends last, so it becomes the outermost class that
	 * every window extends.
	 */
	private static final String MODEL_BASE = SystemUtils.UI_VAR + "/system/lib/base/modelBase";
	private static Document MAIN_HTML = null;
	/**
	 * Together with WINDOW_JS_END this wraps the generated script as "define(function(require){
	 * ... return __result;});".
	 */
	private static final String WINDOW_JS_BEGIN = "define";
	private static final Logger logger = Logger.getLogger(WindowCompiler2.class);
	private static final String WINDOW_JS_END = "return __result;});";
	/**
	 * BIND_ATTR_PREFIX also starts with this prefix, which is why isBind has to exclude it
	 * explicitly.
	 */
	private static final String BIND_PREFIX = "bind-";
	private static final String BIND_ATTR_PREFIX = "bind-attr-";
	/**
	 * Lower-case attribute names treated as event bindings; any other bind- attribute falls
	 * through to the attr or plain binding branch in generateDataBind.
	 */
	private static final Set<String> BIND_EVENTS = new HashSet<String>();
	static {
		BIND_EVENTS.add("bind-click");
		BIND_EVENTS.add("bind-dbclick");
		BIND_EVENTS.add("bind-dblclick");
		BIND_EVENTS.add("bind-focus");
		BIND_EVENTS.add("bind-blur");
		BIND_EVENTS.add("bind-select");
		BIND_EVENTS.add("bind-mousedown");
		BIND_EVENTS.add("bind-mouseup");
		BIND_EVENTS.add("bind-mouseover");
		BIND_EVENTS.add("bind-mousemove");
		BIND_EVENTS.add("bind-mouseout");
		BIND_EVENTS.add("bind-mouseenter");
		BIND_EVENTS.add("bind-mouseleave");
		BIND_EVENTS.add("bind-keydown");
		BIND_EVENTS.add("bind-keyup");
		BIND_EVENTS.add("bind-keypress");
		BIND_EVENTS.add("bind-touchstart");
		BIND_EVENTS.add("bind-touchmove");
		BIND_EVENTS.add("bind-touchend");
		BIND_EVENTS.add("bind-abort");
		BIND_EVENTS.add("bind-error");
		BIND_EVENTS.add("bind-change");
		BIND_EVENTS.add("bind-reset");
		BIND_EVENTS.add("bind-resize");
		BIND_EVENTS.add("bind-sumbit");
		BIND_EVENTS.add("bind-load");
		BIND_EVENTS.add("bind-unload");
	}

	/** 是否打包模式编译 */
	public static boolean isPackage() {
		return PACKAGE_MODE.equals(windowCompileMode.get());
	}
	public static void setEnabledVls(Boolean b){
		// Stored for the current thread only; other threads keep their own value.
		enalbedVLS.set(b);
	}
	public static boolean getEnabledVls() {
		return enalbedVLS.get();
	}

	/** 设置window的编译模式 */
	public static void setWindowCompileMode(String s) {
		windowCompileMode.set(s);
	}

	/** 设置窗口编译的输出目录 */
	public static void setWindowCompileOutput(String windowCompileOutput) {
		WindowCompiler2.windowCompileOutput = windowCompileOutput;
	}

	/** 获取窗口编译的输出目录 */
	public static String getWindowCompileOutput() {
		return windowCompileOutput;
	}
	
	/**
	 * Parses main.html once and keeps it for later calls. A parse failure throws CALLAVEL000027 and
	 * leaves the template unset, so the next call tries again.
	 */
	private static Document getTemplate() {
		if (MAIN_HTML == null) {
			// main.html
			String realPath = FileSystemWrapper.instance().getRealPath(MAIN_HTML_FILE);
			try {
				MAIN_HTML = new SAXReader().read(new File(realPath));
			} catch (DocumentException e) {
				throw XBLException.create("CALLAVEL000027", MAIN_HTML_FILE);
			}
		}
		return MAIN_HTML;
	}
	/**
	 * Always rebuilds the middle document from the source, and builds the cache only when
	 * refreshCache is set; the result is either the middle document or its namespace-free cache
	 * form. Unlike compile, it checks neither for an empty URL nor for a cycle before pushing.
	 */
	public static synchronized Document compileForStudio(HttpServletRequest request, HttpServletResponse response, String windowURL, String language, boolean refreshCache) {
		logger.info("开始编译WINDOW文件: " + windowURL );
		Stack<String> stack = new Stack<String>();
		stack.push(windowURL);

		// Device type is passed as null, so initComponentContext leaves system.device unset.
		Document r = w2Middle(windowURL, NetUtils.getSkin(request), language, null, stack);
		if(refreshCache){
			r = middle2Cache(request, response, r, windowURL, language);
		}
		
		// The pop must return the URL pushed above; anything else means a nested compile left the
		// stack unbalanced, and this is only logged.
		String wf = stack.pop();
		if (!windowURL.equals(wf)) {
			logger.info("编译可以有出错!" + windowURL +", "+ wf);
		}
		logger.info("结束编译WINDOW文件: " + windowURL );

		return r;
	}

	/**
	 * 编译原始window文件。
	 * @param windowURL
	 */
	public static synchronized void compile(HttpServletRequest request, HttpServletResponse response, String windowURL, String language, Stack<String> stack) {
		// The stack holds the chain of windows being compiled. Meeting a URL that is already on it
		// means a cyclic reference, and the chain is reported in CALLAVEL002022. The URL is pushed
		// before compiling and popped at the end; a mismatch is only logged.
		if (windowURL == null || "".equals(windowURL)) {
			throw UIException.create("CALLAVEL000012");
		}
		if (stack.contains(windowURL)) {
			throw UIException.create("CALLAVEL002022", stack.toString() + ", " + windowURL);
		}
		stack.push(windowURL);
		// Skin, version and device type all come from the request and together select which cache
		// file is checked.
		String skin = NetUtils.getSkin(request);
		String version = NetUtils.getVersion(request);
		String deviceType = NetUtils.getDeviceType(request);

		// In debug mode an existing source or middle file always wins, so each call recompiles;
		// only when neither exists must a cache already be there.
		if (SystemUtils.isDebug()) {
			// 设计期只认源文件编译
			if (WindowCompiler.hasWindow(windowURL)) {
				Document windowDoc = w2Middle(windowURL, skin, language, deviceType, stack);
				middle2Cache(request, response, windowDoc, windowURL, language);
			} else if (hasMiddle(windowURL, language)) {
				Document windowDoc = readMiddle(windowURL);
				middle2Cache(request, response, windowDoc, windowURL, language);
			} else if (!hasCache(windowURL, language, skin, version, deviceType)) {
				throw UIException.create("CALLAVEL000014", windowURL);
			}
		} else {
			// 运行期认 cache、middle、widonw编译
			if (!hasCache(windowURL, language, skin, version, deviceType)) {
				if (WindowCompiler.hasWindow(windowURL)) {
					Document windowDoc = w2Middle(windowURL, skin, language,
							deviceType, stack);
					middle2Cache(request, response, windowDoc, windowURL, language);
				} else {
					if (hasMiddle(windowURL, language)) {
						Document windowDoc = readMiddle(windowURL);
						middle2Cache(request, response, windowDoc, windowURL, language);
					} else {
						throw UIException.create("CALLAVEL000014", windowURL);
					}
				}
			}
		}

		String wf = stack.pop();
		if (!windowURL.equals(wf)) {
			logger.info("编译可以有出错!" + windowURL +", "+ wf);
		}
	}

	/**
	 * 读取缓存的窗口文件
	 * @param windowURL
	 * @return
	 */
	public static Document readCache(String windowURL, String language, String skin, String version, String deviceType) {
		// In package mode the temp cache file is read without verification. Otherwise a failed CRC
		// check throws CALLAVEL000057, and a missing file throws CALLAVEL001010.
		String cacheFileRealPath = "";
		if (isPackage()) {
			// In package mode the path ignores the version, because the temp cache file is named
			// without it.
			cacheFileRealPath = PageUtils.getCacheTmpFilePath(windowURL, language, skin, deviceType);
		} else {
			String cacheURL = PageUtils.getCacheFileURL2(windowURL, language, skin, version, deviceType);
			cacheFileRealPath = ResourceManagerWrapper.instance().getRealPath(cacheURL);
		}
		if (WindowCompiler.hasFile(cacheFileRealPath)) {
			if (isPackage()) {
				return PageUtils.readFile(new File(cacheFileRealPath));
			} else {
				// The timing is only logged at debug level; it does not affect the result.
				long start = System.currentTimeMillis();
				boolean crcResult = WindowCompiler.verifyCacheFile(cacheFileRealPath);
				if(logger.isDebugEnabled()){
					long t = System.currentTimeMillis() - start;
					logger.debug("verifyCacheFile'" + cacheFileRealPath +"'耗时：" + t);
				}
				if (crcResult) {
					return PageUtils.readFile(new File(cacheFileRealPath));
				} else {
					throw UIException.create("CALLAVEL000057", windowURL);
				}
			}
		} else {
			throw UIException.create("CALLAVEL001010", cacheFileRealPath);
		}
	}

	/**
	 * Returns null when neither the plain nor the encrypted middle file exists, or when loading
	 * the plain one yields null. The encrypted variant needs the app license file, else
	 * CALLAVEL000059.
	 */
	private static Document readMiddle(String windowURL) {
		long start = System.currentTimeMillis();
		// Stays null when only the plain file exists in non-package mode and the loader returns
		// null, which reaches the final return.
		Document doc = null;
		String middleFileRealPath = PageUtils.getMiddleFilePath2(windowURL);
		if (WindowCompiler.hasFile(middleFileRealPath)) {
			// Package mode reads the plain middle file directly, without CRC verification or the
			// license loader.
			if (isPackage()) {
				doc = PageUtils.readFile(new File(middleFileRealPath));
			} else {
				boolean crcResult = WindowCompiler.verifyMiddleFile(middleFileRealPath);
				if(logger.isDebugEnabled()){
					long t = System.currentTimeMillis() - start;
					logger.debug("verifyCacheFile'" + middleFileRealPath +"'耗时：" + t);
				}
				if (crcResult) {
					String licensepath = CallavelConfig.getAppLicenseFileName(windowURL);
					String appName = CallavelConfig.getAppName(windowURL, false);
					doc = (Document)WindowCompiler.loadMiddleFile(windowURL, middleFileRealPath, appName, licensepath);
					if(doc != null){
						return doc;
					}
				} else {
					throw UIException.create("CALLAVEL000058", windowURL);
				}
			}
		}else if (WindowCompiler.hasFile(WindowCompiler.getEncryptFileName(middleFileRealPath))){
			String licensepath = CallavelConfig.getAppLicenseFileName(windowURL);
			if(!new File(licensepath).exists()){
				throw UIException.create("CALLAVEL000059", windowURL);
			}
			String appName = CallavelConfig.getAppName(windowURL, false);
			if(null != (doc = (Document)WindowCompiler.loadMiddleFileByAppLicense(windowURL, middleFileRealPath, appName, licensepath))){
				return doc;
			}
			throw UIException.create("CALLAVEL000059", windowURL);
		}
		return doc;
	}

	/**
	 * Outside package mode both the main-page cache and the window cache must exist; if the main
	 * page is missing the result is false without checking the window file.
	 */
	public static boolean hasCache(String windowURL, String language, String skin, String version, String deviceType) {
		String cacheFileRealPath = "";
		if (isPackage()) {
			cacheFileRealPath = PageUtils.getCacheTmpFilePath(windowURL, language, skin, deviceType);
		} else {
			String url = PageUtils.getCacheMainFileURL2(windowURL, language, skin, version, deviceType);
			if (WindowCompiler.hasFile(FileSystemWrapper.instance().getRealPath(url))) {
				url = PageUtils.getCacheFileURL2(windowURL, language, skin, version, deviceType);
				cacheFileRealPath = FileSystemWrapper.instance().getRealPath(url);
			} else {
				return false;
			}
		}

		return WindowCompiler.hasFile(cacheFileRealPath);
	}
	public static boolean hasMiddle(String windowURL, String language) {
		// The middle path depends only on the URL, so the result is the same for every language.
		String middleFileRealPath = PageUtils.getMiddleFilePath2(windowURL);
		return WindowCompiler.hasFile(middleFileRealPath);
	}

	/**
	 * Fills the keys that component compilation reads; device, process and activity are added only
	 * when they are non-null, so a null leaves the key absent rather than mapped to null.
	 */
	private static void initComponentContext(ComponentContext componentContext, String windowUrl, String skin, String language, String device) {
		componentContext.put("system.windowFileURL", windowUrl);
		componentContext.put("system.bizPath", CallavelConfig.getHome() + "/model/BIZ");
		componentContext.put("system.language", language);
		componentContext.put("system.skin", skin);
		if (device != null) {
			componentContext.put("system.device", device);
		}
		componentContext.put("system.window.version", CallavelConfig.getApplicationResourceVersion(windowUrl));
		String process = NetUtils.getProcess(windowUrl);
		if (process != null) {
			componentContext.put("system.process", process);
		}
		String activity = NetUtils.getActivity(windowUrl);
		if (activity != null) {
			componentContext.put("system.activity", activity);
		}
		componentContext.put("client", UIUtils.getClient(windowUrl));
	}

	private static void processWindowCss(String windowUrl, String skin, String language, Document doc, List<String> cssList) {
		// The CID is derived from the window URL, so it is the same on every compile of the same
		// window and matches the __cid set by generateWindowCss's constructor code.
		String cid = CssUtils.generateCID(windowUrl);
		// 添加CID
		addCID(cid, doc.getRootElement());
		// 生成CSS
		String css = CssUtils.compileCss(cid, cssList, skin, language);
		// The style element is inserted as the first child of the root, and only when the compiled
		// CSS is non-empty.
		if (SystemUtils.isNotEmptyString(css)) {
			org.dom4j.Element style = DocumentHelper.createElement(new QName("style", XMLConstants.XHTML_NAMESPACE));
			style.setText(css);
			// 添加到window中
			doc.getRootElement().content().add(0, style);
		}
	}

	/**
	 * Recursively tags every element with __cid and appends the CID as a class; for example
	 * class="a" becomes class="a <cid>", and an element without a class gets the CID alone.
	 */
	private static void addCID(String cid, org.dom4j.Element element) {
		element.addAttribute("__cid", cid);
		Attribute attr = element.attribute("class");
		if (attr == null) {
			element.addAttribute("class", cid);
		} else {
			attr.setText(attr.getText() + " " + cid);
		}
		for (org.dom4j.Element e : (List<org.dom4j.Element>)element.elements()) {
			addCID(cid, e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Document w2Middle(String windowURL, String skin, String language, String deviceType, Stack<String> stack) {
		String windowFileRealPath = ResourceManagerWrapper.instance().getRealPath(windowURL);
		if (!WindowCompiler.hasFile(windowFileRealPath)) {
			throw UIException.create("CALLAVEL000014", windowFileRealPath);
		}

		logger.info("开始-WINDOW生成中间文件: " + windowURL );
		// 清空所有中间文件
		PageUtils.clearMiddle2(windowURL);


		DefaultXMLDocument doc = WindowCompiler.loadWindow(windowFileRealPath);
		doc.setDocumentURL(windowURL);

		// 继承编译
		Stack<String> extendStack = new Stack<String>(); // 记录窗口继承关系
		// The returned list of windows in the inheritance chain drives both the CSS files
		// collected and the parent-class chain in the generated script.
		List<String> extendList = WindowExtendsEngine.execute2(doc, language, extendStack);

		// 执行语言编译
		LanguageEngine.execute(doc.getRootElement(), LanguageEngine.getWindowPropertiesFile(windowURL, language));

		// 编译后元素是否设置sysParam，缺省为true
		String sysParam = doc.getRootElement().attributeValue("sysParam");
		// Missing or empty sysParam becomes the string "true", which generateWindowJs quotes into
		// the constructor.
		if (sysParam == null || "".equals(sysParam)) {
			sysParam = "true";
		}

		// 组件编译
		ComponentContext componentContext = new ComponentContext();
		initComponentContext(componentContext, windowURL, skin, language, deviceType);
		ComponentEngine componentEngine = new ComponentEngine(doc, componentContext);
		// Component compilation produces a new document; the loaded source document is not used
		// after this point.
		Document middleDoc = componentEngine.execute();
		if (middleDoc == null) {
			throw UIException.create("CALLAVEL000015", windowURL);
		}
		// processXid may return a reparsed document, so every later step must use the returned
		// value.
		middleDoc = processXid(middleDoc, windowURL);
		
		// 处理样式CSS
		processWindowCss(windowURL, skin, language, middleDoc, getWindowCss(extendList));

		// 编译EMBED标签
		EmbedEngine.execute(middleDoc.getRootElement(), skin, language, deviceType, stack);

		// 添加缺省loadingBar动画
		componentEngine.getUsedComponents().add("$model/" + CallavelConfig.getUIValue(windowURL) + "/system/components/callavel/loadingBar/loadingBar");
		
		StringBuffer js = generateWindowJs(windowURL, componentEngine.getUsedComponents(), componentEngine.getInit(),
				componentEngine.getInit2(), extendList, sysParam);

		// 在middle文件的window根元素下保存调用的组件列表
		StringBuffer usedComponents = new StringBuffer();
		// Each name is followed by a comma, so two components give "a,b,"; middle2Cache passes
		// this string to MinEngineUtils.getMinCss.
		for (String c : componentEngine.getUsedComponents()) {
			usedComponents.append(c);
			usedComponents.append(",");
		}
		middleDoc.getRootElement().addAttribute("components",
			usedComponents.toString());

		// 缓存中间文件
		cacheMiddle(middleDoc, js, windowURL, language);

		logger.info("结束-WINDOW生成中间文件: " + windowURL);
		// The return value comes from the file just written, not from middleDoc, and can be null
		// if readMiddle finds nothing to load.
		return readMiddle(windowURL);
	}
	
	/**
	 * Replaces every "{xid:name}" in the serialized document with "<prefix>_name", where the
	 * prefix is a fresh 32-character UUID per compile; for example "{ xid : btn }" becomes
	 * "<prefix>_btn", and "{xid:}" becomes "<prefix>_". With no match the document is returned
	 * unchanged and no XID_ATTR is set.
	 */
	private static Document processXid(Document doc, String windowURL){
		String pageXid = UUID.randomUUID().toString().replaceAll("-", "");
		boolean processed = false;
		String s = doc.asXML();
		Pattern pattern = Pattern.compile("\\{\\s*xid\\s*:\\s*\\w*\\s*\\}");
		StringBuffer sb = new StringBuffer();
		Matcher matcher = pattern.matcher(s);
		while(matcher.find()){
			processed = true;
			String xid = s.substring(matcher.start(), matcher.end());
			xid = xid.substring(xid.indexOf(":") + 1, xid.lastIndexOf("}")).trim();
			// The replacement holds only hex digits, an underscore and word characters, so
			// appendReplacement has no "$" or "\" to interpret.
			matcher.appendReplacement(sb, pageXid + "_" + xid);
		}
		matcher.appendTail(sb);

		if(processed){
			SAXReader reader = new SAXReader();
			try {
				// The edited text is reparsed, which yields a new document; the original is
				// discarded.
				doc = reader.read(new ByteArrayInputStream(sb.toString().getBytes("UTF-8")));
				doc.getRootElement().addAttribute(XID_ATTR, pageXid);
			} catch (Exception e) {
				throw UIException.create(e, "CALLAVEL002014", windowURL);
			}
		}
		return doc;
	}

	/**
	 * Writes the middle XML, signs it outside package mode (signing must follow the write so the
	 * signature covers the final content), then writes the generated script next to it.
	 */
	public static void cacheMiddle(Document doc, StringBuffer js, String windowURL, String language) {
		String middleFile = PageUtils.getMiddleFilePath2(windowURL);
		PageUtils.writeFile(doc, middleFile, true);
		if (!isPackage()) {
			long start = System.currentTimeMillis();
			WindowCompiler.signMiddleFile(middleFile);
			if(logger.isDebugEnabled()){
				long t = System.currentTimeMillis() - start;
				logger.debug("signMiddleFile'" + middleFile +"'耗时：" + t);
			}
		}

		String middleJSFile = PageUtils.getMiddleJsFilePath2(windowURL);
		PageUtils.writeFile(js.toString(), middleJSFile);
	}

	/**
	 * Maps each ".w" entry to its ".js" sibling and keeps it only if that file exists; for example
	 * "/UI2/a/b.w" becomes "/UI2/a/b.js" by dropping the trailing "w" and adding "js". Null and
	 * non-".w" entries are skipped.
	 */
	private static List<String> getWindowJs(List<String> list) {
		List<String> r = new ArrayList<String>();
		for (String i : list) {
			if (i != null && i.endsWith(".w")) {
				String js = i.substring(0, i.length() - 1) + "js";
				String realPath = FileSystemWrapper.instance().getRealPath(js);
				File jsFile = new File(realPath);
				if (jsFile.exists() && jsFile.isFile()) {
					r.add(SystemUtils.addModelVar(js));
				}
			}
		}
		return r;
	}

	/**
	 * Same mapping as getWindowJs but to ".css"; windows without a CSS file contribute nothing.
	 */
	private static List<String> getWindowCss(List<String> list) {
		List<String> r = new ArrayList<String>();
		for (String i : list) {
			if (i != null && i.endsWith(".w")) {
				String css = i.substring(0, i.length() - 1) + "css";
				String realPath = FileSystemWrapper.instance().getRealPath(css);
				File cssFile = new File(realPath);
				if (cssFile.exists() && cssFile.isFile()) {
					r.add(SystemUtils.addModelVar(css));
				}
			}
		}
		return r;
	}
	
	/**
	 * Builds the parent expression from the last entry backwards. With window scripts A and B plus
	 * the base, i=2 gives "__parent2", i=1 gives "__parent2._extend(__parent1)", and i=0 gives
	 * "__parent2._extend(__parent1)._extend(__parent0)". Each module path (extension removed) is
	 * recorded in defines once, so a repeated file reuses its first variable name.
	 */
	private static String getParentClass(String windowURL, List<String> extendList, Map<String, String> defines){
		List<String> parentList = getWindowJs(extendList);
		parentList.add(SystemUtils.processUIVar(MODEL_BASE, CallavelConfig.getUIValue(windowURL)));

		String r = null;
		for (int i=parentList.size()-1; i >= 0; i--) {
			String jsFile = parentList.get(i);
			if(jsFile.contains(".")){
				jsFile = jsFile.substring(0, jsFile.lastIndexOf("."));
			}
			String parentTmp;
			if(defines.containsKey(jsFile)){
				parentTmp = defines.get(jsFile);
			}else{
				parentTmp = "__parent" + i;
				defines.put(jsFile, parentTmp);
			}
			if(r == null){
				r = parentTmp;
			}else{
			// 生成类的定义代码
				r = r+ "._extend(" + parentTmp + ")";
			}
		}
		return r;
	}
	
	/**
	 * Emits a define module that requires each component with a client script, declares one
	 * variable per parent module in defines, and extends the parent chain with a constructor. The
	 * constructor sets the fixed fields, calls callParent, and then runs the init lines followed
	 * by the init2 lines.
	 */
	private static StringBuffer generateWindowJs(String windowURL, Set<String> componentList, List<String> init, List<String> init2, List<String> extendList, String sysParam) {
		StringBuffer js = new StringBuffer();
		
		Set<String> clientComponents = new HashSet<String>();
		if(componentList != null){
		    for (String component : componentList) {
		        if(ComponentUtils.hasClient(component)){
		        	clientComponents.add(component);
		        }
		    }
		}

		// Insertion order is kept, so the var declarations follow getParentClass's order, starting
		// with the base module.
		Map<String, String> defines = new LinkedHashMap<String, String>();
		String parent = getParentClass(windowURL, extendList, defines);

		js.append(WINDOW_JS_BEGIN);
		js.append("(function(require){\n");

		for(String component : clientComponents){
			js.append("require('"+ component +"');\n");
		}
		for(String name : defines.keySet()){
			js.append("var "+ defines.get(name) + "=require('"+ name +"'); \n");
		}

		js.append("var __result = " + parent + ".extend({\n");
		js.append("\tconstructor:function(contextUrl){\n");
		// sysParam is placed inside single quotes without escaping, so its value must not contain
		// a quote.
		js.append("\tthis.__sysParam='" + sysParam + "';\n");
		js.append("\tthis.__contextUrl=contextUrl;\n");
		js.append("\tthis.__id='';\n"); // __id是window当前实例id
		js.append("\tthis.__cid='" + CssUtils.generateCID(windowURL) + "';\n");
		js.append("\tthis._flag_='" + UIUtils.getWindowIdentifier(windowURL) + "';\n");
		js.append("\tthis.callParent(contextUrl);\n");
		if (init != null) {
			for (String i : init) {
				js.append(" " + i + "\n");
			}
		}
		if (init2 != null) {
			for (String i : init2) {
				js.append(" " + i + "\n");
			}
		}
		js.append("}}); \n");
		js.append(WINDOW_JS_END);
		return js;
	}

	/**
	 * Inserts the script just before the element with id _mainScript, so each added script loads
	 * ahead of the main script and later additions stay in call order; the template must contain
	 * that element.
	 */
	private static void addScript(Document doc, String url) {
		if (!existResource(doc, url)) {
			org.dom4j.Element mainScript = (org.dom4j.Element) doc.getRootElement().selectSingleNode("//*[@id='_mainScript']");
			List parent = mainScript.getParent().content();
			org.dom4j.Element script = DocumentHelper.createElement(new QName("script", XMLConstants.XHTML_NAMESPACE));
			script.addAttribute("src", url);
			parent.add(parent.indexOf(mainScript), script);
			if (logger.isDebugEnabled()) {
				logger.debug("min js: " + url);
			}
		}
	}

	private static boolean existResource(Document doc, String url) {
		// The URL is placed inside single quotes in the XPath, and a match on either src or href
		// anywhere in the document counts.
		return doc.getRootElement().selectSingleNode("//*[@src='" + url + "' or @href='" + url + "']") != null;
	}

	/**
	 * Walks dependencies first, so a dependency's link is appended to head before the link of the
	 * config that needs it. The include attribute lists each file cut at its first dot; for
	 * example "lib/grid.min.css" becomes "lib/grid".
	 */
	private static void addComponentMinCss(Document doc, MinConfig config) {
		if (config != null) {
			for (MinConfig i : config.depends) {
				addComponentMinCss(doc, i);
			}
			if (SystemUtils.isNotEmptyString(config.outputUrl)) {
				if (!existResource(doc, config.outputUrl)) {
					org.dom4j.Element linkElement = doc.getRootElement().element("head").addElement("link");
					linkElement.addAttribute("rel", "stylesheet");
					linkElement.addAttribute("href", config.outputUrl);
					StringBuffer include = new StringBuffer();
					for (String file : config.files) {
						if (include.length() > 0) {
							include.append(",");
						}
						include.append(file.substring(0, file.indexOf(".")));
					}
					linkElement.addAttribute("include", include.toString());
					if (logger.isDebugEnabled()) {
						logger.debug("min css: " + config.outputUrl);
					}
				}
			}
		}
	}

	/**
	 * Same depth-first order as the CSS variant, so dependency scripts are inserted before the
	 * scripts that depend on them.
	 */
	private static void addComponentMinJs(Document doc, MinConfig config) {
		if (config != null) {
			for (MinConfig i : config.depends) {
				addComponentMinJs(doc, i);
			}
			if (SystemUtils.isNotEmptyString(config.outputUrl)) {
				if (!existResource(doc, config.outputUrl)) {
					addScript(doc, config.outputUrl);
				}
			}
		}
	}
	
	/**
	 * Registers the fixed template scripts as dependencies of the window; for a mapping
	 * "$UI/system/lib/x" and UI value "UI2", the dependency is "/UI2/system/lib/x.js".
	 */
	private static void processWindowTemplateDepends(String windowURL) {
		String ui = CallavelConfig.getUIValue(windowURL);
		// JSMIN
		for (String jsMapping : (Collection<String>) (Collection) JsDepends.MAPPING.values()) {
			String url = jsMapping.replaceAll("\\$UI", "/" + ui) + ".js";
			Depends.instance().addDepend(windowURL, url);
		}
		Depends.instance().addDepend(windowURL, "/" + ui + "/system/lib/require/w.js");
		Depends.instance().addDepend(windowURL, "/" + ui + "/system/lib/require/res.js");
		Depends.instance().addDepend(windowURL, "/" + ui + "/system/lib/require/cordova.js");
		Depends.instance().addDepend(windowURL, "/" + ui + "/system/lib/require/css.js");
		Depends.instance().addDepend(windowURL, "/" + ui + "/system/lib/base/composition.js");
		Depends.instance().addDepend(windowURL, "/" + ui + "/system/lib/base/url.js");
		Depends.instance().addDepend(windowURL, "/" + ui + "/system/components/callavel/loadingBar/loadingBar.js");
		Depends.instance().addDepend(windowURL, "/" + ui + "/system/lib/cordova/cordova.js");
		Depends.instance().addDepend(windowURL, "/" + ui + "/system/lib/jquery/domEvent.js");
		Depends.instance().addDepend(windowURL, "/" + ui + "/system/lib/route/hashbangParser.js");
	}

	/**
	 * Steps run in order: clear the skin's cache, rewrite URLs and generate data-bind on the
	 * passed document in place, convert names, minify and cache the script, register template
	 * dependencies, then write the main page and the window cache. The returned document is the
	 * converted one, not the one passed in.
	 */
	private static Document middle2Cache(HttpServletRequest request, HttpServletResponse response, Document doc, String windowURL, String language) {
		try {
			logger.info("开始-中间文件生成缓存文件: " + windowURL );
			String skin = NetUtils.getSkin(request);
			String deviceType = NetUtils.getDeviceType(request);

			// 清空当前skin对应的所有缓存文件
			PageUtils.clearCache2(windowURL, language, skin,deviceType);

			// URL重写
			rewriteURL(request, response, doc.getRootElement());

			// 添加数据绑定处理
			generateDataBind(request, response, doc.getRootElement());

			// 属性名、元素名转换
			Document windowWithoutNS = UIUtils.qNameConverter(doc);

			// 处理所有组件JS
			String windowMiddleJsFilePath2 = PageUtils.getMiddleJsFilePath2(windowURL);
			// The module script written by cacheMiddle is the input for both dependency lists
			// below, so the middle JS file must exist.
			String windowJsContent = PageUtils.readFileToString(new File(windowMiddleJsFilePath2));
			String cacheJsFileURL = PageUtils.getCacheJSFileURL2(windowURL, language, skin, deviceType);
			// 获取js依赖清单
			Map<String, MinConfig> minJsMap = MinEngineUtils.getMinJs(cacheJsFileURL, windowJsContent);
			// 获取css依赖清单
			org.dom4j.Element rootEle = windowWithoutNS.getRootElement();
			// The components attribute, with its trailing comma, was written into the root by
			// w2Middle.
			Map<String, MinConfig> minCssMap = MinEngineUtils.getMinCss(rootEle.attributeValue("components"), cacheJsFileURL, windowJsContent, new HashSet<String>(), new HashSet<String>());
			// 最小化处理
			String windowJs = MinEngineUtils.loadMinResourceByJs(request, minJsMap.values(), minCssMap.values(), windowJsContent);
			// 缓存处理后的js
			cacheWindowJs(windowJs, windowURL, language, skin, deviceType);
			
			// 处理模板依赖
			processWindowTemplateDepends(windowURL);

			// 缓存首页
			cacheMain(request, response, windowWithoutNS, minJsMap.values(), minCssMap.values());

			// 缓存window文件
			String cachePath = PageUtils.getCacheFilePath2(windowURL, language, skin, deviceType);
			cacheWindow(windowWithoutNS, cachePath);
			logger.info("结束-中间文件生成缓存文件: " + windowURL);
			return windowWithoutNS;
		} finally {
		}
	}

	/**
	 * Pre-order walk: each element is rewritten before its children, with a fresh CacheURLEngine
	 * for each element.
	 */
	private static void rewriteURL(HttpServletRequest request, HttpServletResponse response, org.dom4j.Element element) {
		new CacheURLEngine(true).doExecute(request, response, element);
		for (org.dom4j.Element e : (List<org.dom4j.Element>)element.elements()) {
			rewriteURL(request, response, e);
		}
	}

	/**
	 * The check is case-insensitive, but callers strip the prefix from the original name, so
	 * "Bind-Value" yields "Value".
	 */
	private static boolean isBind(String attrName) {
		String attrName2 = attrName.toLowerCase();
		return attrName2.startsWith(BIND_PREFIX)
				&& !attrName2.startsWith(BIND_ATTR_PREFIX);
	}
	private static boolean isBindAttr(String attrName) {
		return attrName.toLowerCase().startsWith(BIND_ATTR_PREFIX);
	}
	private static boolean isBindEvent(String attrName) {
		String attrName2 = attrName.toLowerCase();
		return BIND_EVENTS.contains(attrName2);
	}

	/**
	 * A bare name, with no dot or parenthesis, becomes a call through $model; for example "save"
	 * becomes "$model._callModelFn.bind($model, 'save')", while "$model.save", "f()" and empty
	 * values are left unchanged.
	 */
	private static String processEventValue(String attrValue){
		if(SystemUtils.isNotEmptyString(attrValue) && !attrValue.contains(".") && !attrValue.contains("(")){
			return "$model._callModelFn.bind($model, '" + attrValue +"')";
		}else
			return attrValue;
	}

	/**
	 * Collects bind- attributes into one data-bind value and removes them through the iterator,
	 * then recurses into the children. For bind-value="a", bind-attr-title="t" and
	 * bind-click="save" the result is
	 * "value:a,attr:{title:t},event:{click:$model._callModelFn.bind($model, 'save')}". An existing
	 * data-bind value is kept in front, followed by a comma.
	 */
	private static void generateDataBind(HttpServletRequest request, HttpServletResponse response, org.dom4j.Element element) {
		StringBuffer bindText = new StringBuffer();
		StringBuffer bindAttrText = new StringBuffer();
		StringBuffer bindEventText = new StringBuffer();
		Iterator<Attribute> iter = element.attributes().iterator();
		while (iter.hasNext()) {
			Attribute attr = iter.next();
			String attrName = attr.getName();
			String attrValue = attr.getValue();
			StringBuffer bt = null;
			// Event names are checked first, so an exact listed name such as bind-click never
			// reaches the plain binding branch.
			if(isBindEvent(attrName)){
				attrName = attrName.substring(BIND_PREFIX.length());
				bt = bindEventText;
				attrValue = processEventValue(attrValue);
			}else if (isBindAttr(attrName)) { // 属性绑定
				attrName = attrName.substring(BIND_ATTR_PREFIX.length());
				bt = bindAttrText;
			} else if (isBind(attrName)) { // 基础绑定
				attrName = attrName.substring(BIND_PREFIX.length());
				bt = bindText;
			}
			if(bt != null){
				if(bt.length()>0){
					bt.append(",");
				}
				bt.append(attrName);
				bt.append(":");
				bt.append(attrValue.trim());
				// 从节点上去掉绑定
				iter.remove();
			}
		}
		if (bindAttrText.length() > 0) {
			if(bindText.length() > 0){
				bindText.append(",");
			}
			bindText.append("attr:{"); 
			bindText.append(bindAttrText.toString()); 
			bindText.append("}");
		}
		if (bindEventText.length() > 0) {
			if(bindText.length() > 0){
				bindText.append(",");
			}
			bindText.append("event:{"); 
			bindText.append(bindEventText.toString()); 
			bindText.append("}");
		}
		if (bindText.length()>0) {
			String db = element.attributeValue("data-bind");

			if (SystemUtils.isNotEmptyString(db)) { // 兼容处理以前已存在的data-bind
				bindText.insert(0, db + ",");
			}
			element.addAttribute("data-bind", bindText.toString());
		}

		Iterator<org.dom4j.Element> iter2 = element.elements().iterator();
		while (iter2.hasNext()) {
			org.dom4j.Element e = iter2.next();
			generateDataBind(request, response, e);
		}
	}

	private static void cacheWindowJs(String jsContent, String windowURL, String language, String skin, String deviceType) {
		String jsFilePath = PageUtils.getCacheJsFilePath2(windowURL, language, skin, deviceType);
		PageUtils.writeFile(jsContent, jsFilePath);
	}

	/**
	 * Package mode writes two outputs: the XML at filePath plus ".cache.tmp", and an HTML5
	 * serialization at filePath using the shared HttpSerializer settings. Other modes write the
	 * XML at filePath and sign it.
	 */
	private static void cacheWindow(Document doc, String filePath) {
		if (isPackage()) {
			PageUtils.writeFile(doc, filePath + ".cache.tmp", true);
			// 属性名、元素名转换
			Document resultWindow = UIUtils.html5Converter(UIUtils.qNameConverter(doc));
			OutputStream outputStream = null;
			try {
				File f = new File(filePath);
				// Parent directories are created first because FileOutputStream does not create
				// them.
				if (!f.getParentFile().exists()) {
					f.getParentFile().mkdirs();
				}
				outputStream = new FileOutputStream(f);

				SerializerConfig config = HttpSerializer.config;
				BinaryTextContentHandler htmlHandler = new BinaryTextContentHandler(
						null, null, outputStream, config.forceContentType,
							config.contentType, config.ignoreDocumentContentType,
							config.forceEncoding, config.encoding,
							config.ignoreDocumentEncoding);
				XMLUtils.inputSourceToSAX(new DocumentSource(resultWindow).getInputSource(), htmlHandler, false, false);
			} catch (Exception e) {
				throw new UIException(e);
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
					}
				}
			}
		} else {
			PageUtils.writeFile(doc, filePath, true);
			if (!isPackage()) {
				long start = System.currentTimeMillis();
				WindowCompiler.signCacheFile(filePath);
				if(logger.isDebugEnabled()){
					long t = System.currentTimeMillis() - start;
					logger.debug("signCacheFile'" + filePath +"'耗时：" + t);
				}
			}
		}
	}
	
	public static void main(String[] args) {
		String a = "aaa(bbb)aaa";
		String b = a.substring(a.indexOf("(")+1, a.lastIndexOf(")"));
		System.out.println(b);
	}

	private static void processAppJs(Document doc) {
		if(isPackage()){
			org.dom4j.Element appElement = (org.dom4j.Element)doc.getRootElement().selectSingleNode("//*[@id='__updateVersoin']");
			if(appElement != null){
				String js = appElement.getText();
				appElement.clearContent();
				String str = js.replace("@mode@", PackageWindowCompiler.getMode());
				String url = "indexUrl_in_server.txt";
				if(PackageWindowCompiler.isUIServerMode()){
					String indexUrl = PackageWindowCompiler.getIndexUrl().replace("?", "&");
					url = "system/service/common/indexUrl.j?__isNew=true&url=" + indexUrl;
				}
				appElement.addCDATA(str.replace("@versionUrl@", url));
			}
		}
	}

	/**
	 * Builds the main page from a clone of the template: add CSS links, fill in the app script,
	 * insert minified scripts, fill the main script placeholders, rewrite URLs, place the window
	 * inside applicationHost, replace the context path, convert names, and write the file.
	 */
	private static void cacheMain(HttpServletRequest request, HttpServletResponse response, Document windowWithoutNS, Collection<MinConfig> rootMinJsConfigs, Collection<MinConfig> rootMinCssConfigs) {
		String requestPath = NetUtils.getRequestPath(request);
		String language = NetUtils.getLanguage(request);
		String skin = NetUtils.getSkin(request);

		// Cloning keeps the shared template unchanged between compilations.
		Document result = (Document) getTemplate().clone();
		for (MinConfig c : rootMinCssConfigs) {
			addComponentMinCss(result, c);
		}

		processAppJs(result);
		for (MinConfig c : rootMinJsConfigs) {
			addComponentMinJs(result, c);
		}

		org.dom4j.Element mainScript = (org.dom4j.Element) result.getRootElement().selectSingleNode("//*[@id='_mainScript']");
		String mainScriptContent = mainScript.getText();
		// The placeholder text is taken out and re-added below as CDATA after substitution.
		mainScript.clearContent();

		String pathWithoutUI = SystemUtils.removeUI(requestPath);
		String baseURL = pathWithoutUI.substring(0, pathWithoutUI.lastIndexOf("/"));
		mainScriptContent = mainScriptContent.replace("@baseUrl@", baseURL);
		String vls = NetUtils.generateVLS(request, requestPath); //vls表示Vertual Location Space 虚拟路径
		// Outside package mode, or when VLS is enabled, the placeholder gets the generated VLS;
		// otherwise "/@vls@" is removed together with its leading slash.
		if(!isPackage() || getEnabledVls()){
			mainScriptContent = mainScriptContent.replaceAll("@vls@", vls);
		}else{
			mainScriptContent = mainScriptContent.replaceAll("/@vls@", "");
		}

		if(isPackage()){
			mainScriptContent = mainScriptContent.replaceAll("@isDebug@", "false");
		}else{
			mainScriptContent = mainScriptContent.replaceAll("@isDebug@", SystemUtils.isDebug()+"");
		}
		
		String uiValue = CallavelConfig.getUIValue(NetUtils.getRequestPath(request));
		mainScriptContent = mainScriptContent.replaceAll("@ui@", uiValue);

		String packageInfo = "";
		if (isPackage()) {
			// The "\\$" in the literal becomes "\$", which replaceAll emits as a literal "$"
			// instead of reading it as a group reference.
			packageInfo = ",'\\$model/"+ uiValue +"/"+ "activity2WindowURL" +"'";
			Depends.instance().addDepend(requestPath, "/"+ uiValue +"/"+ "activity2WindowURL" +".js");
		}
		mainScriptContent = mainScriptContent.replaceAll("@packageInfo@", packageInfo);
		
		// The replacement includes the semicolon, so the template placeholder stands for a whole
		// statement end.
		String context = isPackage() ? "true;" : "false;";
		mainScriptContent = mainScriptContent.replaceAll("@isPackage@", context);
		
		mainScriptContent = mainScriptContent.replace("@windowURL@", requestPath);
		mainScript.addCDATA(mainScriptContent);

		rewriteURL(request, response, result.getRootElement());

		// 添加主页的主内容
		org.dom4j.Element mainElement = (org.dom4j.Element) result.getRootElement().selectSingleNode("//*[@id='applicationHost']");
		// A clone is needed because the root already belongs to windowWithoutNS, which cacheWindow
		// still writes afterwards.
		mainElement.add((org.dom4j.Element) windowWithoutNS.getRootElement().clone());

		// 属性名、元素名转换
		Document tmpDoc = UIUtils.qNameConverter(replaceContextVar(result, requestPath));
		String deviceType = NetUtils.getDeviceType(request);
		if(isPackage()){
			writeMainCache(tmpDoc, requestPath, language, skin, deviceType);
		}else{
			PageUtils.writeFile(tmpDoc, PageUtils.getCacheMainFilePath2(requestPath, language, skin, deviceType), true);
		}
	}
	
	/**
	 * 替换模板中的变量
	 *  @callavelContextPath@ 
	 */
	private static Document replaceContextVar(Document mainDoc, String windowURL){
		InputStream inputStream = null;
		Document resultDoc;
		try {
			String s = mainDoc.asXML();
			// callavelContextPath变量
			String backContext = "";
			// The windowURL path depth decides how many ".." segments replace @callavelContextPath@.
			// The split keeps the empty string before the leading "/", so counting starts at 1.
			// For "/UI2/a/b/c.w" the split gives 5 parts: with VLS enabled the loop runs for i =
			// 1..3 and yields "../../.."; with VLS disabled it runs for i = 1..2 and yields
			// "../..".
			String[] pathList = windowURL.split("/");
			int pathLength = getEnabledVls()?pathList.length:pathList.length-1;
			for(int i = 1; i < pathLength - 1; i++){
				if(SystemUtils.isNotEmptyString(backContext)){
					backContext += "/";
				}
				backContext += "..";
			}

			// 替换把justepContextPath变量替换为../标示回退路径
			s = s.replaceAll("@callavelContextPath@" , backContext);

			SAXReader reader = new SAXReader();
			inputStream = new ByteArrayInputStream(s.getBytes("UTF-8"));
			// The substituted text is reparsed; any failure, including a parse error, is rethrown
			// as a RuntimeException.
			resultDoc = reader.read(inputStream);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage()+"", e);
		}finally{
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}

		return resultDoc;
	}
	
	/**
	 * Serializes the HTML5-converted page to the main cache path with the shared HttpSerializer
	 * settings, creating parent directories first; any failure becomes a UIException and the
	 * stream is closed in all cases.
	 */
	private static void writeMainCache(Document doc, String windowURL, String language, String skin, String deviceType){
		Document resultWindow = UIUtils.html5Converter(doc);
		OutputStream outputStream = null;
		try {
			File f = new File(PageUtils.getCacheMainFilePath2(windowURL, language, skin, deviceType));
			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
			outputStream = new FileOutputStream(f);
			SerializerConfig config = HttpSerializer.config;
			BinaryTextContentHandler htmlHandler = new BinaryTextContentHandler(
					null, null, outputStream,
							config.forceContentType,
							config.contentType, config.ignoreDocumentContentType,
							config.forceEncoding, config.encoding,
							config.ignoreDocumentEncoding);
			XMLUtils.inputSourceToSAX(new DocumentSource(resultWindow).getInputSource(), htmlHandler, false, false);
		} catch (Exception e) {
			throw new UIException(e);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
