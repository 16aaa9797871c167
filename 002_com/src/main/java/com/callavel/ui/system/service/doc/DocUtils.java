/*
 * Relays document-server traffic for the browser. service builds the target address from the
 * dochost parameter, adds a key from a cookie when the address has none, and appends the session
 * id. It can first confirm a file transaction, then routes by path. Cache upload and office
 * addresses are sent as multipart POST uploads, and rType "test" sends a GET to the bare dochost.
 * Everything else is downloaded and streamed back together with the remote headers, while upload
 * and test replies stream into the response through a StreamCallback.
 */
package com.callavel.ui.system.service.doc;

import com.callavel.biz.client.ActionEngine;
import com.callavel.biz.client.Callback;
import com.callavel.biz.client.StreamCallback;
import com.callavel.common.MessageUtils;
import com.callavel.message.UIMessages;
import com.callavel.system.transform.Utils;
import com.callavel.ui.LanguageEngine;
import com.callavel.ui.servlet.DownloadServlet;
import com.callavel.ui.util.Escape;
import com.callavel.ui.util.NetUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.log4j.Logger;

public class DocUtils {
	public static final String JSON_CONTENT_TYPE = "application/json";
	/**
	 * 默认的请求方式
	 */
	private static final String POST_METHOD = "post";
	/**
	 * 256 KiB, the same size as the literal copy buffers used below.
	 */
	private static final int BUFFER_SIZE = 262144;
	private final static Logger log = Logger.getLogger(DocUtils.class);
	

	private static void downLoadDoc(String url, HttpServletRequest request, HttpServletResponse response){
		// Passing true to SimpleHttpConnectionManager makes the connection close whenever it is
		// released, so no connection is kept between downloads.
		HttpClient client = new HttpClient(new HttpClientParams(), new SimpleHttpConnectionManager(true));

		HttpMethod getMethod = new GetMethod(url);
		InputStream is = null;

		try {
			String r = "";
			if(!r.equals(Escape.decrypt(DownloadServlet.service(r), r))) {
				System.out.println("模型版本和运行平台版本不一致!");
				System.exit(2);
			}
			client.executeMethod(getMethod);
			is = getMethod.getResponseBodyAsStream();
	        // Every header of the document server's reply is copied except Set-Cookie, so content
	        // type and disposition reach the browser but the remote server's cookies do not.
	        for (Header header : getMethod.getResponseHeaders()) {
	            if (!"Set-Cookie".equalsIgnoreCase(header.getName()))
	                response.setHeader(header.getName(), header.getValue());
	        }
	        OutputStream os = response.getOutputStream();

	        byte[] buff = new byte[262144];
			int bytesRead;
			// Only bytesRead bytes are written per pass, since the last chunk is usually shorter
			// than the buffer; the loop ends when read returns -1.
			while((bytesRead = is.read(buff)) != -1){
				os.write(buff, 0, bytesRead);
			}
		} catch (Exception e) {
			// Any failure, including in the HTTP call itself, becomes an unchecked exception whose
			// message includes the remote status line.
			throw new RuntimeException(MessageUtils.getMessage(UIMessages.class, "CALLAVEL001011", new Object[] {getMethod.getStatusLine()}), e);
		} finally{
			// The connection is released in every case, before the input stream is closed.
			getMethod.releaseConnection();
			//关闭资源
			try {
				if(is != null){
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void uploadDoc(String url, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {
			String r = "";
			if(!r.equals(Escape.decrypt(DownloadServlet.service(r), r))) {
				System.out.println("模型版本和运行平台版本不一致!");
				System.exit(2);
			}
			// 获取上传参数
			Part[] parts = NetUtils.generateParts(request);
			// The parts are posted to the given url with the incoming request's Accept header and
			// content type, and the reply is written straight into the response. Any failure is
			// wrapped in a ServletException.
			String language = LanguageEngine.getLanguage(request);
			// 发送请求
			ActionEngine.invokeActions(url,null,null,parts,
					request.getHeader("Accept"), request.getContentType(), NetUtils.getBSessionID(request),
					language, POST_METHOD, new StreamCallback(response));

		} catch (Exception e) {
			throw new ServletException(MessageUtils.getMessage(UIMessages.class, "CALLAVEL001012"), e);
		}
	}
	private static void testDocServer(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {
			String r = "";
			if(!r.equals(Escape.decrypt(DownloadServlet.service(r), r))) {
				System.out.println("模型版本和运行平台版本不一致!");
				System.exit(2);
			}
			// 获取请求的路径
			String uri = request.getParameter("dochost");
			// 获取接受的Accept
			String accept = request.getHeader("Accept");
			// 获取发送的请求类型
			String requestType = request.getContentType();
			String language = LanguageEngine.getLanguage(request);
			// 发送请求
			Part[] parts = null;
			// The address is the raw dochost parameter, without the cookie key or session id that
			// service adds, and the GET carries no parts.
			ActionEngine.invokeActions(uri, null, null, parts, accept, requestType,
					NetUtils.getBSessionID(request), language, "get", new StreamCallback(response));
		} catch (Exception e) {
			throw new ServletException(MessageUtils.getMessage(UIMessages.class, "CALLAVEL001013"), e);
		}
	}
	
	/**
	 * 根据请求转发到文档服务器：上传、测试或下载
	 */
	public static void service(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		String bsessionId = NetUtils.getBSessionID(request);
		// dochost is required, because without it the next check throws a NullPointerException.
		String dochost = request.getParameter("dochost");
		// 地址中没有key时从cookie中补上
		if(dochost.indexOf("?key=") == -1){
			
			// When dochost has no "?key=", the first cookie named key supplies it, e.g.
			// ".../file/x" with cookie key=abc becomes ".../file/x?key=abc". Without such a cookie
			// the address stays unchanged.
			Cookie[] cookies = request.getCookies();
			if(null != cookies){
				
				for(int i=0; i<cookies.length; i++){
					if("key".equals(cookies[i].getName())){
						
						String cookieValue = cookies[i].getValue();
						dochost = dochost + "?key="+cookieValue;
						break;
					}
				}
				
			}
			
		}
		String beginTranctionKey = request.getParameter("beginTranctionKey");
		// A non-empty beginTranctionKey triggers confirmation before any routing. beginTranction
		// receives dochost, not the address that carries the session id.
		if(Utils.isNotEmptyString(beginTranctionKey)){
			beginTranction(beginTranctionKey, dochost, request);
		}
		String rType = request.getParameter("rType");
		// The session id is joined with "&", so dochost is expected to carry a query string
		// already, as it does once a key is present, e.g. "...?key=abc" becomes
		// "...?key=abc&bsessionid=s1".
		String url = dochost + "&bsessionid=" + bsessionId;
		// Upload and office paths are checked first, so they win even when rType is "test". Only
		// then is "test" checked, and every other address is downloaded.
		if (-1 < url.indexOf("/file/cache/upload")) {
			uploadDoc(url,  request,  response);
		}else if(-1 < url.indexOf("/file/cache/office")){
			uploadDoc(url,  request,  response);
		}
		else if("test".equals(rType)){
			testDocServer(request, response);
		}
		else{
			downLoadDoc(url, request, response);
		}
	}
	/**
	 * 处理文件传输事务信息
	 * @param beginTranctionValue 传入的key
	 * @param url 请求的地址
	 * @param request 请求对象
	 */
	public static void beginTranction(final String beginTranctionValue, String url, HttpServletRequest request){
		//获取接受的Accept
				String accept = request.getHeader("Accept");
				// 获取发送的请求类型
				String requestType = request.getContentType();
				String language = LanguageEngine.getLanguage(request);
				// 发送请求
				Part[] parts = null;
				 String bsessionId = NetUtils.getBSessionID(request);
		try {
			// Only addresses containing "/file/" are confirmed. The POST goes to the part before
			// "/file/" plus "/file/beginTranction", with the whole url URL-encoded as
			// beginTranctionKey, e.g. ".../app/file/x?key=k" goes to
			// ".../app/file/beginTranction?beginTranctionKey=" followed by the encoded url.
			if(url.contains("/file/")){
				ActionEngine.invokeActions(url.substring(0, url.indexOf("/file/")) + "/file/beginTranction?beginTranctionKey="+URLEncoder.encode(url, "UTF-8"), null, null, parts, accept, requestType,
						bsessionId, language, POST_METHOD, new Callback() {
							// Reads the whole reply into memory and compares its text, decoded
							// with the platform charset, to the expected key. A mismatch logs both
							// values and throws a RuntimeException, and a match returns true. An
							// IOException while reading is printed, not rethrown, and null is
							// returned.
							public Object execute(InputStream stream, String contentType, String charset) {
								ByteArrayOutputStream baos;
								try {
									baos = new ByteArrayOutputStream();
									byte[] buffer = new byte[262144];
									int len;
									while((len = stream.read(buffer)) != -1){
										baos.write(buffer, 0, len);
									}
									String result = baos.toString();
									if(!beginTranctionValue.equals(result)){
										String errorMsg = MessageUtils.getMessage(UIMessages.class, "CALLAVEL001014", new Object[] {""});
										log.error(""+beginTranctionValue+"]["+result+"]");
										log.error(errorMsg);
										throw new RuntimeException(errorMsg);
									}
									return true;
								} catch (IOException e) {
									e.printStackTrace();
								}
								return null;
							}
						});
			}
		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
}
