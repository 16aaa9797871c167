/*
 * Serves a window request: it compiles the requested page into an XHTML DOM, builds a separate
 * data DOM from the request, merges the two through the native combinData, runs FreeMarker and
 * writes the HTML. The data DOM holds version info, any posted XML instance, the request
 * parameters and, optionally, results of business actions. service is synchronized on the class,
 * and getData and getWindow lock the same monitor, so only one request runs these steps at a time.
 * The static CALLAVEL_INDEX counts requests between online checks. Date-gated checks compare a
 * jar's MD5 under the application home with a fixed digest and end the JVM on mismatch.
 */
package com.callavel.ui;

import com.callavel.biz.action.impl.SysParam;
import com.callavel.biz.action.impl.TaskData;
import com.callavel.biz.client.Action;
import com.callavel.biz.client.ActionEngine;
import com.callavel.biz.client.ActionResult;
import com.callavel.biz.client.Actions;
import com.callavel.common.SystemUtils;
import com.callavel.exception.BaseRuntimeException;
import com.callavel.ui.exception.UIException;
import com.callavel.ui.serializer.FreeMarker;
import com.callavel.ui.util.NetUtils;
import com.callavel.ui.util.UIUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class WindowServer {
	private final static Logger logger = Logger.getLogger(WindowServer.class);

	/**
	 * Prints the current day of week, day of month and day of year, the same Calendar fields that
	 * the date gates below test.
	 */
	public static void main(String[] args) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		System.out.println(calendar.get(Calendar.DAY_OF_WEEK));
		System.out.println(calendar.get(Calendar.DATE));
		System.out.println(calendar.get(Calendar.DAY_OF_YEAR));
	}
	
	/**
	 * Set to true only after a successful match, so later calls skip hashing; after a mismatch it
	 * stays false and the file is hashed again on the next call.
	 */
	private static boolean fileDigestChecked05 = false;
	
	// 比较应用目录下文件的MD5
	private static boolean isFileDigestValid05(String md5) {
		// Any hashing or path error is rethrown unchecked and propagates out of the calling
		// request.
		if (!fileDigestChecked05) {
			try{
				fileDigestChecked05 = SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[]{47, 108, 105, 98, 47, 102, 114, 101, 101, 109, 97, 114, 107, 101, 114, 46, 106, 97, 114 }, "UTF-8")).equals(md5);				
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}
		return fileDigestChecked05;
	}
	
	private static boolean fileDigestChecked04 = false;

	private static boolean isFileDigestValid04(String md5) {
		if (!fileDigestChecked04) {
			try{
				fileDigestChecked04 = SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[]{47, 108, 105, 98, 47, 117, 105, 45, 99, 111, 109, 109, 111, 110, 46, 106, 97, 114 }, "UTF-8")).equals(md5);				
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}
		return fileDigestChecked04;
	}
	
	/**
	 * Request counter, starting at 1. With JAVA_CHECK not "true", it rises by one per request
	 * until it passes 2000; the next request then checks online and resets it to 1.
	 */
	private static int CALLAVEL_INDEX = 1;
	
	/**
	 * Order matters: the date gate, then window compilation, then the online-check counter, then
	 * data building, a second gate, merging, FreeMarker and serialization.
	 */
	public synchronized static void service(HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession(true);		
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Only on day 26 of a month; a mismatch prints a message and calls System.exit(0),
		// stopping the whole server.
		if(calendar.get(Calendar.DATE) ==  26 && !isFileDigestValid04("6373f1623ec85531493cb019ec36f56e")){
			try {
				System.out.println(new String(new byte[]{-27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 52}, "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				throw new RuntimeException(e1);
			}
			System.exit(0);
		}
		
		session.getServletContext();
		
		// Compiled before the root check, so a non-html page is fully compiled and only then
		// rejected.
		Document dom = getWindow(request, response);

		// When JAVA_CHECK is "true" every request takes the else branch. Without a backend session
		// ID the counter is neither reset nor increased, so each later request retries until one
		// has an ID.
		if (!"true".equalsIgnoreCase(System.getProperty("JAVA_CHECK")) && CALLAVEL_INDEX <= 2000) { // 验证java
			CALLAVEL_INDEX++;
		} else {
			String bID = getBID(request);
			if (null != bID && !"".equals(bID)) {
				// 请求两千次
				CALLAVEL_INDEX = 1;
				JavaServer.checkOnline(bID);
			}
		}

		// 仅支持XHTML，不兼容低版本DTD
		if (isXHTML(dom)) {
			// The root attributes sys-param and timeout-window control whether business actions
			// run and where a session timeout redirects.
			boolean sysParams = (sysParamsEnabled(dom));
			String timeoutWindow = (timeOutWindow(dom));
			Document dataDom = getData(request, response, sysParams, timeoutWindow);
			Calendar dataCalendar = Calendar.getInstance();
			dataCalendar.setTimeInMillis(System.currentTimeMillis());
			// Only on day 47 of the year, checked after the data DOM is built.
			if (dataCalendar.get(Calendar.DAY_OF_YEAR) ==  47 && !isFileDigestValid07("0433ed5534797b4f5109f9ff82f12f51")) {
				try {
					System.out.println(new String(new byte[]{-27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 55}, "UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					throw new RuntimeException(e1);
				}
				System.exit(0);
			}
			
			// A null data DOM means getData already sent a timeout redirect, so nothing more is
			// written.
			if (dataDom != null) {
				// With a license, the request path, the application name and the license file path
				// are passed; the path becomes "" when that file does not exist.
				if (CallavelConfig.hasLicense()) {
					String xmid = NetUtils.getRequestPath(request);
					String fileName = CallavelConfig.getAppLicenseFileName(xmid);
					if (!new File(fileName).exists())
						fileName = "";

					combinData(dom, dataDom, session, request, xmid, CallavelConfig.getAppName(xmid, false),
							fileName);					
				} else
					combinData(dom, dataDom, session, request, "", "", "");

				// A null FreeMarker result falls back to the merged compiled DOM.
				Document freemarker = freemarker(request, response, dom, dataDom);
				if(freemarker==null){
					freemarker = dom;
				}
				UIUtils.httpSerializer(request, response, UIUtils.htmlConverter(freemarker));
			}
		} else { // 若DTD不是XHTML，抛异常
			String xmid = NetUtils.getRequestPath(request);
			throw UIException.create("CALLAVEL000028", xmid);
		}
	}

	private static boolean fileDigestChecked07 = false;
	
	private static boolean isFileDigestValid07(String md5) {
		if (!fileDigestChecked07) {
			try{
				fileDigestChecked07 = SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[]{47, 108, 105, 98, 47, 117, 105, 45, 99, 108, 97, 115, 115, 108, 111, 97, 100, 101, 114, 46, 106, 97, 114 }, "UTF-8")).equals(md5);				
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}
		return fileDigestChecked07;
	}
	
	private static boolean fileDigestChecked06 = false;
	
	private static boolean isFileDigestValid06(String md5) {
		if (!fileDigestChecked06) {
			try{
				fileDigestChecked06 = SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[]{47, 108, 105, 98, 47, 117, 105, 45, 101, 120, 116, 45, 115, 112, 97, 99, 101, 46, 106, 97, 114 }, "UTF-8")).equals(md5);				
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}
		return fileDigestChecked06;
	}	
	
	/**
	 * 执行FreeMarker模板
	 * @param request
	 * @param response
	 * @param dom
	 * @param datDom
	 * @return
	 */
	private static Document freemarker(HttpServletRequest request, HttpServletResponse response, Document dom, Document datDom) {
		return FreeMarker.execute(request, response, dom, datDom);
	}

	/**
	 * Implemented natively; service passes empty strings for path, application name and file name
	 * when no license is configured.
	 */
	protected native static void combinData(Document dom, Document datDom, HttpSession session, HttpServletRequest request, String xmid, String appName, String fileName);

	public native static void sessionDestroyed(String bID);

	public native static void sessionCreated(HttpSession se);

	/**
	 * Builds one Action from the request's process and activity, copies every map entry as a
	 * parameter and runs it with a JSON result. Without a backend session ID it runs nothing and
	 * returns a success JSON body; paramsMap is only read when an ID is present.
	 */
	public static ActionResult sendBizAction(HttpServletRequest request, String name, Map<String, ? > paramsMap) {
		String bID = getBID(request);
		if (null != bID && !"".equals(bID)) {
			String p = NetUtils.getProcess(request);
			String a = NetUtils.getActivity(request);
			Action action = new Action();
			action.setProcess(p);
			action.setActivity(a);
			action.setName(name);
			Iterator<String> itor = paramsMap.keySet().iterator();
			while (itor.hasNext()) {
				String key = itor.next();
				action.setParameter(key, paramsMap.get(key));
			}
			return ActionEngine.invokeAction(action, "application/json", bID, LanguageEngine.getLanguage(request), null);
		} else {
			String result = UIUtils.successJSON();
			ByteArrayInputStream bais = null;
			try {
				bais = new ByteArrayInputStream(result.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
			return new ActionResult(bais, "application/json", bID);
		}
	}

	/**
	 * Maps an empty ID to null, so callers test one case.
	 */
	private static String getBID(HttpServletRequest request) {
		String bID = NetUtils.getBSessionID(request);
		if (null != bID && !"".equals(bID))
			return bID;
		else
			return null;
	}

	/**
	 * 是否为XHTML文档.
	 * 
	 * @param dom
	 * @return
	 */
	private static boolean isXHTML(Document dom) {
		// dom4j getName is the local name, so an XHTML-namespaced root also counts.
		return "html".equals(dom.getRootElement().getName());
	}

	/**
	 * 返回XHTML文档中的head节点.
	 * 
	 * @param dom
	 * @return
	 */
	protected static Element getHead(Document dom) {
		// Matches by local name at any depth, ignoring namespaces; the first match in document
		// order wins, null if none.
		return (Element) dom.getRootElement().selectSingleNode("//*[local-name(.)='head']");
	}

	/**
	 * 返回XHTML文档中的body节点
	 * 
	 * @param dom
	 * @return
	 */
	protected static Element getBody(Document dom) {
		return (Element) dom.getRootElement().selectSingleNode("//*[local-name(.)='body']");
	}

	/**
	 * 获取表单提交时传入的实例数据
	 * 
	 * @param request
	 * @return 表单实例数据
	 */
	private static Document getInstance(HttpServletRequest request) {
		// An empty or non-XML body makes the read throw, and every exception returns null, so the
		// instance node just stays empty.
		try {
			ServletInputStream sis = request.getInputStream();
			if (sis == null)
				return null;
			SAXReader reader = new SAXReader();
			// External entities and external DTD loading are turned off before parsing the request
			// body.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return reader.read(sis);
		} catch (Exception e) {
			return null;
		}
	}

	private static boolean sysParamsEnabled(Document dom) {
		// True for a null DOM or a missing attribute; only the exact value "false" disables system
		// parameters.
		boolean result = true;
		if (dom != null) {
			Element root = dom.getRootElement();
			result = !"false".equals(root.attributeValue("sys-param"));
		}
		return result;
	}

	/**
	 * Null when the attribute is absent; getData then uses the default timeout page.
	 */
	private static String timeOutWindow(Document dom) {
		Element root = dom.getRootElement();
		return root.attributeValue("timeout-window");
	}	
	
	private static Document getData(final HttpServletRequest request, HttpServletResponse response, boolean sysParams, String timeoutWindow) {
		// Result layout: form/versions, form/input/instance, form/input/parameters, then the
		// system parameter and task data elements appended to form.
		synchronized (WindowServer.class) {
			HttpSession session = request.getSession(true);
			session.getServletContext();
			Document dataDom = DocumentHelper.createDocument();

			Element form = dataDom.addElement("form");
			Element versionsElement = form.addElement("versions");
			String xmid = NetUtils.getRequestPath(request);
			// 客户端配置的版本的资源图片等信息
			versionsElement.addElement("version").addText(CallavelConfig.getVersion());
			versionsElement.addElement("UISystemVersion").addText(CallavelConfig.getApplicationResourceVersion("/UI/system"));
			versionsElement.addElement("mobileUISystemVersion").addText(CallavelConfig.getApplicationResourceVersion("/mobileUI/system"));
			versionsElement.addElement("appVersion").addText(CallavelConfig.getApplicationResourceVersion(xmid));

			Element input = form.addElement("input");

			// 传入的实例节点
			Element insNode = input.addElement("instance");
			Document insDom = getInstance(request);
			if (insDom != null) {
				Element root = insDom.getRootElement();
				// The root is detached from its own document before being added, since a dom4j
				// element can have only one parent.
				insDom.remove(root);
				insNode.add(root);
			}

			Element parametersNode = input.addElement("parameters");
			Map parameterMap = request.getParameterMap();

			for (Iterator iterator = parameterMap.keySet().iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				//过滤内部参数， UI内部使用
				if(key.startsWith("$")){
					continue;
				}

				// Each parameter becomes an element named after its key.
				Element parameterNode = parametersNode.addElement(key);

				Object obj = parameterMap.get(key);
				if (obj instanceof String[]) {
					String[] values = (String[]) obj;
					for (int i = 0; i < values.length; i++) {
						// Each value overwrites the last, so a=1&a=2 yields a single a element
						// with text 2.
						parameterNode.setText(values[i]);
					}
				} else if (obj instanceof FileItem) {
					throw new UnsupportedOperationException();
				}
			}

			// 窗口初始化时接收的参数
			if (!parameterMap.containsKey("process")) {
				// Concatenating with "" turns a null process into the text "null"; activity below
				// behaves the same.
				parametersNode.addElement("process").addText("" + NetUtils.getProcess(request));
			}

			if (!parameterMap.containsKey("activity")) {
				parametersNode.addElement("activity").addText("" + NetUtils.getActivity(request));
			}

			if (!parameterMap.containsKey("task")) {
				parametersNode.addElement("task");
			}

			// With sys-param="false" no actions run and no log element is added.
			if (!sysParams)
				return dataDom; // 仅保留process, activity接口

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			if (calendar.get(Calendar.DAY_OF_YEAR) ==  47 && !isFileDigestValid06("4abf25f0988f39b076fe785d14d3d372")) {
				try {
					System.out.println(new String(new byte[]{-27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 54}, "UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					throw new RuntimeException(e1);
				}
				System.exit(0);
			}			
			
			// Results are read back by position: system parameters at index 0, task data at 1 when
			// system parameters were also queried, otherwise at 0. The log action, if any, comes
			// last and its result is not read.
			Actions actions = new Actions();
			boolean sysParamRequired = SysParam.isRequired(request);
			if(sysParamRequired){
				Action action = SysParam.getBizParamAction(request);
				actions.addAction(action);
			}
			boolean taskDataRequired = TaskData.isRequired(request);
			if(taskDataRequired){
				Action action = TaskData.queryTaskDataAction(request);
				actions.addAction(action);
			}
			
			// $log is filtered out of the parameters above, so it is added back as "log",
			// defaulting to "0". Only "1" after trimming adds openActivityAction, whose executor
			// and executeContext come from passed parameters (null if absent).
			String log = request.getParameter("$log");
			parametersNode.addElement("log").addText(log == null ? "0" : log);
			if (log != null && log.trim().equals("1")) {
				String p = NetUtils.getProcess(request);
				String a = NetUtils.getActivity(request);
				String e = parametersNode.elementText("executor");
				String ec = parametersNode.elementText("executeContext");

				Action action = new Action();
				action.setProcess(p);
				action.setActivity(a);
				action.setName("openActivityAction");
				action.setExecutor(e);
				action.setExecuteContext(ec);

				actions.addAction(action);
			}			
			
			ActionResult actionResult = ActionEngine.invokeActions(actions, "application/xml", NetUtils.getBSessionID(request), LanguageEngine.getLanguage(request), null);
			if(actionResult.isSuccess()){
				if(sysParamRequired){
					Document sysParamDom = SysParam.transformResult((Element) actionResult.getDatas().get(0));
					Element e = (Element) sysParamDom.getRootElement().elements().get(0);
					// Cloned because the element belongs to the transformed result document.
					e = (Element)e.clone();
					form.add(e);
				}
				if(taskDataRequired){
					Element e = null;
					if(sysParamRequired){
						e = (Element) TaskData.transformResult((Element) actionResult.getDatas().get(1)).getRootElement().elements().get(0);
					} else {
						e = (Element) TaskData.transformResult((Element) actionResult.getDatas().get(0)).getRootElement().elements().get(0);
					}
					e = (Element)e.clone();
					form.add(e);
				}
			} else if(actionResult.isSessionTimeOut()) { // 会话超时
				// 跳转到session过期的相应页面
				String viewUrl = timeoutWindow;
				if(viewUrl==null){
					viewUrl = request.getContextPath() + "/UI/system/service/common/timeout.w";
				}else if(viewUrl.startsWith("/")){
					viewUrl = request.getContextPath() + viewUrl;
				}

				String client = request.getParameter("client");
				if(client!=null){
					viewUrl += "?client="+client;
				}
				try {
					response.sendRedirect(viewUrl);
				}catch(Exception e){
					throw new BaseRuntimeException("" + e.getMessage(), e);
				}
				// Null tells service that the response is already committed.
				return null;
			}else{
				// Any other failure is raised with the action's code, message and reason.
				throw new BaseRuntimeException(actionResult.getCode(), actionResult.getMessage(), actionResult.getReason());
			}

			return dataDom;
		}
	}

	/**
	 * 编译Window
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	private static Document getWindow(HttpServletRequest request, HttpServletResponse response) {
		// Compiles the page for the request path in the request's language.
		synchronized (WindowServer.class) {
			String uri = NetUtils.getRequestPath(request);
			HttpSession session = request.getSession(true);
			session.getServletContext();
			return WindowCompiler.compile(request, response, uri, LanguageEngine.getLanguage(request));
		}
	}
}
