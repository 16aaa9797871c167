/*
 * Static helpers for the UI layer. They resolve window and resource paths, and render page
 * documents through a fixed chain: URL rewrite, lazy marking, QName conversion, then HTML 4 or
 * HTML5 conversion, then HTTP serialization. They also run XBL, XForms and XSLT compilation and
 * build canned success replies. getWindowContext gathers request parameters and, when a business
 * session exists, calls actions for system parameters and task data and reads the permission
 * lists. It then merges everything into an XML document or a JSON object according to the Accept
 * type. The XForms compiler is one static instance, configured once at class load and shared by
 * every xforms call.
 */
package com.callavel.ui.util;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.callavel.biz.action.impl.SysParam;
import com.callavel.biz.action.impl.TaskData;
import com.callavel.biz.client.Action;
import com.callavel.biz.client.ActionEngine;
import com.callavel.biz.client.ActionResult;
import com.callavel.biz.client.ActionUtils;
import com.callavel.biz.client.Actions;
import com.callavel.common.MessageUtils;
import com.callavel.common.SystemUtils;
import com.callavel.message.UIMessages;
import com.callavel.ui.CallavelConfig;
import com.callavel.ui.LanguageEngine;
import com.callavel.ui.WindowCompilerHelper;
import com.callavel.ui.exception.UIException;
import com.callavel.ui.serializer.HTMLConverter;
import com.callavel.ui.serializer.HttpSerializer;
import com.callavel.ui.serializer.LazyEngine;
import com.callavel.ui.serializer.QNameConverter;
import com.callavel.ui.serializer.XHTMLRewrite;
import com.callavel.ui.system.service.permission.AgentList;
import com.callavel.ui.system.service.permission.FunctionTree;
import com.callavel.ui.system.service.permission.WidgetList;
import com.callavel.ui.xml.TransformerUtils;
import com.callavel.xbl.dom.DefaultXMLDocument;
import com.callavel.xbl.io.HaloXMLReader;
import com.callavel.xbl.runtime.URLConvert;
import com.callavel.xbl.runtime.XBLContext;
import com.callavel.xbl.runtime.XBLEngine;
import com.callavel.xbl.runtime.XBLException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.SAXReader;

public class UIUtils {
	/**
	 * Single compiler shared by all xforms calls; the static block gives it an empty base, the
	 * resources directory and an empty parameter map before first use.
	 */
	private static net.zennonix.compiler.Compiler XFORMS_ENGINE = null;
	static {
		XFORMS_ENGINE = new net.zennonix.compiler.Compiler();
		XFORMS_ENGINE.setBase("");
		XFORMS_ENGINE.setResourcesdir("/zennonix/resources/");
		XFORMS_ENGINE.setParams(new HashMap<>());
	}

	/**
	 * Matches only the two exact suffixes, so "page.w" and "page.W" are windows while "page.w.xml"
	 * is not.
	 */
	public static boolean isWindow(String path) {
		if (path != null) {// 参数path
			// 为空时，判断条件为false
			return path.endsWith(".w") || path.endsWith(".W");
		} else {
			return false;
		}
	}

	/**
	 * 转换文件路径为真实路径，如果文件本身是真实路径将直接返回，如果不是真实路径则依赖当前路径计算另外一种的真实路径
	 */
	public static String toRealPath(String referencePath, String filePath) {
		// Paths with a model marker, and absolute paths that carry no UI variable, keep filePath
		// unchanged apart from the dot trimming at the end; clsid paths skip even that.
		String result = filePath;
		if (filePath != null) {
			if (filePath.startsWith("clsid:") || filePath.startsWith("CLSID:"))// 如果是clsid类型的路径直接返回
				return result;
			if (!SystemUtils.hasModelVar(filePath)) {// 没有有效模型标记
				if (SystemUtils.hasUIVar(filePath)) {
					// The UI variable is replaced with the UI value configured for the reference
					// path, not for the file itself.
					result = SystemUtils.processUIVar(filePath, CallavelConfig.getUIValue(referencePath));// 需要考虑ui文件的替换
				} else if (URLConvert.isRelativePath(filePath)) {// 如果是相对路径
					// A relative path needs a reference path to resolve against; without one the
					// CALLAVEL000054 error is thrown.
					if (referencePath == null)// 如果没有有效参考路径那么无法转换
						throw  UIException.create("CALLAVEL000054", filePath);
					
					// The base keeps its trailing slash, so "/a/b/page.w" yields "/a/b/" before
					// the model marker is added; a reference path with no "/" leaves the relative
					// filePath unresolved.
					int idx = referencePath.lastIndexOf("/");
					if (idx != -1) {
						String tmpBase = referencePath.substring(0, idx + 1);
						tmpBase = SystemUtils.addModelVar(tmpBase);
						result = tmpBase + filePath;
					}
				}
			}
		}

		return trimDots(result);
	}

	/**
	 * Normalizes "." and ".." segments with a stack, e.g. "a/b/../c/./d" pushes a, b, pops b,
	 * pushes c and d and returns "a/c/d". A leading "/" survives as an empty first segment, while
	 * a trailing "/" is lost because split drops trailing empty strings.
	 */
	private static String trimDots(String path) {
		if (path != null) {
			String[] items = path.split("/");
			Stack<String> pathItems = new Stack<String>();
			for (int i = 0; i < items.length; i++) {
				if (items[i].equals(".")) {
					continue;
				} else if (items[i].equals("..")) {
					// A ".." with nothing left to pop means the path climbs above its root, so the
					// original string is returned un-normalized.
					if (pathItems.size() <= 0) {
						return path;
					}
					pathItems.pop();
				} else {
					pathItems.push(items[i]);
				}
			}
			String newPath = "";
			for (int i = 0; i < pathItems.size(); i++) {
				if (i != 0) {
					newPath += "/";
				}
				newPath += pathItems.get(i);
			}
			return newPath;
		}
		return path;
	}

	/**
	 * Fixed second argument passed to Escape.encrypt by getVersion.
	 */
	private static final String _VERSION = "533.4500.ui";

	// 用版本串对数据进行编码
	public static String getVersion(String data) {
		return Escape.encrypt(data, _VERSION);
	}

	public static void outputXML(HttpServletResponse response, Document xml) throws IOException {
		// The document text is encoded as UTF-8 to match the charset the byte overload declares.
		outputXML(response, xml.asXML().getBytes("UTF-8"));
	}

	/**
	 * Headers are set before the body is written, and the stream is closed afterwards, so nothing
	 * more can be added to this response.
	 */
	public static void outputXML(HttpServletResponse response, byte[] data) throws IOException {
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/xml");
		OutputStream outputStream = response.getOutputStream();
		outputStream.write(data);
		outputStream.flush();
		outputStream.close();
	}

	/**
	 * The HTML converters work on the QName form that qNameConverter produces, so the steps must
	 * run in this order; the classic-UI flag of the request picks HTML 4 over HTML5 output.
	 */
	public static void ouputXHTML(HttpServletRequest request, HttpServletResponse response, Document document)
			 {
		document = xhtmlRewrite(request, response, document);
		document = lazy(document);
		document = qNameConverter(document);
		document = CallavelConfig.isClassicUI(request)?htmlConverter(document):html5Converter(document);
		httpSerializer(request, response, document);
	}

	/**
	 * 处理XHTML中普通超链接、CSS样式文件、JS脚本文件、IMG图片文件URL重写
	 */
	public static Document xhtmlRewrite(HttpServletRequest request, HttpServletResponse response, Document document) {
		return XHTMLRewrite.execute(request, response, document);
	}

	/**
	 * 给所有xhtml添加lazy标记
	 */
	public static Document lazy(Document document) {
		// LazyEngine changes the document in place, so the same instance is handed back.
		LazyEngine.execute(document);
		return document;
	}

	/**
	 * 输出xhtml时，将带命名空间元素改为QName方式，如:<jx:bind/>==>{jx}bind, 输出为text/html
	 */
	public static Document qNameConverter(Document document) {
		return QNameConverter.execute(document);
	}

	/**
	 * 处理客户端浏览器的JS脚本，将head中的脚本写入缓存JS文件，并以script引用加入到xhtml中
	 */
	public static Document extractScript(HttpServletRequest request, HttpServletResponse response, Document document,String recordURL) {
		// The three inline head scripts are found by id and concatenated in the fixed order xbl,
		// xf, lazy; head is non-null whenever any of them is found, since all are selected under
		// html/head.
		Element head = (Element)document.selectSingleNode("html/head");
		Node xbl_script = document.selectSingleNode("html/head/script[@id='xbl_script']");
		Node xf_script = document.selectSingleNode("html/head/script[@id='xf_script']");
		Node lazy_script = document.selectSingleNode("html/head/script[@id='lazy_script']");

		if (xbl_script != null || xf_script != null || lazy_script != null) {
			String scripts = "";
			if (xbl_script != null)
				scripts += xbl_script.getText();
			if (xf_script != null)
				scripts += xf_script.getText();
			if (lazy_script != null)
				scripts += lazy_script.getText();
			// The cache file name, its URL and its path on disk are all derived from the same
			// recordURL, request language and context name.
			String jsFile = PageUtils.getCacheJSFileName(recordURL,NetUtils.getLanguage(request),NetUtils.getContextName(request));
			String jsFileURL = PageUtils.getCacheJSURL(jsFile,recordURL,NetUtils.getLanguage(request),NetUtils.getContextName(request));
			// The inline scripts are removed only after the cache file is written, so a failed
			// write leaves the page with its scripts inline.
			if(PageUtils.writeFile(scripts,PageUtils.getCacheJSFile(jsFile,recordURL,NetUtils.getLanguage(request),NetUtils.getContextName(request)))){
				if (xbl_script != null)
					head.remove(xbl_script);
				if (xf_script != null)
					head.remove(xf_script);
				if (lazy_script != null)
					head.remove(lazy_script);
				Element script = head.addElement("script");
				script.addAttribute("type","text/javascript");
				String rewriteURL = URLRewriter.rewriteResourceURL(request, response, jsFileURL, new ArrayList<>());
				// The version parameter is appended with "&" or "?" as needed, e.g. "/x.js"
				// becomes "/x.js?$version=<uuid>". A fresh UUID per call gives every response a
				// distinct script URL.
				if (rewriteURL.contains("?"))
					rewriteURL += "&";
				else
					rewriteURL += "?";
				script.addAttribute("src",rewriteURL + "$version=" + UUID.randomUUID());
			}
		}
		
		return document;
	}

	/**
	 * document内含qname的元素输出时转换为html支持的text/html
	 */
	public static Document htmlConverter(Document document) {
		// The second argument selects the HTML level, 4 here and 5 in html5Converter.
		return HTMLConverter.execute(document, 4);
	}

	/**
	 * document内含qname的元素输出时转换为html5支持的text/html
	 */
	public static Document html5Converter(Document document) {
		return HTMLConverter.execute(document, 5);
	}

	/**
	 * 序列化xhtml到HTTPClient，输出内容
	 */
	public static void httpSerializer(HttpServletRequest request, HttpServletResponse response, Document document) {
		// Delegates with out set to true.
		httpSerializer(request, response, document, true);
	}

	/**
	 * 序列化xhtml到HTTPClient，输出内容
	 */
	public static void httpSerializer(HttpServletRequest request, HttpServletResponse response, Document document, boolean out) {
		HttpSerializer.execute(request, response, document, out);
	}

	/**
	 * 解析xbl
	 */
	public static Document xbl(Document document, String windowFileURL, String language) {
		// The dom4j document is first re-read into a DefaultXMLDocument, because the XBL engine
		// works on that type.
		return xbl(toDefaultXMLDocument(document), windowFileURL, language);
	}

	private static DefaultXMLDocument toDefaultXMLDocument(Document document) {
		HaloXMLReader haloXMLReader = new HaloXMLReader();
		DocumentSource source = new DocumentSource(document);
		try {
			// A parse failure is rethrown as a UIException carrying the original message and
			// cause.
			return haloXMLReader.read(source.getInputSource());
		} catch (DocumentException e) {
			throw new UIException(e.getMessage(), e);
		}
	}

	/**
	 * 初始化XBLContext
	 */
	private static void initXBLContext(XBLContext context, String windowFileURL, String language) {
		// Fills the context keys the XBL run reads. Process and activity are derived from the
		// window URL and stored only when found, and client is "PC" or "MOBILE" as decided by
		// getClient.
		context.put("system.windowFileURL", windowFileURL);
		context.put("system.bizPath", CallavelConfig.getHome() + "/model/BIZ");
		context.put("system.language", language);

		context.put("system.window.version", CallavelConfig.getApplicationResourceVersion(windowFileURL));

		String process = NetUtils.getProcess(windowFileURL);
		if (process != null) {
			context.put("system.process", process);
		}
		String activity = NetUtils.getActivity(windowFileURL);
		if (activity != null) {
			context.put("system.activity", activity);
		}

		context.put("client", getClient(windowFileURL));
	}

	/**
	 * 解析xbl
	 */
	public static Document xbl(DefaultXMLDocument document, String windowFileURL, String language) {
		// Each call gets a fresh context. serializerOuputPool runs after excute because it reads
		// from the context the engine filled; XBLException propagates unchanged.
		XBLContext context = new XBLContext();
		initXBLContext(context, windowFileURL, language);
		XBLEngine engine = new XBLEngine(document, null, context);
		try {
			Document outDoc = engine.excute();
			// 处理内容输出serializer
			WindowCompilerHelper.serializerOuputPool(context);
			return outDoc;
		} catch (XBLException e) {
			throw e;
		}
	}

	/**
	 * 根据窗口路径判断客户端类型(PC或MOBILE)
	 */
	public static String getClient(String windowPath) {
		// The path must be non-null. "/mobileUI/a.w" and "/x/page.m.w" give "MOBILE", while
		// "/x/page.w" gives "PC".
		String client = "PC";
		if (windowPath.startsWith("/mobileUI") || windowPath.endsWith(".m.w")) {
			client = "MOBILE";
		}
		return client;
	}

	public static Document xforms(Document document) {
		try {
			// The compiler works on text, so the document is serialized, compiled and parsed back.
			// Any failure becomes a CALLAVEL000041 error.
			StringReader reader = new StringReader(document.asXML());
			// Runs on the shared static compiler; the returned buffer is parsed again into a new
			// dom4j document.
			StringBuffer tagBuffer = XFORMS_ENGINE.compile2(reader);
			return new SAXReader().read(new StringReader(tagBuffer.toString()));
		} catch (Exception e) {
			throw  UIException.create(e,"CALLAVEL000041");
		}
	}

	/**
	 * Returns null when there is no stylesheet. The params map must be non-null, since every entry
	 * is set as a transformer parameter. The Saxon factory is requested by class name.
	 */
	public static Document xslt(Document xslFile, Document xmlFile, Map<String, Object> params) {
		if (xslFile != null) {
			try {
				Templates templates = TransformerUtils.getTemplates(new DocumentSource(xslFile), "net.sf.saxon.TransformerFactoryImpl", new HashMap<>(), null, null);
				if (xmlFile == null) {
					// A missing input is replaced by a document whose only element is an empty
					// "null" root, so the transform still has a source.
					xmlFile = DocumentFactory.getInstance().createDocument();
					xmlFile.addElement("null");
				}
				DocumentSource xmlSource = new DocumentSource(xmlFile);
				DocumentResult result = new DocumentResult();
				Transformer transformer = templates.newTransformer();
				for (String key : params.keySet())
					transformer.setParameter(key, params.get(key));
				transformer.transform(xmlSource, result);
				return result.getDocument();
			} catch (Exception e) {
				// Any compile or transform failure is reported as a CALLAVEL000042 error.
				throw  UIException.create(e,"CALLAVEL000042");
			}
		} else
			return null;
	}

	/**
	 * Reads master.properties from the classpath on every call. It returns null when the key is
	 * absent, and "" when loading throws an IOException; close failures are ignored.
	 */
	protected static String getCode(String key) {
		String code = "";
		InputStream inputStream = UIUtils.class.getClassLoader().getResourceAsStream("master.properties");
		try {
			Properties properties = new Properties();
			properties.load(inputStream);
			code = (String) properties.getProperty(key);
		} catch (IOException e) {
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
			}
		}
		return code;
	}

	/**
	 * Picks the JSON or XML success body from the Accept value.
	 */
	public static String success(String accept) {
		return ActionUtils.isJSON(accept)?successJSON():successXML();
	}

	/**
	 * Success reply with flag true and every other field an empty string; successXML carries the
	 * same fields as empty elements.
	 */
	public static String successJSON() {
		StringBuilder buf = new StringBuilder();
		buf.append("{");
		buf.append("\"flag\":true,");
		buf.append("\"message\":\"\",");
		buf.append("\"stack\":\"\",");
		buf.append("\"data\":\"\",");
		buf.append("\"reason\":\"\",");
		buf.append("\"messages\":\"\",");
		buf.append("\"code\":\"\"");
		buf.append("}");
		return buf.toString();
	}

	public static String successXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		buf.append("<root>");
		buf.append("<flag>true</flag>");
		buf.append("<code/>");
		buf.append("<message/>");
		buf.append("<reason/>");
		buf.append("<messages/>");
		buf.append("<data/>");
		buf.append("<stack/>");
		buf.append("</root>");
		return buf.toString();
	}

	public static void checkWin32() {
	}

	/**
	 * 判断ui是否具有debug功能，Logger.getLogger("com.callavel.ui.debug")的level设置为DEBUG时，就可以debug调试
	 */
	protected static boolean isUIDebug() {
		return Logger.getLogger("com.callavel.ui.debug").isDebugEnabled();
	}

	/**
	 * A non-empty request parameter wins; otherwise the value derived from the path is used, which
	 * may be null.
	 */
	private static String getProcess(HttpServletRequest request, String requestPath) {
		String process = request.getParameter("process");
		if (process == null || process.length() == 0) {
			process = NetUtils.getProcess(requestPath);
		}
		return process;
	}

	/**
	 * Same fallback as getProcess, applied to the activity parameter.
	 */
	private static String getActivity(HttpServletRequest request, String requestPath) {
		String process = request.getParameter("activity");
		if (process == null || process.length() == 0) {
			process = NetUtils.getActivity(requestPath);
		}
		return process;
	}

	// 得到加载页面的各种参数
	@SuppressWarnings("rawtypes")
	private static Map<String, String> getRequestParams(HttpServletRequest request, String requestPath) {
		// Parameters starting with "$" are skipped. For a multi-valued parameter each put
		// overwrites the last, so "?a=1&a=2" yields a=2, and a file upload value throws
		// UnsupportedOperationException.
		Map<String, String> result = new HashMap<String, String>();
		Map params = request.getParameterMap();
		for (String key : ((Set<String>) params.keySet())) {
			if (key.startsWith("$")) {
				continue;
			}
			Object value = params.get(key);
			if (value instanceof String[]) {
				String[] values = (String[]) value;
				for (int i = 0; i < values.length; i++) {
					result.put(key, values[i]);
				}
			} else if (value instanceof FileItem) {
				throw new UnsupportedOperationException();
			}
		}
		// task, process and activity always exist; the + "" turns a null process or activity into
		// the text "null".
		if (!result.containsKey("task")) {
			result.put("task", "");
		}
		if (!result.containsKey("process")) {
			result.put("process", getProcess(request, requestPath) + "");
		}
		if (!result.containsKey("activity")) {
			result.put("activity", getActivity(request, requestPath) + "");
		}
		// Language is always overwritten from the request, and "$skin" is added after the filter,
		// so it is the only "$" key in the map.
		result.put("language", NetUtils.getLanguage(request));
		String skin = NetUtils.getSkin(request);
		result.put("$skin", skin);
		return result;
	}

	public static native String getWindowIdentifier(String path);

	protected static native Object processWindowContext(HttpServletRequest request, HttpSession session, String path, Object json);

	/**
	 * 得到页面执行时的上下文信息
	 */
	@SuppressWarnings("unchecked")
	public static Object getWindowContext(HttpServletRequest request, String requestPath) {
		// Delegates with call set to true, so the JSON context goes through processWindowContext.
		return getWindowContext(request, requestPath, true);
	}

	@SuppressWarnings("unchecked")
	public static Object getWindowContext(HttpServletRequest request, String requestPath, boolean call) {
		String accept = NetUtils.getAccept(request);
		Map<String, String> activityParams = getRequestParams(request, requestPath);
		Object sbaseData = null;
		Object tbaseData = null;
		Object rbaseData = null;
		Object ubaseData = null;
		Object permissionData = null;
		// Business actions and permission lists are fetched only with a business session id.
		// Without one a CALLAVEL002012 warning with path and query is logged, and the context
		// holds only the request parameters.
		boolean hasSessionId = NetUtils.getBSessionID(request) != null;
		if (hasSessionId) {
			Actions actions = new Actions();
			String process = getProcess(request, requestPath);
			String activity = getActivity(request, requestPath);

			// Logging is requested only by "$log" equal to "1" after trimming.
			boolean isLog = (request.getParameter("$log") != null && request.getParameter("$log").trim().equals("1"));
			// 如果需要记录活动日志,则加入openActivityAction
			if (isLog) {
				String executor = NetUtils.getExecutor(request);
				String executeContext = NetUtils.getExecuteContext(request);
				Action openActivityAction = new Action();
				openActivityAction.setProcess(process);
				openActivityAction.setActivity(activity);
				openActivityAction.setName("openActivityAction");
				openActivityAction.setExecutor(executor);
				openActivityAction.setExecuteContext(executeContext);
				actions.addAction(openActivityAction);
			}

			boolean reqSysParam = SysParam.isRequired(request);
			if (reqSysParam) {
				actions.addAction(SysParam.getBizParamAction(request, process, activity));
			}

			boolean reqTaskData = TaskData.isRequired(request);
			if (reqTaskData) {
				actions.addAction(TaskData.queryTaskDataAction(request, process, activity));
			}

			// 调用action获取系统参数和任务数据
			if (!actions.getActions().isEmpty()) {
				// The actions run in one call, and the returned datas follow the order they were
				// added: openActivity, then system parameters, then task data.
				ActionResult result = ActionEngine.invokeActions(actions, accept, NetUtils.getBSessionID(request), LanguageEngine.getLanguage(request), null);
				if (!result.isSuccess()) {
					// On failure the action content itself is returned instead of a context, so
					// callers receive either a context or a failure body.
					return result.getContent();
				} else {
					List<Object> datas = result.getDatas();
					if (ActionUtils.isXML(accept)) {
						if (reqSysParam) {
							// Each index counts the actions added before it: with logging and both
							// requests, system parameters sit at 1 and task data at 2; with only
							// task data, it sits at 0.
							int index = 0;
							if (isLog) {
								index++;
							}
							// In XML mode each result is transformed, and only the first child of
							// the transformed root is kept.
							sbaseData = SysParam.transformResult((Element) datas.get(index)).getRootElement().elements().get(0);
						}
						if (reqTaskData) {
							int index = 0;
							if (isLog) {
								index++;
							}
							if (reqSysParam) {
								index++;
							}
							tbaseData = TaskData.transformResult((Element) datas.get(index)).getRootElement().elements().get(0);

						}

					} else {
						if (reqSysParam) {
							int index = 0;
							if (isLog) {
								index++;
							}
							sbaseData = datas.get(index);
						}
						if (reqTaskData) {
							int index = 0;
							if (isLog) {
								index++;
							}
							if (reqSysParam) {
								index++;
							}
							tbaseData = datas.get(index);
						}
					}
				}
			}

			// Each list is fetched only when its "$" parameter equals "true", ignoring case; the
			// function tree and widget list use "/" plus the UI value of the request path.
			if ("true".equalsIgnoreCase(request.getParameter("$functionTree"))) {
				permissionData = FunctionTree.execute(request, "/" + CallavelConfig.getUIValue(NetUtils.getRequestPath(request)));
			}

			if ("true".equalsIgnoreCase(request.getParameter("$widgetList"))) {
				ubaseData = WidgetList.execute(request, "/" + CallavelConfig.getUIValue(NetUtils.getRequestPath(request)));
			}
			
			if ("true".equalsIgnoreCase(request.getParameter("$agentList"))) {
				rbaseData = AgentList.execute(request);
			}	

		} else {
			String message = MessageUtils.getMessage(UIMessages.class, "CALLAVEL002012", new Object[] { NetUtils.getRequestPath(request), request.getQueryString() });
			Logger.getLogger(UIUtils.class).warn(message);
		}

		// 使用获取到的数据生成一个整体数据
		if (ActionUtils.isXML(accept)) {
			// Builds root/flag/data/form, with every request parameter as a child of input/params
			// named by its key.
			Document result = DocumentHelper.createDocument();
			Element outRoot = result.addElement("root");
			Element flag = outRoot.addElement("flag");
			flag.setText("true");
			Element data = outRoot.addElement("data");
			Element formElement = data.addElement("form");
			Element inputParams = formElement.addElement("input");
			Element params = inputParams.addElement("params");
			for (String key : activityParams.keySet()) {
				Element content = params.addElement(key);
				content.setText(activityParams.get(key) + "");
			}
			if (sbaseData != null) {
				// Elements are cloned because they still belong to other documents, and dom4j
				// refuses to add a node that already has a parent.
				formElement.add((Element) ((Element) sbaseData).clone());
			}
			if (tbaseData != null) {
				formElement.add((Element) ((Element) tbaseData).clone());
			}
			if (permissionData != null) {
				Element functionTree = formElement.addElement("functionTree");
				// Function tree and widget list arrive as whole documents, while the agent list is
				// a bare element, hence the different casts.
				Document r = (Document) permissionData;
				for (Element element : (List<Element>) r.getRootElement().elements()) {
					functionTree.add((Element) element.clone());
				}
			}
			if (ubaseData != null) {
				Element widgetList = formElement.addElement("widgetList");
				Document r = (Document) ubaseData;
				for (Element element : (List<Element>) r.getRootElement().elements()) {
					widgetList.add((Element) element.clone());
				}
			}
			if (rbaseData != null) {
				Element agentList = formElement.addElement("agentList");
				Element r = (Element) rbaseData;
				for (Element element : (List<Element>) r.elements()) {
					agentList.add((Element) element.clone());
				}
			}
			return result;
		} else {
			try {
				// Unlike the XML form, params, bizParams and taskData are always present, with
				// empty objects standing in for missing data. The call flag only affects this JSON
				// branch.
				JSONObject result = new JSONObject();
				JSONObject params = new JSONObject();
				result.put("params", params);
				for (String key : activityParams.keySet()) {
					params.put(key, activityParams.get(key));
				}

				if (sbaseData == null)
					sbaseData = new JSONObject();

				result.put("bizParams", sbaseData);

				if (tbaseData == null)
					tbaseData = new JSONObject();

				result.put("taskData", tbaseData);

				if (SystemUtils.isDebug()) {
					result.put("isDebug", true);
				}

				// The function tree and widget list are copied key by key into new objects,
				// whereas the agent list is stored as received.
				if (permissionData != null) {
					JSONObject functionTree = new JSONObject();
					result.put("functionTree", functionTree);
					JSONObject value = (JSONObject) permissionData;
					for (String key : value.keySet()) {
						functionTree.put(key, value.get(key));
					}
				}

				if (ubaseData != null) {
					JSONObject widgetList = new JSONObject();
					result.put("widgetList", widgetList);
					JSONObject value = (JSONObject) ubaseData;
					for (String key : value.keySet()) {
						widgetList.put(key, value.get(key));
					}
				}

				if (rbaseData != null) {
					result.put("agentList", rbaseData);
				}

				// With call set, the assembled context goes to processWindowContext, and a session
				// is created if none exists. Otherwise it is wrapped as {flag:true, data}.
				if (call) {
					return processWindowContext(request, request.getSession(true), requestPath, result);
				} else {
					JSONObject root = new JSONObject();
					root.put("flag", true);
					root.put("data", result);
					return root;
				}
			} catch (JSONException e) {
				// The + "" keeps the message a string even when the exception has none.
				throw new RuntimeException(e.getMessage() + "", e);
			}
		}
	}

}
