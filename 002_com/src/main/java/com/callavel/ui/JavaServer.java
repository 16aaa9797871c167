/*
 * Maps a request path to a class in a model directory, runs it as a JProcessor and, every so
 * often, asks the business server whether the session is online. getModelPath and getClassName
 * split the URL, ModelLoader loads the directory, and runJava creates the instance and runs it.
 * runJava also counts requests in a static counter that all requests share, and calls checkOnline
 * when the JAVA_CHECK property is "true" or the counter passes 5000. checkOnline reads an XML
 * reply and throws if it reports the session offline.
 */
package com.callavel.ui;

import com.callavel.classloader.Model;
import com.callavel.classloader.ModelLoader;
import com.callavel.exception.BaseRuntimeException;
import com.callavel.filesystem.FileSystemWrapper;
import com.callavel.ui.exception.UIException;
import com.callavel.ui.util.NetUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;

public class JavaServer {
	
	private static final Logger logger = Logger.getLogger(JavaServer.class);
	
	// request counter; the online check runs once it passes 5000
	private static int CALLAVEL_INDEX = 1;

	public native static void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException;

	protected static void sendError(HttpServletRequest req,
			HttpServletResponse res) throws IOException {
		res.sendError(HttpServletResponse.SC_NOT_FOUND, "url:\""
				+ NetUtils.getRequestPath(req) + "\" not found!");
	}

	protected static String getUrl(HttpServletRequest req)
			throws ServletException {
		return NetUtils.getRequestPath(req);
	}

	/**
	 * File.exists is true for a directory as well as a file at the mapped real path.
	 */
	protected static boolean isCanDoJ(String url) {
		String realPath = FileSystemWrapper.instance().getRealPath(url);
		return new File(realPath).exists();
	}

	protected static void doJ(HttpServletRequest req, HttpServletResponse res,
			String url) throws IOException, Exception {
		String className = getClassName(url);
		Model model = ModelLoader.load(getModelPath(url));
		
		runJava(req, res, model, className);

	}

	protected static String getClassName(String url) {
		// The URL needs a '.' after its last '/', otherwise substring throws;
		// "/shop/order/my.list.j" gives "my.list", then "MyList".
		return capitalize(url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".")));
	}

	protected static String getModelPath(String url) {
		// "/shop/order/my.list.j" gives "/shop/order"; a URL with no '/' makes substring throw.
		return url.substring(0, url.lastIndexOf("/"));
	}

	// drops the dots and upper-cases the first character of each dot-separated part
	protected static String capitalize(String str) {
		// c holds the previous character and starts as '.', so the first character is upper-cased;
		// "ab.cd" becomes "AbCd".
		char c = '.';
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch != '.')
			{
				if (c == '.')
					buffer.append(Character.toUpperCase(ch));
				else
					buffer.append(ch);
			}
			c = ch;
		}
		return buffer.toString();
	}

	/**
	 * 获取post方式附加数据
	 * 
	 * @param req
	 */
	public static String getPostData(HttpServletRequest req) {
		InputStream ins;
		byte b[] = new byte[8192];
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		int i = 0;
		try {
			ins = req.getInputStream();
			// Stops at end of stream (-1), and also on a zero-byte read.
			while ((i = ins.read(b)) > 0) {
				result.write(b, 0, i);
			}
			// Always decoded as UTF-8, whatever charset the request declares.
			return new String(result.toByteArray(), "UTF-8");
		} catch (IOException e) {
			// do nothing
		}
		// After an IOException any partial data is dropped and the result is empty.
		return "";
	}

	protected static void runJava(HttpServletRequest request, HttpServletResponse response, Model model, String modelName) throws Exception,
			IOException {
		String sid = NetUtils.getBSessionID(request);
		// The model class needs an accessible no-argument constructor for newInstance.
		Object result = model.getModelClass(modelName).newInstance();
		if (result instanceof JProcessor) {
			((JProcessor) result).execute(request, response);
			// The counter resets to 1, so 5000 more requests raise it to 5001 and the next one
			// runs the check. With JAVA_CHECK "true", every request runs it.
			if ("true".equalsIgnoreCase(System.getProperty("JAVA_CHECK")) || (CALLAVEL_INDEX > 5000)) {
				CALLAVEL_INDEX = 1;
				checkOnline(sid);
			} else {
				CALLAVEL_INDEX++;
			}
		} else {
			throw UIException.create("CALLAVEL000005", modelName);
		}
	}

	protected static void checkOnline(String sessionId) {
		String url = CallavelConfig.getBusinessServer() + "/online";
		// A fresh client is built for each check; true makes the manager close the connection
		// after each use.
		HttpClient client = new HttpClient(new HttpClientParams(), new SimpleHttpConnectionManager(true));
		HttpMethod method = null;
		boolean onlineFlag = true;
		String message = "";
		try {
			method = new GetMethod(url);
			if (sessionId != null) {
				// Sends the caller's session id as JSESSIONID so the server checks that same
				// session.
				method.addRequestHeader("Cookie",
				"JSESSIONID" + "=" + sessionId);
			}
			int iGetResultCode = client.executeMethod(method);
			if (iGetResultCode == HttpStatus.SC_OK) {
				InputStream inputStream = method.getResponseBodyAsStream();
				SAXReader xmlReader = new SAXReader();
				// External entities are turned off so the reply cannot pull in outside resources.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document findDoc = xmlReader.read(inputStream);
				// Only a flag of "false", in any case, means offline; a missing flag counts as
				// online.
				onlineFlag = !"false".equalsIgnoreCase(findDoc.getRootElement().elementTextTrim("flag"));
				message = findDoc.getRootElement().elementTextTrim("message");
			} else {
				throw UIException.create("CALLAVEL000006", Integer.valueOf(iGetResultCode));
			}
		} catch (BaseRuntimeException e) {
			// BaseRuntimeException passes through as is; other failures, such as network or XML
			// errors, are wrapped with an empty message.
			throw e;
		} catch (Exception ex) {
			throw new BaseRuntimeException("", ex);
		} finally {
			if (method != null)
				method.releaseConnection();
		}
		// The offline error is thrown only after the connection is released, carrying the server's
		// message.
		if (!onlineFlag) {
			throw new RuntimeException(message);
		}
	}

}
