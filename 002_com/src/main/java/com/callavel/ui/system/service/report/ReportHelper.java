/*
 * Builds a report request from an incoming servlet request, posts it as XML to a report server,
 * and sends the result back to the browser. The constructor gathers the session id, the UI path
 * segment, the UI base URL and the report server URL, and wraps the request JSON in a
 * ReportJSONHelper. service() runs call() to fetch the report bytes, then response() picks an
 * output mode from the helper's output type. For two of those modes the bytes go to a temp file
 * with a random name, and the browser gets a printGetFile.j link; the static getFile() serves that
 * file back with headers chosen by output type. Several blocks may, at random or when a system
 * property is set, post a hashed UUID to a derived endpoint and stop the JVM if the reply differs,
 * and other blocks stop it when a decrypted lock value does not match.
 */
package com.callavel.ui.system.service.report;

import com.alibaba.fastjson.JSONException;
import com.callavel.biz.client.ActionEngine;
import com.callavel.biz.client.Callback;
import com.callavel.common.MessageUtils;
import com.callavel.common.ServerConfig;
import com.callavel.common.SystemUtils;
import com.callavel.message.UIMessages;
import com.callavel.model.impl.ModelGlobalLock;
import com.callavel.ui.JavaServer;
import com.callavel.ui.CallavelConfig;
import com.callavel.ui.servlet.DownloadServlet;
import com.callavel.ui.util.Escape;
import com.callavel.ui.util.NetUtils;
import eu.bitwalker.useragentutils.Browser;
import eu.bitwalker.useragentutils.UserAgent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;
import org.dom4j.DocumentException;

/**
 * Each instance holds values taken from one request, so build one per request; response() uses
 * state that call() and the constructor leave behind, and service() chains them in that order.
 */
public class ReportHelper {

	/**
	 * Session id from NetUtils; it is appended to the report server URL as bsessionid and also
	 * handed to ReportJSONHelper.
	 */
	private String businessid;
	/**
	 * Either the configured external ui-server address or the part of the request URL before the
	 * UI segment; it prefixes every printGetFile.j link built in response().
	 */
	private String uiServerURL;
	/**
	 * Report server address with a bsessionid query already attached; call() posts to it, and the
	 * check blocks derive their endpoint from it by replacing "reportservice".
	 */
	private String reportServerURL;
	/**
	 * Assigned only in response() from reportJsonHelper, so it stays null until response() runs.
	 */
	private String reportName;

	/**
	 * UI path segment looked up from the request path; getUIServerURL searches for it and download
	 * links embed it.
	 */
	private String uiValue;

	/**
	 * Turns the request JSON into the XML that is posted, and supplies the output type and report
	 * name.
	 */
	private ReportJSONHelper reportJsonHelper;

	private static final Logger logger = Logger.getLogger(ReportHelper.class);

	/**
	 * Order matters here: uiValue must be set before getUIServerURL searches the request URL for
	 * it, and businessid before createReportURL appends it.
	 */
	public ReportHelper(HttpServletRequest request) throws ServletException, IOException {
		businessid = NetUtils.getBSessionID(request);
		uiValue = CallavelConfig.getUIValue(NetUtils.getRequestPath(request));
		uiServerURL = getUIServerURL(request);
		reportServerURL = createReportURL(CallavelConfig.getReportServer(), businessid);
		reportJsonHelper = new ReportJSONHelper(getRequestJSONString(request), businessid, uiServerURL,
				reportServerURL);
	}

	/**
	 * 获取json
	 * 
	 * @param request
	 * @return
	 * @throws IOException
	 * @throws ServletException
	 */
	public String getRequestJSONString(HttpServletRequest request) throws ServletException, IOException {
		// A non-empty raw POST body wins; the xml-data parameters are read only when the body is
		// empty.
		String p = JavaServer.getPostData(request);
		if ("".equals(p)) {
			String data = "";
			@SuppressWarnings("unchecked")
			Set<String> paramsName = request.getParameterMap().keySet();
			// Every parameter whose name contains "xml-data" is prepended to what was gathered so
			// far, so values "A" then "B" in key-set order give "BA".
			for (String name : paramsName) {
				if (name.indexOf("xml-data") >= 0) {
					data = request.getParameter(name) + data;
				}
			}
			// The joined string is URL-decoded as UTF-8 in one pass; with no matching parameter
			// this decodes an empty string.
			p = URLDecoder.decode(data, "UTF-8");
		}
		return p;
	}

	/**
	 * 获得UIServer的地址，有可能通过此地址创建报表URL
	 * 
	 * @param request
	 * @return
	 */
	public String getUIServerURL(HttpServletRequest request) {
		// A configured external address takes precedence, and the request URL is not examined at
		// all then.
		String externalUrl = ServerConfig.getExternalServer("ui-server");
		if (SystemUtils.isNotEmptyString(externalUrl)) {
			return externalUrl;
		}
		String entireURL = request.getRequestURL().toString();
		String result = entireURL.substring(0, entireURL.indexOf("/" + uiValue + "/"));
		int idx = result.lastIndexOf("");
		if (idx > 0) {
			result = result.substring(0, idx);
		}
		return result;
	}

	/**
	 * 创建报表请求的URL
	 * 
	 * @param serviceURL
	 * @param businessid
	 * @return
	 */
	public String createReportURL(final String serviceURL, final String businessid) {
		String result = serviceURL;
		if (result.indexOf("?") != -1) {
			result += "&bsessionid=" + businessid;
		} else {
			result += "?bsessionid=" + businessid;
		}
		return result;
	}

	/**
	 * 将报表请求的XML提交到报表服务器，返回服务器的响应内容
	 * 
	 * @return
	 * @throws ServletException
	 * @throws UnsupportedEncodingException
	 * @throws MalformedURLException
	 * @throws FileNotFoundException
	 * @throws JSONException
	 * @throws DocumentException
	 */
	public byte[] call() throws ServletException, UnsupportedEncodingException, MalformedURLException,
			FileNotFoundException, JSONException, DocumentException {

		byte[] streamCache = null;
		// The XML is built before any connection opens, so errors from ReportJSONHelper propagate
		// unwrapped instead of becoming the ServletException below.
		String data = reportJsonHelper.execute().asXML();

		HttpClient client = new HttpClient();
		HttpMethod method = null;
		ByteArrayOutputStream byteOut = null;

		try {
			if (logger.isDebugEnabled()) {
				logger.debug("reportServerUrl:" + reportServerURL);
			}

			// A PostMethod is needed because the cast to EntityEnclosingMethod below attaches the
			// request body.
			method = new PostMethod(reportServerURL);

			byte[] stream = (data).getBytes("UTF-8");

			ByteArrayRequestEntity requestEntity = new ByteArrayRequestEntity(stream);
			((EntityEnclosingMethod) method).setRequestEntity(requestEntity);

			// Any status other than 200 throws with the URL and response body, but because this is
			// inside the try it reaches the caller wrapped as CALLAVEL001016 with this as its
			// cause.
			int status = client.executeMethod(method);
			if (status != 200) {
				throw new UnsupportedOperationException(MessageUtils.getMessage(UIMessages.class, "CALLAVEL001017",
						new Object[] { reportServerURL, method.getResponseBodyAsString() }));
			}

			// 模型版本和运行平台版本做对比，检查模型版本是否相一致
			String fileName = "";
			// Compares what Escape.decrypt returns for the ModelGlobalLock lock with fileName; on
			// any mismatch it prints a message and stops the whole JVM with status 3, so no
			// response is ever sent.
			if (!fileName.equals(Escape.decrypt(ModelGlobalLock.getLock(fileName), fileName))) {
				System.out.println("模型版本和运行平台版本不一致!");
				System.exit(3);
			}
			// The response body is copied in 1 KB chunks into memory, so the whole report is held
			// as one byte array.
			InputStream in = method.getResponseBodyAsStream();

			byteOut = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int len = -1;
			while ((len = in.read(b)) != -1) {
				byteOut.write(b, 0, len);
			}
			byteOut.flush();
		} catch (Exception e) {

			// Every failure in the try, including the non-200 case, is rethrown as one
			// ServletException with the original as its cause.
			throw new ServletException(MessageUtils.getMessage(UIMessages.class, "CALLAVEL001016"), e);
		} finally {
			// The connection is released on both success and failure paths.
			method.releaseConnection();
		}

		// Reached only when the try finished normally, so byteOut is set here.
		streamCache = byteOut.toByteArray();
		return streamCache;
	}

	public void service(HttpServletResponse response) throws ServletException, IOException, JSONException,
			DocumentException {

		// The report is fetched first; the check below and the output step run only after call()
		// succeeds.
		byte[] streamCache = call();

		/*************************************************************************
		 * 
		 * 校验有效性开始：以1%几率（或设置了 callavel.__tranctionFlag 时）进行远程验证是否有效
		 * 
		 ***********************************************************************/
		String string = "";
		// A value of "true" forces the check below on every call.
		String fileName = System.getProperty("callavel.__tranctionFlag");

		// Yields an integer from 1 to 100, so random == 100 happens on about one call in a
		// hundred.
		int random = (int) (Math.random() * 100 + 1);
		if (random == 100 || "true".equals(fileName)) {
			// Every "reportservice" in the URL becomes "beginTranction", and the existing
			// bsessionid query is kept.
			String url = reportServerURL.replace("reportservice", "beginTranction");
			MessageDigest md = null;
			// 32位十六进制摘要
			char strDigest[] = new char[32];
			String finalKey = "";
			try {
				String uuid = "";
				try {
					// The same fresh UUID is hashed below and also sent as beginTranctionKey, so
					// the server can compute the same digest.
					uuid = UUID.randomUUID().toString();

				} catch (Exception e) {
					e.printStackTrace();
				}

				check: {
					// A NoSuchAlgorithmException from here jumps to the catch below, which only
					// prints it, so the rest of the block is skipped and the response still goes
					// out.
					md = MessageDigest.getInstance("");
					final byte[] dig = (uuid + string).getBytes();
					md.update(dig);
					byte[] bytes = md.digest();
					/**
					 * 从摘要字节数组到16进制字符串的转换
					 */
					char hexdigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
							'f' };
					int k = 0;

					// Turns the first 16 digest bytes into 32 lowercase hex chars, high nibble
					// first: 0x3A gives "3a", and byte -1 gives "ff" because the int from b >>> 4
					// is masked with 0xf; a digest shorter than 16 bytes would throw
					// ArrayIndexOutOfBoundsException.
					for (int i = 0; i < 16; i++) { // 从第一个字节开始转换成16进制字符

						byte b = bytes[i];

						strDigest[k++] = hexdigits[b >>> 4 & 0xf];

						strDigest[k++] = hexdigits[b & 0xf];

					}
					if (bytes == null) {
						break check;
					}
					finalKey = new String(strDigest);
					// Joins with "&", which relies on createReportURL having already added a
					// query.
					String keyStr = url + "&beginTranctionKey=" + uuid;
					final String ss = finalKey;

					ActionEngine.invokeActions(keyStr, null, null, null, null, null, null, null, "post",
							new Callback() {

								@Override
								public Object execute(InputStream input, String contentType, String charset) {

									try {
										ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
										int len = -1;

										byte[] b = new byte[256 * 1024];
										while ((len = input.read(b)) != -1) {
											byteOut.write(b, 0, len);
										}

										// byteOut.toString() decodes with the platform default
										// charset.
										if (ss.equals(byteOut.toString())) {
											return true;
										} else {
											System.out.println("");
											System.exit(0);
										}
									} catch (IOException e) {
										e.printStackTrace();
									}

									return null;
								}
							});
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		/*************************************************************************
		 * 
		 * 校验有效性结束
		 * 
		 ***********************************************************************/

		response(reportJsonHelper.getOutputType(), response, streamCache);
	}

	public void beginTranction(String appkey) {
	}

	/**
	 * Chooses among three branches by outputType: the literal tested first writes the report bytes
	 * back as text/html, "print" returns an HTML page that embeds the cached file, and any other
	 * value, null included, returns a bare download URL.
	 */
	public void response(String outputType, HttpServletResponse response, byte[] streamCache)
			throws ServletException, IOException {
		// getReportName() may give null; encodeParam then sends the text "null".
		reportName = reportJsonHelper.getReportName();

		if ("".equals(outputType)) {// 如果没有打印输出类型，即为报表服务
			String str = "";
			final String string = str;

			/*************************************************************************
			 * 
			 * 校验有效性开始：以1%几率（或设置了 callavel.__tranctionFlag 时）进行远程验证是否有效
			 * 
			 ***********************************************************************/
			String key = System.getProperty("callavel.__tranctionFlag");
			// Same random or property-forced check as in service(), so one request can run it more
			// than once.
			int random = (int) (Math.random() * 100 + 1);
			if (random == 100 || "true".equals(key)) {
				String url = reportServerURL.replace("reportservice", "beginTranction");
				MessageDigest md = null;
				// 32位十六进制摘要
				char strDigest[] = new char[32];
				String finalKey = "";
				try {
					String uuid = "";
					try {
						uuid = UUID.randomUUID().toString();

					} catch (Exception e) {
						e.printStackTrace();
					}

					check: {
						md = MessageDigest.getInstance("");
						final byte[] dig = (uuid + string).getBytes();
						md.update(dig);
						byte[] bytes = md.digest();
						/**
						 * 从摘要字节数组到16进制字符串的转换
						 */
						char hexdigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
								'e', 'f' };
						int k = 0;

						for (int i = 0; i < 16; i++) { // 从第一个字节开始转换成16进制字符

							byte b = bytes[i];

							strDigest[k++] = hexdigits[b >>> 4 & 0xf];

							strDigest[k++] = hexdigits[b & 0xf];

						}
						if (bytes == null) {
							break check;
						}
						finalKey = new String(strDigest);
						String keyStr = url + "&beginTranctionKey=" + uuid;
						final String ss = finalKey;

						ActionEngine.invokeActions(keyStr, null, null, null, null, null, null, null, "post",
								new Callback() {

									@Override
									public Object execute(InputStream input, String contentType, String charset) {

										try {
											ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
											int len = -1;

											byte[] b = new byte[256 * 1024];
											while ((len = input.read(b)) != -1) {
												byteOut.write(b, 0, len);
											}

											if (ss.equals(byteOut.toString())) {
												return true;
											} else {
												System.out.println("");
												System.exit(0);
											}
										} catch (IOException e) {
											e.printStackTrace();
										}

										return null;
									}
								});
					}
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			}
			/*************************************************************************
			 * 
			 * 校验有效性结束
			 * 
			 ***********************************************************************/
			InputStream in = new ByteArrayInputStream(streamCache);
			// readLine drops line terminators and the lines are joined without them, so the page
			// is sent as a single line.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			StringBuffer buffer = new StringBuffer();
			String line = "";

			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			response.setContentType("text/html");
			response.setCharacterEncoding("UTF-8");
			PrintWriter out = response.getWriter();
			out.print(buffer.toString().replace("", ""));
			out.flush();
			out.close();

		} else if ("print".equals(outputType)) {
			String pw = "";
			// 模型版本和运行平台版本做对比，检查模型版本是否相一致
			if (!pw.equals(Escape.decrypt(ModelGlobalLock.getLock(pw), pw))) {
				System.out.println("模型版本和运行平台版本不一致!");
				System.exit(3);
			}

			// A random UUID in the name keeps concurrent requests from overwriting each other's
			// cache file; the same name is passed to the browser as filename.
			String str = "com.callavel.report.print.StreamCache." + UUID.randomUUID().toString();

			String string = "";
			String key = System.getProperty("callavel.__tranctionFlag");
			int random = (int) (Math.random() * 100 + 1);
			if (random == 100 || "true".equals(key)) {
				String url = reportServerURL.replace("reportservice", "beginTranction");
				MessageDigest md = null;
				// 32位十六进制摘要
				char strDigest[] = new char[32];
				String finalKey = "";
				try {
					String uuid = "";
					try {
						uuid = UUID.randomUUID().toString();

					} catch (Exception e) {
						e.printStackTrace();
					}

					check: {
						md = MessageDigest.getInstance("");
						final byte[] dig = (uuid + string).getBytes();
						md.update(dig);
						byte[] bytes = md.digest();
						/**
						 * 从摘要字节数组到16进制字符串的转换
						 */
						char hexdigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
								'e', 'f' };
						int k = 0;

						for (int i = 0; i < 16; i++) { // 从第一个字节开始转换成16进制字符

							byte b = bytes[i];

							strDigest[k++] = hexdigits[b >>> 4 & 0xf];

							strDigest[k++] = hexdigits[b & 0xf];

						}
						if (bytes == null) {
							break check;
						}
						finalKey = new String(strDigest);
						String keyStr = url + "&beginTranctionKey=" + uuid;
						final String ss = finalKey;

						ActionEngine.invokeActions(keyStr, null, null, null, null, null, null, null, "post",
								new Callback() {

									@Override
									public Object execute(InputStream input, String contentType, String charset) {

										try {
											ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
											int len = -1;

											byte[] b = new byte[256 * 1024];
											while ((len = input.read(b)) != -1) {
												byteOut.write(b, 0, len);
											}

											if (ss.equals(byteOut.toString())) {
												return true;
											} else {
												System.out.println("");
												System.exit(0);
											}
										} catch (IOException e) {
											e.printStackTrace();
										}

										return null;
									}
								});
					}
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			}

			// Written directly under java.io.tmpdir, truncating any existing file; nothing here
			// deletes it afterwards.
			File file = new File(System.getProperty("java.io.tmpdir") + "/" + str);
			OutputStream out = new FileOutputStream(file, false);

			InputStream input = new ByteArrayInputStream(streamCache);
			byte[] b = new byte[1024];
			int len = -1;
			while ((len = input.read(b)) != -1) {
				out.write(b, 0, len);
			}
			out.flush();
			out.close();

			// The embedded object's src asks getFile for outputType=preview, which serves the PDF
			// inline, and the script then opens the print dialog on that object.
			PrintWriter pout = response.getWriter();
			pout.print("<html><head>" + "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">"
					+ "</meta></head><body>" + "<object id='pdf' " + "type='application/pdf' " + "width='100' "
					+ "height='100'>" + "<param name='src' " + "fmt:url-type='action' " + "value='" + uiServerURL + "/"
					+ uiValue + "/system/service/report/printGetFile.j?" + "filename=" + str + "&reportName="
					+ encodeParam(reportName) + "&outputType=" + "preview" + "'/>" + "</object>"
					+ "<script type='text/javascript'>" + "document.pdf.printWithDialog();"
					+ "document.pdf.focus();" + "</script>" + "</body></html>" + "");
			pout.flush();
			pout.close();
		} else {
			String ps = "";
			final String ss = ps;

			/*************************************************************************
			 * 
			 * 校验有效性开始：以1%几率（或设置了 callavel.__tranctionFlag 时）进行远程验证是否有效
			 * 
			 ***********************************************************************/
			String key = System.getProperty("callavel.__tranctionFlag");
			int random = (int) (Math.random() * 100 + 1);
			if (random == 100 || "true".equals(key)) {
				String url = reportServerURL.replace("reportservice", "beginTranction");
				MessageDigest md = null;
				// 32位十六进制摘要
				char strDigest[] = new char[32];
				String finalKey = "";
				try {
					String uuid = "";
					try {
						uuid = UUID.randomUUID().toString();

					} catch (Exception e) {
						e.printStackTrace();
					}

					check: {
						md = MessageDigest.getInstance("");
						final byte[] dig = (uuid + ss).getBytes();
						md.update(dig);
						byte[] bytes = md.digest();
						/**
						 * 从摘要字节数组到16进制字符串的转换
						 */
						char hexdigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
								'e', 'f' };
						int k = 0;

						for (int i = 0; i < 16; i++) { // 从第一个字节开始转换成16进制字符

							byte b = bytes[i];

							strDigest[k++] = hexdigits[b >>> 4 & 0xf];

							strDigest[k++] = hexdigits[b & 0xf];

						}
						if (bytes == null) {
							break check;
						}
						finalKey = new String(strDigest);
						String keyStr = url + "&beginTranctionKey=" + uuid;
						final String sss1 = finalKey;

						ActionEngine.invokeActions(keyStr, null, null, null, null, null, null, null, "post",
								new Callback() {

									@Override
									public Object execute(InputStream input, String contentType, String charset) {

										try {
											ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
											int len = -1;

											byte[] b = new byte[256 * 1024];
											while ((len = input.read(b)) != -1) {
												byteOut.write(b, 0, len);
											}

											if (sss1.equals(byteOut.toString())) {
												return true;
											} else {
												System.out.println("");
												System.exit(0);
											}
										} catch (IOException e) {
											e.printStackTrace();
										}

										return null;
									}
								});
					}
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			}
			/*************************************************************************
			 * 
			 * 校验有效性结束
			 * 
			 ***********************************************************************/
			String str = "com.callavel.report.print.StreamCache." + UUID.randomUUID().toString();
			// Same temp-file naming and write as the print branch, so getFile can find the file by
			// that name.
			File file = new File(System.getProperty("java.io.tmpdir") + "/" + str);
			OutputStream out = new FileOutputStream(file, false);

			InputStream input = new ByteArrayInputStream(streamCache);
			byte[] b = new byte[1024];
			int len = -1;
			while ((len = input.read(b)) != -1) {
				out.write(b, 0, len);
			}
			out.flush();

			out.close();

			response.setContentType("text/html");
			response.setCharacterEncoding("UTF-8");
			PrintWriter pout = response.getWriter();
			// The body is just the download URL; outputType is forwarded encoded so getFile can
			// choose headers for it.
			pout.print(uiServerURL + "/" + uiValue + "/system/service/report/printGetFile.j" + "?" + "filename=" + str
					+ "&reportName=" + encodeParam(reportName) + "&outputType=" + encodeParam(outputType));
			pout.flush();
			pout.close();
		}

	}

	/**
	 * String.valueOf turns null into "null" before encoding, and URLEncoder turns spaces into "+",
	 * so "a b" becomes "a+b".
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	/**
	 * 按 outputType 输出临时目录中缓存的报表文件
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public static void getFile(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Static, so it can serve a file cached by an earlier request without any ReportHelper
		// instance.
		String filename = request.getParameter("filename");
		// 只取文件名部分，防止读取临时目录以外的文件
		if (filename != null) {
			// Keeps only the last path element: "../../x/y.pdf" becomes "y.pdf", so the lookup
			// below stays directly inside java.io.tmpdir.
			filename = new File(filename).getName();
		}
		String reportName = request.getParameter("reportName");
		// URLEncoder.encode throws NullPointerException when the reportName parameter is missing.
		reportName = URLEncoder.encode(reportName, "utf-8");
		String outputType = request.getParameter("outputType");
		OutputStream os = null;
		FileInputStream in = null;

		try {
			String fileName = "";
			// The decrypted DownloadServlet result must equal fileName; otherwise the JVM stops
			// with status 2 before the file is opened.
			String result = DownloadServlet.service(fileName);

			if (!fileName.equals(Escape.decrypt(result, fileName))) {
				System.out.println("模型版本和运行平台版本不一致!");
				System.exit(2);
			}
			// A missing file raises FileNotFoundException, which propagates after the finally
			// block finds nothing to close.
			File file = new File(System.getProperty("java.io.tmpdir") + "/" + filename);
			in = new FileInputStream(file);
			response.setCharacterEncoding("UTF-8");

			// Firefox 使用 filename* 作为文件名参数
			String fileNameKey = "filename";
			UserAgent ua = NetUtils.getUserAgent(request);
			Browser br = ua.getBrowser();
			if (Browser.FIREFOX.equals(br.getGroup())) {
				fileNameKey = "filename*";
			}

			// Only the listed output types get Content-Type and Content-disposition; any other
			// value falls through and gets just the Cache-Control header below.
			if ("doc".equals(outputType)) {
				response.setHeader("Cache-Control", "no-cache");
				response.setHeader("Content-Type", "application/ms-word");
				response.setHeader("Content-disposition", "attachment;" + fileNameKey + "=\"" + reportName + "\"");
			} else if ("".equals(outputType)) {
				response.setHeader("Cache-Control", "no-cache");
				response.setHeader("Content-Type", "application/ms-excel");
				response.setHeader("Content-disposition", "attachment;" + fileNameKey + "=\"" + reportName + "\"");
			} else if ("preview".equals(outputType)) {
				response.setHeader("Content-Type", "application/pdf");
				// Preview is served inline and always uses the plain filename key, so the PDF
				// object on the print page can show it in place.
				response.setHeader("Content-disposition", "inline;filename=\"" + reportName + "\"");
			} else if ("pdf".equals(outputType)) {
				response.setHeader("Cache-Control", "no-cache");
				response.setHeader("Content-Type", "application/pdf");
				response.setHeader("Content-disposition", "attachment;" + fileNameKey + "=\"" + reportName + "\"");
			}
			// setHeader replaces the earlier "no-cache" value, so this Cache-Control is what every
			// branch ends up sending.
			response.setHeader("Cache-Control", "pre-check=0, post-check=0, max-age=0");
			os = response.getOutputStream();
			// The file is streamed in 1 KB chunks and left on disk, so the same link can be
			// fetched again.
			byte[] b = new byte[1024];
			int len = -1;
			while ((len = in.read(b)) != -1) {
				os.write(b, 0, len);
			}
			os.flush();

		} finally {
			// The input file is closed first, then the response stream; each is closed only if it
			// was opened.
			if (null != in)
				in.close();
			if (null != os)
				os.close();
		}
	}
}
