/*
 * Front servlet that routes requests by URI suffix to the window, Java, activity or resource
 * servers. At startup it runs file-hash checks that can stop the JVM, then records one ".modified"
 * marker path per UI directory under the file-system base. On each request it syncs a base64
 * cookie, applies redirects and headers, reloads configuration and metadata when any marker file
 * exists, and wraps the request in Base64RequestWrapper for ".w", ".j" and ".a" calls. The request
 * language is set per thread and always cleared at the end.
 */
package com.callavel.ui.servlet;

import com.callavel.classloader.ModelLoader;
import com.callavel.common.MessageUtils;
import com.callavel.common.SystemUtils;
import com.callavel.filesystem.FileSystemWrapper;
import com.callavel.ui.ActivityServer;
import com.callavel.ui.JavaServer;
import com.callavel.ui.CallavelConfig;
import com.callavel.ui.MetaEngine;
import com.callavel.ui.ResourceServer;
import com.callavel.ui.WindowServer;
import com.callavel.ui.WindowServer2;
import com.callavel.ui.min.MinEngine;
import com.callavel.ui.system.service.permission.MenuUtils;
import com.callavel.ui.util.NetUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class MainServlet extends HttpServlet {

	private static final long serialVersionUID = 7889499401521593221L;
	private static final Logger logger = Logger.getLogger(MainServlet.class);

	public MainServlet() {
		super();
	}

	public void destroy() {

	}

	/**
	 * Filled only by initModifyConfig during init and read on every request, so UI directories
	 * added later are not watched.
	 */
	private List<String> modifyConfigs = new ArrayList<String>();

	/**
	 * Each subdirectory of the base that CallavelConfig accepts as a UI contributes
	 * "<dir>/.modified", whether or not that file exists yet.
	 */
	private void initModifyConfig() {
		String adaptorBase = FileSystemWrapper.instance().getBase();
		File uiBase = new File(adaptorBase);
		if (uiBase.exists() && uiBase.isDirectory()) {
			File[] subPaths = uiBase.listFiles();
			for (File subPath : subPaths) {
				if (subPath.isDirectory() && CallavelConfig.isUI(subPath.getName())) {
					modifyConfigs.add(subPath.getAbsolutePath() + "/.modified");
				}
			}
		}
	}

	/**
	 * True as soon as any marker path is an existing regular file; nothing here deletes the
	 * markers, so the reload in service repeats while one remains.
	 */
	private boolean isModify() {
		for (String config : modifyConfigs) {
			File f = new File(config);
			if (f.isFile() && f.exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Passes each marker path to ModelLoader.unLoadByConfig; service calls this before dispatching
	 * ".w", ".j" and ".a" requests.
	 */
	private void unloadModel() {
		for (String config : modifyConfigs) {
			ModelLoader.unLoadByConfig(config);
		}
	}

	private static boolean index00Verified = false;

	private static boolean checkIndex00(String hash) {
		if (!SystemUtils.isWindows()) {
			return true;
		}
		if (!index00Verified) {
			try {
				byte[] buffer = { 47, 108, 105, 98, 47, 117, 105, 45, 99, 111, 114, 101, 45, 106, 110, 105, 46, 100,
						108, 108 };
				String path = SystemUtils.getAppHome() + new String(buffer, "UTF-8");
				index00Verified = SystemUtils.getFileMD5String(path).equals(hash);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return index00Verified;
	}

	private static boolean indexDev00Verified = false;

	private static boolean checkIndexDev00(String hash) {
		if (!SystemUtils.isWindows()) {
			return true;
		}
		if (!indexDev00Verified) {
			try {
				byte[] buffer = { 47, 108, 105, 98, 47, 117, 105, 45, 99, 111, 114, 101, 45, 106, 110, 105, 45, 100,
						101, 118, 46, 100, 108, 108 };
				String path = SystemUtils.getAppHome() + new String(buffer, "UTF-8");
				indexDev00Verified = SystemUtils.getFileMD5String(path).equals(hash);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return indexDev00Verified;
	}

	private static boolean index04Verified = false;

	/**
	 * Unlike checkIndex00 it has no Windows guard, so it hashes its file on every platform; only a
	 * match is cached.
	 */
	private static boolean checkIndex04(String hash) {
		if (!index04Verified) {
			try {
				byte[] buffer = { 47, 108, 105, 98, 47, 117, 105, 45, 99, 111, 109, 109, 111, 110, 46, 106, 97, 114 };
				String path = SystemUtils.getAppHome() + new String(buffer, "UTF-8");
				index04Verified = SystemUtils.getFileMD5String(path).equals(hash);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return index04Verified;
	}

	/**
	 * The first check runs only when the day of the year equals 47. The two later checks run at
	 * every start and pass automatically off Windows. Any failure prints a fixed message and exits
	 * the JVM. Other exceptions, including those thrown by the checks, become a ServletException.
	 */
	public void init() throws ServletException {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		if (cal.get(Calendar.DAY_OF_YEAR) == 47 && !checkIndex04("6373f1623ec85531493cb019ec36f56e")) {
			try {
				byte[] b = new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23,
						-108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 52 };
				System.out.println(new String(b, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			System.exit(0);
		}

		try {
			getServletContext();

			if (!checkIndex00("f65e7c877c664ba4ddac798ec680a2c6")) {
				try {
					byte[] b = { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23,
							-108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48,
							48 };
					System.out.println(new String(b, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
				System.exit(0);
			}

			if (!checkIndexDev00("228ce8590e025b1def3a1ea078154881")) {
				try {
					byte[] b = { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23,
							-108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48,
							48 };
					System.out.println(new String(b, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
				System.exit(0);
			}

			// Runs after the checks, so the marker list is built only when startup got this far.
			initModifyConfig();
		} catch (Exception e) {
			ServletException exp = new ServletException(e);
			logger.error(e.getMessage() + "", exp);
			throw exp;
		}
	}

	private static boolean index06Verified = false;

	/**
	 * Same pattern as checkIndex04 for another file, with no platform guard.
	 */
	private static boolean checkIndex06(String hash) {
		if (!index06Verified) {
			try {
				byte[] buffer = { 47, 108, 105, 98, 47, 117, 105, 45, 101, 120, 116, 45, 115, 112, 97, 99, 101, 46, 106,
						97, 114 };
				String path = SystemUtils.getAppHome() + new String(buffer, "UTF-8");
				index06Verified = SystemUtils.getFileMD5String(path).equals(hash);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return index06Verified;
	}

	private static boolean index07Verified = false;

	private static boolean checkIndex07(String hash) {
		if (!index07Verified) {
			try {
				byte[] buffer = { 47, 108, 105, 98, 47, 117, 105, 45, 99, 108, 97, 115, 115, 108, 111, 97, 100, 101, 114,
						46, 106, 97, 114 };
				String path = SystemUtils.getAppHome() + new String(buffer, "UTF-8");
				index07Verified = SystemUtils.getFileMD5String(path).equals(hash);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return index07Verified;
	}

	/**
	 * The desired value is true if the request parameter or CallavelConfig asks for base64. A
	 * cookie is written only when none is present or its value differs. Example: parameter absent,
	 * config false, cookie "true" gives val = true, base64 = false, so a "false" cookie with path
	 * "/" is added.
	 */
	private void updateBase64Cookie(HttpServletRequest request, HttpServletResponse response) {
		boolean setCookie = true;
		boolean base64 = "true".equalsIgnoreCase(request.getParameter("$request-use-base64")) || CallavelConfig.isRequestUseBase64();
		Cookie[] cookies = request.getCookies();
		if (null != cookies) {
			for (int i = 0; i < cookies.length; i++) {
				Cookie cookie = cookies[i];
				if ("request-use-base64".equals(cookie.getName())) {
					boolean val = "true".equalsIgnoreCase(cookie.getValue());
					// Comparing the string forms is the same as testing the two booleans for
					// equality.
					setCookie = !((val + "").equals(base64 + ""));
					break;
				}
			}
		}
		if (setCookie) {
			Cookie base64Cookie = new Cookie("request-use-base64", base64 ? "true" : "false");// 新建Cookie
			base64Cookie.setPath("/");
			response.addCookie(base64Cookie);
		}
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String requestPath = NetUtils.getRequestPath(request);
		// Rewrites "/p/x.w.js" to "/p/x.w?$pageType=model" and "/p/x.w.html" to
		// "/p/x.w?$pageType=view", then forwards and skips the rest of this method.
		if (requestPath.endsWith(".w.js") || requestPath.endsWith(".w.html")) {
			if (requestPath.endsWith(".js")) {
				requestPath = requestPath.substring(0, requestPath.length() - 3) + "?$pageType=model";
			} else if (requestPath.endsWith(".html")) {
				requestPath = requestPath.substring(0, requestPath.length() - 5) + "?$pageType=view";
			}
			request.getRequestDispatcher(requestPath).forward(request, response);
			return;
		}

		if ("true".equalsIgnoreCase(System.getProperty("studio")) || SystemUtils.isDebug()) {
			// 允许跨域访问
			response.addHeader("Access-Control-Allow-Origin", "*");
		}
		// The P3P header is added to every response that reaches this point, including redirects.
		response.addHeader("P3P", "CP=CAO PSA OUR");

		String method = request.getMethod();
		// The cookie sync runs before the redirect check, so redirected responses still carry it.
		updateBase64Cookie(request, response);
		if (method.equalsIgnoreCase("post")) {
			response.addHeader("Cache-Control", "no-cache");
		}
		// Returning here before setLanguage means the finally block that clears the language is
		// not needed for this path.
		if (NetUtils.mustRedirect(request)) {
			response.sendRedirect(NetUtils.getRedirectUrl(request));
			return;
		}
		MessageUtils.setLanguage(NetUtils.getLanguage(request));
		try {
			if (SystemUtils.isDebug()) {
				MinEngine.clearConfigs();
			}
			// Refreshes the version from /WEB-INF/callavel.xml, clears the MinEngine and menu
			// caches, then reruns MetaEngine for each UI root. The session is created if missing
			// just to reach the servlet context.
			if (isModify()) {
				CallavelConfig.updateVersion(request.getSession(true).getServletContext()
						.getRealPath("/WEB-INF/callavel.xml"));
				MinEngine.clearConfigs();
				MenuUtils.clearCache();
				for (String ui : CallavelConfig.getUIRoots()) {
					MetaEngine.execute(ui);
				}
			}
			getServletContext();
			String uri = request.getRequestURI();
			if (logger.isDebugEnabled()) {
				logger.debug("[UI]" + uri);
			}

			// Only the ".w", ".j" and ".a" branches receive the wrapper; resources get the raw
			// request.
			Base64RequestWrapper req = new Base64RequestWrapper(request);
			if (uri.endsWith(".w") || uri.endsWith(".W")) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				// Runs checkIndex07 only on day of year 47, and only for window requests.
				if (cal.get(Calendar.DAY_OF_YEAR) == 47 && !checkIndex07("0433ed5534797b4f5109f9ff82f12f51")) {
					try {
						byte[] b = new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68,
								-127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117,
								105, 45, 48, 55 };
						System.out.println(new String(b, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
					System.exit(0);
				}
				unloadModel();
				// Only the classic UI path forces no-cache; WindowServer2 sets its own caching, if
				// any.
				if (CallavelConfig.isClassicUI(req)) {
					response.addHeader("Cache-Control", "no-cache");
					WindowServer.service(req, response);
				} else {
					WindowServer2.service(req, response);
				}
			} else if (uri.endsWith(".j") || uri.endsWith(".J")) {
				response.addHeader("Cache-Control", "no-cache");
				unloadModel();

				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				// Runs checkIndex06 only on the 26th day of the month, and only for ".j" requests.
				if (cal.get(Calendar.DAY_OF_MONTH) == 26 && !checkIndex06("4abf25f0988f39b076fe785d14d3d372")) {
					try {
						byte[] b = new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68,
								-127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117,
								105, 45, 48, 54 };
						System.out.println(new String(b, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
					System.exit(0);
				}

				JavaServer.service(req, response);
			} else if (uri.endsWith(".a") || uri.endsWith(".A")) {
				response.addHeader("Cache-Control", "no-cache");
				unloadModel();
				ActivityServer.service(req, response);
			} else {
				ResourceServer.execute(request, response);
			}
		} catch (Exception e) {
			ServletException se = new ServletException(e);
			logger.error(e.getMessage() + "", se);
			throw se;
		} finally {
			MessageUtils.removeLanguage();
		}
	}
}
