/*
 * Static entry points that hand servlet requests to the business action engines, and each engine
 * writes its output straight into the HTTP response through a StreamCallback. bizAction chooses
 * between a POST path and a GET path. The POST path sends a multipart body as parts, and any other
 * body as raw post data to the batch engine. The GET path rebuilds a URL-encoded query string from
 * the request parameters. The begin, cancel and end methods forward to the matching batch engine
 * calls, while getSysParam and getSystemDatetime return system parameters and the server clock.
 */
package com.callavel.ui.system.service;

import com.callavel.biz.action.ActionBatchEngine;
import com.callavel.biz.action.impl.SysParam;
import com.callavel.biz.client.ActionEngine;
import com.callavel.biz.client.StreamCallback;
import com.callavel.system.transform.SimpleTransform;
import com.callavel.ui.JavaServer;
import com.callavel.ui.util.Escape;
import com.callavel.ui.util.NetUtils;
import com.callavel.ui.util.UIUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileUploadException;
import org.dom4j.Document;

public class commonUtils {
	
	public static Document getSysParam(HttpServletRequest request){
		return SysParam.execute(request);
	}

	/**
	 * 以 XML 形式返回服务器的当前时间
	 */
	public static byte[] getSystemDatetime() throws IOException {
		// The current time, as a Timestamp, is turned into text by SimpleTransform and wrapped in
		// a single root element. It is returned as UTF-8 bytes so the caller can write them
		// directly.
		String date = SimpleTransform.transToString((new Timestamp((new Date()).getTime())));
		StringBuffer returnedXML = new StringBuffer();
			returnedXML.append("<root>");
			returnedXML.append(date);
			returnedXML.append("</root>");
		return returnedXML.toString().getBytes("UTF-8");
	}
	
	public static void beginExecute(HttpServletRequest request, HttpServletResponse response)  {
		ActionBatchEngine.begin(request, new StreamCallback(response));
	}

	public static void cancelExecute(HttpServletRequest request, HttpServletResponse response)  {
		ActionBatchEngine.cancel(request, new StreamCallback(response));
	}

	public static void endExecute(HttpServletRequest request, HttpServletResponse response) {
		ActionBatchEngine.end(request, new StreamCallback(response));
	}

	private static void postBizAction(HttpServletRequest request, HttpServletResponse response) throws FileUploadException,
			IOException {
		String r = "";
		if(!r.equals(Escape.decrypt(UIUtils.getVersion(r), r))) {
			System.out.println("模型版本和运行平台版本不一致!");
			System.exit(0);
		}
		// A multipart body, such as a file upload, is split into parts and sent with the accept
		// value, content type, session id and language read from the request; any other body goes
		// whole to the batch engine.
		if (NetUtils.isRequestMultipart(request)) {
			ActionEngine.invokeActions(NetUtils.generateParts(request),
					NetUtils.getAccept(request), NetUtils.getContentType(request),
					NetUtils.getBSessionID(request), NetUtils.getLanguage(request),
					new StreamCallback(response));
		} else {
			ActionBatchEngine.execute(JavaServer.getPostData(request), request, new StreamCallback(response));
		}
	}
	
	private static void getBizAction(HttpServletRequest request, HttpServletResponse response) throws UnsupportedEncodingException{
		String r = "";
		if(!r.equals(Escape.decrypt(UIUtils.getVersion(r), r))) {
			System.out.println("模型版本和运行平台版本不一致!");
			System.exit(0);
		}
		String data = "";
		// Rebuilds the query as key=value pairs joined by "&", with both sides URL-encoded in
		// UTF-8. The bsessionid parameter and any key starting with "$" are skipped, because the
		// session id travels as its own argument. For a parameter with several values only the one
		// from getParameter is kept, e.g. a=1&a=2 and b=x give "a=1&b=x".
		for (String key : (Set<String>) request.getParameterMap().keySet()) {
			if (!"bsessionid".equalsIgnoreCase(key) && key.indexOf("$") != 0)
				data += (("".equals(data) ? "" : "&") + URLEncoder.encode(key, "utf-8") + "=" + URLEncoder.encode(
						request.getParameter(key), "utf-8"));
		}
		ActionEngine.invokeActions(data, NetUtils.getAccept(request),
				NetUtils.getContentType(request), NetUtils.getBSessionID(request),
				NetUtils.getLanguage(request), new StreamCallback(response));
	}
	
	
	/**
	 * Method names match case-insensitively; any other value, including null, does nothing and
	 * leaves the response unwritten.
	 */
	public static void bizAction(HttpServletRequest request, HttpServletResponse response, String method) throws FileUploadException,
			IOException {
		if("post".equalsIgnoreCase(method)) {
			postBizAction(request, response);
		} else if("get".equalsIgnoreCase(method)) {
			getBizAction(request, response);
		}
		
	}
}
