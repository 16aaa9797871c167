/*
 * Builds the page Document for a window in two stages, each written to disk and signed. The source
 * window is parsed and run through extends, language, xbl and xforms processing to form a middle
 * file. The middle file is then rewritten for XHTML, lazy loading, qualified names and extracted
 * scripts to form a per-context cache file. compile picks the cache, the source or the middle file
 * depending on debug mode and which files exist. Before a file is used, its signature is checked
 * by native methods, and the read-back middle or cache file is what callers receive.
 */
package com.callavel.ui;

import com.callavel.common.SystemUtils;
import com.callavel.ui.exception.UIException;
import com.callavel.ui.resources.ResourceManagerWrapper;
import com.callavel.ui.util.NetUtils;
import com.callavel.ui.util.PageUtils;
import com.callavel.ui.util.UIUtils;
import com.callavel.ui.xml.XMLUtils;
import com.callavel.xbl.dom.DefaultXMLDocument;
import com.callavel.xbl.io.XMLContentHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class WindowCompiler {
	private static final Logger logger = Logger.getLogger(WindowCompiler.class);

	/**
	 * Appends a single "e", so "a/b.xml" becomes "a/b.xmle"; hasMiddle and readMiddle use it to
	 * find the encrypted middle file.
	 */
	public static String getEncryptFileName(String fileName) {
		return fileName + "e";
	}

	/**
	 * Synchronized on the class, so only one compile runs per JVM and the clear-then-write steps
	 * never interleave. In debug mode the window source wins over the cache; otherwise an existing
	 * cache is used first. A null or empty inputURL throws CALLAVEL000012, and finding nothing
	 * throws CALLAVEL000013.
	 */
	public static synchronized Document compile(HttpServletRequest request,HttpServletResponse response, String inputURL, String config) {
		if(inputURL == null || "".equals(inputURL)){
			throw UIException.create("CALLAVEL000012");
		}
		Document doc = null;
		// The context name is part of the cache path, so each web context gets its own cache file
		// for the same window.
		String context = NetUtils.getContextName(request);

		// In debug mode the cache is read only when neither the source nor the middle file exists,
		// so edits to the source are recompiled on every call.
		if (SystemUtils.isDebug()) {
			if (WindowCompiler.hasWindow(inputURL))
				doc = middle2Cache(request,response,w2Middle(inputURL, config),inputURL, config);
			else if (WindowCompiler.hasMiddle(inputURL, config))
				doc = middle2Cache(request,response,readMiddle(inputURL), inputURL, config);
			else
				doc = readCache(inputURL, config, context);
		} else {
			// Outside debug mode a cache file that already exists is returned without checking
			// whether the source is newer.
			if (WindowCompiler.hasCache(inputURL, config, context))
				doc = readCache(inputURL, config, context);
			else if (WindowCompiler.hasWindow(inputURL))
				doc = middle2Cache(request,response,w2Middle(inputURL, config),inputURL, config);
			else if (WindowCompiler.hasMiddle(inputURL, config))
				doc = middle2Cache(request,response,readMiddle(inputURL), inputURL, config);
		}
		// Reached when no file exists, or when readCache or readMiddle returned null without
		// throwing.
		if(doc == null){
			throw UIException.create("CALLAVEL000013", inputURL);
		}
		return doc;
	}
	
	/**
	 * Like compile, this is synchronized on the class. It always rebuilds from the window source and only
	 * writes the cache when bCache is set.
	 */
	public static synchronized Document compileForStudio(HttpServletRequest request,HttpServletResponse response, String inputURL, String config, boolean bCache) {
		logger.info("开始编译WINDOW文件: " + inputURL);
		Document window = WindowCompiler.w2Middle(inputURL, config);
		// Without bCache the middle Document from w2Middle is returned as is, without the XHTML
		// rewrite.
		if(bCache)
			window = WindowCompiler.middle2Cache(request,response,window,inputURL, config);
		logger.info("结束编译WINDOW文件: " + inputURL);
		return window;
	}

	/**
	 * Each has* check resolves a URL to a real path through ResourceManagerWrapper and accepts
	 * only regular files.
	 */
	public static boolean hasWindow(String inputURL) {
		return hasFile(ResourceManagerWrapper.instance().getRealPath(inputURL));
	}
	
	public static boolean hasCache(String inputURL, String config, String context) {
		return hasFile(ResourceManagerWrapper.instance().getRealPath(PageUtils.getCacheURL(inputURL, config, context)));
	}
	
	/**
	 * True when either the plain middle file or its "e"-suffixed encrypted form exists.
	 */
	public static boolean hasMiddle(String inputURL, String config) {
		String middleFile = ResourceManagerWrapper.instance().getRealPath(PageUtils.getMiddleURL(inputURL));
		return hasFile(middleFile) || hasFile(WindowCompiler.getEncryptFileName(middleFile));
	}
	
	/**
	 * Throws CALLAVEL000014 when the source file is missing and CALLAVEL000015 when processing
	 * yields no document.
	 */
	private static Document w2Middle(String inputURL, String config) {
		String pathName = ResourceManagerWrapper.instance().getRealPath(inputURL);
		if(!hasFile(pathName))
			throw UIException.create("CALLAVEL000014", pathName);
		logger.info("开始-WINDOW生成中间文件: " + inputURL);
		// 读取文件
		DefaultXMLDocument window = loadWindow(pathName);
		// The document URL is set before the engines run; extends processing starts with an empty
		// stack, then language strings are applied, then xbl.
		window.setDocumentURL(inputURL);
		// extends 执行
		WindowExtendsEngine.execute(window, config, new Stack<>());
		// 语言
		LanguageEngine.execute(window.getRootElement(), LanguageEngine.getWindowPropertiesFile(inputURL, config));
		//xbl处理
		Document resultDoc = processXForms(UIUtils.xbl(window, inputURL, config), inputURL, config);
		if(resultDoc == null)
			throw UIException.create("CALLAVEL000015", inputURL);
		// Old middle files are cleared before the new one is written and signed.
		PageUtils.clearMiddleFile(inputURL, config);
		cacheMiddle(resultDoc,inputURL, config);
		logger.info("结束-WINDOW生成中间文件: " + inputURL);
		// The written file is read back through readMiddle, so the caller gets the verified,
		// loaded copy rather than resultDoc itself.
		return readMiddle(inputURL);
	}

	/**
	 * The steps run in a fixed order: XHTML URL rewrite, lazy, qName conversion, cache clear,
	 * script extraction, then write and sign.
	 */
	private static Document middle2Cache(HttpServletRequest request,HttpServletResponse response,Document window,String inputURL, String config) {
		logger.info("开始-中间文件生成缓存文件: " + inputURL);
		Document resultDoc = UIUtils.xhtmlRewrite(request,response,window);
		resultDoc = UIUtils.lazy(resultDoc);
		resultDoc = UIUtils.qNameConverter(resultDoc);
		PageUtils.clearCache(inputURL, config);
		resultDoc = UIUtils.extractScript(request, response, resultDoc, inputURL);
		cacheWindow(resultDoc,inputURL, config,NetUtils.getContextName(request));
		logger.info("结束-中间文件生成缓存文件: " + inputURL);
		return resultDoc;
	}
	
	/**
	 * Hoists an html child of the root into a document of its own, then runs the xforms step only
	 * when a model element in the xforms namespace appears anywhere in that document.
	 */
	@SuppressWarnings("unchecked")
	private static Document processXForms(Document resultDoc, String inputURL, String config){
		Element html =  resultDoc.getRootElement().element("html");
		
		Document htmlDoc;
		if(html == null){
			htmlDoc = resultDoc;
		}else{
			// The element is detached first, because dom4j will not add a node that still has a
			// parent to a new document.
			html.getParent().remove(html);//dom4j 判断是否有Parent是根据getParent是否为空，而rootElement是没有parent的。
			htmlDoc = DocumentHelper.createDocument(html);
		}
		
		//模型处理
		if(htmlDoc.selectSingleNode("//*[local-name()='model' and namespace-uri()='http://www.callavel.com/xforms']") != null){	// xforms
			return UIUtils.xforms(htmlDoc);
		}else{
			return htmlDoc;
		}
	}
	
	// 本地方法
	protected static native void signCacheFile(String filePath);
	/**
	 * readCache throws CALLAVEL000057 when this returns false.
	 */
	protected static native boolean verifyCacheFile(String filePath);
	protected static native void signMiddleFile(String filePath);
	/**
	 * readMiddle throws CALLAVEL000058 when this returns false for the plain middle file.
	 */
	protected static native boolean verifyMiddleFile(String filePath);
	/**
	 * Both load methods return Object, which readMiddle casts to Document; they receive the app
	 * name and the app license file name from CallavelConfig.
	 */
	protected static native Object loadMiddleFileByAppLicense(String inputURL, String filePath,String appName, String appLicenseFile);
	protected static native Object loadMiddleFile(String inputURL, String filePath,String appName, String appLicenseFile);

	/**
	 * Unlike the middle file, the cache path includes config and context.
	 */
	private static void cacheWindow(Document window,String inputURL, String config, String context) {
		String resultPath = PageUtils.getCacheFile(inputURL, config, context);
		PageUtils.writeFile(window, resultPath, true);
		long time = System.currentTimeMillis();
		// Signed right after writing. readCache verifies the signature and throws CALLAVEL000057 on
		// failure.
		WindowCompiler.signCacheFile(resultPath);
		if (logger.isDebugEnabled()) {
			time = System.currentTimeMillis() - time;
			logger.debug("signCacheFile'" + resultPath + "'耗时：" + time);
		}
	}

	/**
	 * The middle path depends only on inputURL, so all configs share one middle file.
	 */
	private static void cacheMiddle(Document middle,String inputURL, String config) {
		String resultPath = PageUtils.getMiddleFile(inputURL);
		PageUtils.writeFile(middle, resultPath, true);
		// The elapsed time covers only the signing call, and it is logged only at debug level.
		long time = System.currentTimeMillis();
		WindowCompiler.signMiddleFile(resultPath);
		if (logger.isDebugEnabled()) {
			time = System.currentTimeMillis() - time;
			logger.debug("signMiddleFile'" + resultPath + "'耗时：" + time);
		}
	}

	/**
	 * Returns null when the cache file is missing or reads as null; a file that fails verification
	 * throws instead.
	 */
	private static Document readCache(String inputURL, String config, String context) {		
		String cacheURL = PageUtils.getCacheURL(inputURL, config, context);
		String pathName = ResourceManagerWrapper.instance().getRealPath(cacheURL);

		if (hasFile(pathName)) {
			long time = System.currentTimeMillis();
			boolean success = WindowCompiler.verifyCacheFile(pathName);
			if (logger.isDebugEnabled()) {
				time = System.currentTimeMillis() - time;
				logger.debug("verifyCacheFile'" + pathName + "'耗时：" + time);
			}
			if (success) {
				Document doc = PageUtils.readFile(new File(pathName));
				if (doc != null) {
					return doc;
				}
			} else {
				throw UIException.create("CALLAVEL000057", inputURL);
			}
		}
		return null;
	}

	/**
	 * The plain middle file takes precedence over the encrypted one. The encrypted one needs the
	 * app license file to exist, otherwise CALLAVEL000059. Returns null if neither file exists.
	 */
	private static Document readMiddle(String inputURL) {
		// The debug timing starts before path resolution, so the logged time includes it as well
		// as verification.
		long time = System.currentTimeMillis();
		String middleURL = PageUtils.getMiddleURL(inputURL);
		String pathName = ResourceManagerWrapper.instance().getRealPath(middleURL);

		if (hasFile(pathName)) {
			boolean success = WindowCompiler.verifyMiddleFile(pathName);
			if (logger.isDebugEnabled()) {
				time = System.currentTimeMillis() - time;
				logger.debug("verifyCacheFile'" + pathName + "'耗时：" + time);
			}
			if (success) {
				// If the plain load returns null, control falls through to the final return null,
				// and compile then reports CALLAVEL000013.
				String appLicenseFile = CallavelConfig.getAppLicenseFileName(inputURL);
				Document doc = (Document)WindowCompiler.loadMiddleFile(inputURL, pathName,CallavelConfig.getAppName(inputURL, false),appLicenseFile);
				if (doc != null) {
					return doc;
				}
			} else {
				throw UIException.create("CALLAVEL000058", inputURL);
			}
		} else if(hasFile(getEncryptFileName(pathName))) {
			// appLicense文件判断
			String appLicenseFile = CallavelConfig.getAppLicenseFileName(inputURL);
			if(!new File(appLicenseFile).exists()){
				throw UIException.create("CALLAVEL000059", inputURL);
			}
			Document doc = (Document)WindowCompiler.loadMiddleFileByAppLicense(inputURL,pathName,CallavelConfig.getAppName(inputURL, false),appLicenseFile);
			if(null != doc)
				return doc;
			throw UIException.create("CALLAVEL000059", inputURL);
		}
		return null;
	}

	/**
	 * The stream is always closed. Any read or parse error is wrapped as CALLAVEL000016.
	 */
	public static DefaultXMLDocument loadWindow(String pathName) {
		// Parses with SAX into an XMLContentHandler and returns the document it built; both
		// boolean flags are passed as false.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(pathName));
			XMLContentHandler h = new XMLContentHandler();
			XMLUtils.inputStreamToSAX(fis, pathName, h, false, false);
			return h.getDocument();			
		} catch (Exception e) {
			throw UIException.create(e, "CALLAVEL000016", pathName);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
				fis = null;
			}
		}
	}

	/**
	 * Directories return false, and a null path makes the File constructor throw
	 * NullPointerException, which is caught and yields false.
	 */
	public static boolean hasFile(String pathName) {
		try {
			File file = new File(pathName);
			return file.exists() && file.isFile();
		} catch (Exception e) {
		}
		return false;
	}
	
	public static boolean isDebug(){
		return SystemUtils.isDebug();
	}

	/**
	 * A parse failure returns null instead of throwing.
	 */
	private static Document readFile(File f) {
		Document doc = null;
		try {
			SAXReader reader = new SAXReader();
			doc = reader.read(f);
		} catch (DocumentException e) {
			return null;
		}
		return doc;
	}

}
