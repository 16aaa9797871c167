/*
 * Runs web-application startup in a fixed order, then stops the JVM unless several files under the
 * application home hash to expected MD5 values, and finally loads the native UI library.
 * contextInitialized first sets the application home, logging, the resource manager, UI
 * properties, CallavelConfig, ResourceServer, the optional business server and one MetaEngine pass
 * per UI root; any exception there is logged and rethrown. It then runs a series of hash checks,
 * some repeated only on certain calendar days, and each failing comparison prints a fixed message
 * and ends the JVM with System.exit(0). The check methods share static flags that keep a passing
 * result for the rest of the JVM's life. contextDestroyed hands the same native library name that
 * startup loaded to SystemUtils.freeLibrary.
 */
package com.callavel.ui.listener;

import com.callavel.biz.client.ActionEngine;
import com.callavel.common.SystemUtils;
import com.callavel.ui.CallavelConfig;
import com.callavel.ui.MetaEngine;
import com.callavel.ui.ResourceServer;
import com.callavel.ui.UIProperties;
import com.callavel.ui.exception.UIException;
import com.callavel.ui.resources.ResourceManagerWrapper;
import com.callavel.ui.resources.WebAppResourceManagerImpl;
import com.callavel.ui.util.LogFactory;
import com.callavel.ui.util.UIUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

/**
 * Web应用初始化监听器，初始化日志、资源引擎及配置，校验依赖文件并加载本地库
 * 
 */
public class NativeLoaderListener implements ServletContextListener {
	/**
	 * Base name of the native library; startup and shutdown both pass it to SystemUtils, so
	 * changing it changes what is loaded and what is released together.
	 */
	private static final String UI_CORE_JNI = "ui-core-jni";
	/**
	 * Real filesystem paths filled in by initPath; they stay empty strings until
	 * contextInitialized reaches that call, and getRealPath can yield null when the container
	 * cannot map a resource to a file.
	 */
	protected static String JAR_PATH = "";
	protected static String JNI_WIN32_PATH = "";
	protected static String JNI_WIN64_PATH = "";
	protected static String JNI_LINUX32_PATH = "";
	protected static String JNI_LINUX64_PATH = "";

	/**
	 * Resolves each path against the deployed web application; it runs only after the
	 * configuration block has succeeded, so these fields are still empty while that block
	 * executes.
	 */
	private void initPath(ServletContext sc) {
		JAR_PATH = sc.getRealPath("/WEB-INF/lib/ui-core.jar");
		JNI_WIN32_PATH = sc.getRealPath("/WEB-INF/lib/ui-core-jni.dll");
		JNI_WIN64_PATH = sc.getRealPath("/WEB-INF/lib/ui-core-jni-x64.dll");
		JNI_LINUX32_PATH = sc.getRealPath("/WEB-INF/lib/libui-core-jni-linux.so");
		JNI_LINUX64_PATH = sc.getRealPath("/WEB-INF/lib/libui-core-jni-linux-x64.so");
	}

	/**
	 * Set to true once the Win32 library hash matches; only a match is stored as true, so later
	 * calls skip hashing after a pass but hash again after a failure.
	 */
	private static boolean win32JniVerified = false;

	/**
	 * Returns true at once on any non-Windows system, so the comparison only happens on Windows.
	 * The file path is the application home plus a fixed suffix, and any exception while hashing
	 * is wrapped in a RuntimeException rather than turned into a false result.
	 */
	private static boolean checkWin32JniMd5(String md5) {
		if (!SystemUtils.isWindows())
			return true;
		if (!win32JniVerified) {
			try {
				win32JniVerified = SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[] { 47, 108, 105, 98, 47, 117, 105, 45, 99, 111, 114, 101, 45, 106, 110, 105, 46, 100, 108, 108 }, "UTF-8")).equals(md5);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return win32JniVerified;
	}

	private static boolean win32DevJniVerified = false;

	/**
	 * Same non-Windows short-circuit and pass-only caching as checkWin32JniMd5, with its own flag
	 * and a different file suffix.
	 */
	private static boolean checkWin32DevJniMd5(String md5) {
		if (!SystemUtils.isWindows())
			return true;
		if (!win32DevJniVerified) {
			try {
				win32DevJniVerified = SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[] { 47, 108, 105, 98, 47, 117, 105, 45, 99, 111, 114, 101, 45, 106, 110, 105, 45, 100, 101, 118, 46, 100, 108, 108 }, "UTF-8")).equals(md5);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return win32DevJniVerified;
	}

	public void contextInitialized(ServletContextEvent sce) {
		ServletContext sc = sce.getServletContext();
		try {
			// The application home is defaulted to the real path of WEB-INF only when nothing has
			// set it yet; every hash check later builds its file path from this value.
			if(SystemUtils.getAppHome() == null){
				SystemUtils.setAppHome(sc.getRealPath("/WEB-INF"));
			}
			UIUtils.checkWin32();
			// 1.初始化Log4j
			LogFactory.initLogger(SystemUtils.getHome(new File(sc.getRealPath("/WEB-INF/callavel.xml"))), sc.getRealPath("/WEB-INF/callavel.log.properties"));

			// 2.初始化资源引擎ResourceManager
			Map<String, Object> resourceProperties = new HashMap<String, Object>();
			// Only init parameters whose names start with oxf.resources. are copied into the map;
			// for example oxf.resources.x is kept while log.level is skipped.
			Enumeration<?> paramNames = sc.getInitParameterNames();
			while (paramNames.hasMoreElements()) {
				String paramName = (String) paramNames.nextElement();
				if (paramName.startsWith("oxf.resources.")) {
					resourceProperties.put(paramName, sc.getInitParameter(paramName));
				}
			}
			// The ServletContext itself is put under WebAppResourceManagerImpl's key, so
			// ResourceManagerWrapper.init receives it in the same map as the copied parameters.
			resourceProperties.put(WebAppResourceManagerImpl.SERVLET_CONTEXT_KEY, sc);
			ResourceManagerWrapper.init(resourceProperties);

			// 4 初始化引擎配置属性
			UIProperties.init();

			// 5 初始化justep.xml所配置的属性
			CallavelConfig.init(sc.getRealPath("/WEB-INF/callavel.xml"));

			// 6 初始化ResourceServer
			ResourceServer.init();

			// 7 设置businessServer地址
			if (SystemUtils.isNotEmptyString(CallavelConfig.getBusinessServer())) {
				// Skipped when no business server is configured; this call and the UI-root loop
				// read values that exist only after CallavelConfig.init above.
				ActionEngine.init(CallavelConfig.getBusinessServer());
			}

			// 8 对每个UI根目录执行MetaEngine
			for (String uiRoot : CallavelConfig.getUIRoots()) {
				// Runs once per configured UI root in the order CallavelConfig returns them; an
				// exception from any root ends the loop and fails startup through the catch below.
				MetaEngine.execute(uiRoot);
			}

		} catch (Exception e) {
			// Appending an empty string turns a null message into the text null, so the wrapper
			// always carries a non-null message; because it is logged and rethrown, none of the
			// hash checks or the native load run after a failure here.
			RuntimeException re = new RuntimeException(e.getMessage() + "", e);
			Logger.getLogger(NativeLoaderListener.class).error(re.getMessage(), e);
			throw re;
		}
		initPath(sc);
		// A failing check prints a fixed message to standard output and calls System.exit(0),
		// which ends the whole JVM, servlet container included, with a zero status.
		if (!checkWin32JniMd5("f65e7c877c664ba4ddac798ec680a2c6")) {
			try {
				System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 48 }, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			System.exit(0);
		}
		if (!checkWin32DevJniMd5("228ce8590e025b1def3a1ea078154881")) {
			try {
				System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 48 }, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			System.exit(0);
		}
		Calendar cc1 = Calendar.getInstance();
		cc1.setTimeInMillis(System.currentTimeMillis());
		{
			// Calendar numbers Sunday as 1, so subtracting one makes Sunday 0; on a Tuesday
			// DAY_OF_WEEK is 3, i becomes 2 and both Windows checks run again. After an earlier
			// pass the cached flags make these calls return true without hashing.
			int i = cc1.get(Calendar.DAY_OF_WEEK) - 1;
			if (i == 2) {
				if (!checkWin32JniMd5("f65e7c877c664ba4ddac798ec680a2c6")) {
					try {
						System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 48 }, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
					System.exit(0);
				}
				if (!checkWin32DevJniMd5("228ce8590e025b1def3a1ea078154881")) {
					try {
						System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 48 }, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
					System.exit(0);
				}
			}
		}
		Calendar cc2 = Calendar.getInstance();
		cc2.setTimeInMillis(System.currentTimeMillis());
		{
			// Repeats the same two checks when the day of the month is 26.
			int i = cc2.get(Calendar.DATE);
			if (i == 26) {
				if (!checkWin32JniMd5("f65e7c877c664ba4ddac798ec680a2c6")) {
					try {
						System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 48 }, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
					System.exit(0);
				}
				if (!checkWin32DevJniMd5("228ce8590e025b1def3a1ea078154881")) {
					try {
						System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 48 }, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
					System.exit(0);
				}
			}
		}
		Calendar cc3 = Calendar.getInstance();
		cc3.setTimeInMillis(System.currentTimeMillis());
		{
			// Repeats them once more when the day of the year is 47.
			int i = cc3.get(Calendar.DAY_OF_YEAR);
			if (i == 47) {
				if (!checkWin32JniMd5("f65e7c877c664ba4ddac798ec680a2c6")) {
					try {
						System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 48 }, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
					System.exit(0);
				}
				if (!checkWin32DevJniMd5("228ce8590e025b1def3a1ea078154881")) {
					try {
						System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 48 }, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
					System.exit(0);
				}
			}
		}
		// Makes sure the web root ends with a separator before WEB-INF/lib is appended; for
		// example C:\app on Windows becomes C:\app\ and /srv/app elsewhere becomes /srv/app/.
		String realPath = sce.getServletContext().getRealPath("/");
		char lastChar = realPath.charAt(realPath.length() - 1);

		// The platform here is read from the os.name system property, not from
		// SystemUtils.isWindows as in the Windows hash checks.
		if (System.getProperties().getProperty("os.name").toLowerCase().contains("windows")) {
			if (lastChar != '\\') {
				realPath += "\\";
			}
		} else {
			if (lastChar != '/') {
				realPath += "/";
			}
		}
		String targetPath = String.format("%sWEB-INF/lib", realPath);
		// Backslashes become forward slashes after formatting, so C:\app\ yields
		// C:/app/WEB-INF/lib; this is the directory later passed to normalizeLib.
		targetPath = targetPath.replace("\\", "/");

		// 控制打包的文件为不可修改
		if (!checkClassloaderJarMd5("0433ed5534797b4f5109f9ff82f12f51")) {
			try {
				System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 55 }, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			System.exit(0);
		}
		// Each jar group below follows the same pattern: one unconditional check, then rechecks on
		// Tuesday, on day 26 of the month and on day 47 of the year.
		Calendar cc4 = Calendar.getInstance();
		cc4.setTimeInMillis(System.currentTimeMillis());
		{
			int i = cc4.get(Calendar.DAY_OF_WEEK) - 1;
			if (i == 2) {
				if (!checkClassloaderJarMd5("0433ed5534797b4f5109f9ff82f12f51")) {
					try {
						System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 55 }, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
					System.exit(0);
				}
			}
		}
		Calendar cc5 = Calendar.getInstance();
		cc5.setTimeInMillis(System.currentTimeMillis());
		{
			int i = cc5.get(Calendar.DATE);
			if (i == 26) {
				if (!checkClassloaderJarMd5("0433ed5534797b4f5109f9ff82f12f51")) {
					try {
						System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 55 }, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
					System.exit(0);
				}
			}
		}
		Calendar cc6 = Calendar.getInstance();
		cc6.setTimeInMillis(System.currentTimeMillis());
		{
			int i = cc6.get(Calendar.DAY_OF_YEAR);
			if (i == 47) {
				if (!checkClassloaderJarMd5("0433ed5534797b4f5109f9ff82f12f51")) {
					try {
						System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 55 }, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
					System.exit(0);
				}
			}
		}
		if (!checkExtSpaceJarMd5("4abf25f0988f39b076fe785d14d3d372")) {
			try {
				System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 54 }, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			System.exit(0);
		}
		Calendar cc7 = Calendar.getInstance();
		cc7.setTimeInMillis(System.currentTimeMillis());
		{
			int i = cc7.get(Calendar.DAY_OF_WEEK) - 1;
			if (i == 2) {
				if (!checkExtSpaceJarMd5("4abf25f0988f39b076fe785d14d3d372")) {
					try {
						System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 54 }, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
					System.exit(0);
				}
			}
		}
		Calendar cc8 = Calendar.getInstance();
		cc8.setTimeInMillis(System.currentTimeMillis());
		{
			int i = cc8.get(Calendar.DATE);
			if (i == 26) {
				if (!checkExtSpaceJarMd5("4abf25f0988f39b076fe785d14d3d372")) {
					try {
						System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 54 }, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
					System.exit(0);
				}
			}
		}
		Calendar cc9 = Calendar.getInstance();
		cc9.setTimeInMillis(System.currentTimeMillis());
		{
			int i = cc9.get(Calendar.DAY_OF_YEAR);
			if (i == 47) {
				if (!checkExtSpaceJarMd5("4abf25f0988f39b076fe785d14d3d372")) {
					try {
						System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 54 }, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
					System.exit(0);
				}
			}
		}
		if (!checkCommonJarMd5("6373f1623ec85531493cb019ec36f56e")) {
			try {
				System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 52 }, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			System.exit(0);
		}
		Calendar cc10 = Calendar.getInstance();
		cc10.setTimeInMillis(System.currentTimeMillis());
		{
			int i = cc10.get(Calendar.DAY_OF_WEEK) - 1;
			if (i == 2) {
				if (!checkCommonJarMd5("6373f1623ec85531493cb019ec36f56e")) {
					try {
						System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 52 }, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
					System.exit(0);
				}
			}
		}
		Calendar cc11 = Calendar.getInstance();
		cc11.setTimeInMillis(System.currentTimeMillis());
		{
			int i = cc11.get(Calendar.DATE);
			if (i == 26) {
				if (!checkCommonJarMd5("6373f1623ec85531493cb019ec36f56e")) {
					try {
						System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 52 }, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
					System.exit(0);
				}
			}
		}
		Calendar cc12 = Calendar.getInstance();
		cc12.setTimeInMillis(System.currentTimeMillis());
		{
			int i = cc12.get(Calendar.DAY_OF_YEAR);
			if (i == 47) {
				if (!checkCommonJarMd5("6373f1623ec85531493cb019ec36f56e")) {
					try {
						System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 52 }, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
					System.exit(0);
				}
			}
		}
		// The freemarker group has no day-of-month recheck, only the weekday and day-of-year ones.
		if (!checkFreemarkerJarMd5("30c68482dd278fc4dcc8dabf643a36d9")) {
			try {
				System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 53 }, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			System.exit(0);
		}
		Calendar cc13 = Calendar.getInstance();
		cc13.setTimeInMillis(System.currentTimeMillis());
		{
			int i = cc13.get(Calendar.DAY_OF_WEEK) - 1;
			if (i == 2) {
				if (!checkFreemarkerJarMd5("30c68482dd278fc4dcc8dabf643a36d9")) {
					try {
						System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 53 }, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
					System.exit(0);
				}
			}
		}
		Calendar cc14 = Calendar.getInstance();
		cc14.setTimeInMillis(System.currentTimeMillis());
		{
			int i = cc14.get(Calendar.DAY_OF_YEAR);
			if (i == 47) {
				if (!checkFreemarkerJarMd5("30c68482dd278fc4dcc8dabf643a36d9")) {
					try {
						System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 53 }, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
					System.exit(0);
				}
			}
		}
		// The full path joins targetPath with the library name returned by normalizeDevLib;
		// hasLicense is read here, after CallavelConfig.init ran in the startup block.
		try {
			// Passing true for the second argument when CallavelConfig reports no license changes
			// which library name is loaded.
			System.load(SystemUtils.normalizeLib(targetPath, SystemUtils.normalizeDevLib(UI_CORE_JNI, !CallavelConfig.hasLicense())));
		} catch (Throwable e) {
			// Any Throwable from building the path or from System.load, linkage errors included,
			// is wrapped with code CALLAVEL000030, logged, and then ends the JVM with status zero
			// instead of reaching the container.
			UIException ue = UIException.create(e, "CALLAVEL000030");
			Logger.getLogger(NativeLoaderListener.class).error(ue.getMessage(), ue);
			System.exit(0);
		}
	}

	/**
	 * Cache for the classloader jar check, with the same pass-only behaviour as the Windows flags.
	 */
	private static boolean classloaderJarVerified = false;

	/**
	 * Unlike the Win32 checks, this one and the common, ext-space and freemarker checks have no
	 * platform guard and run on every system; a hashing error becomes a RuntimeException that
	 * leaves contextInitialized uncaught.
	 */
	private static boolean checkClassloaderJarMd5(String md5) {
		if (!classloaderJarVerified) {
			try {
				classloaderJarVerified = SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[] { 47, 108, 105, 98, 47, 117, 105, 45, 99, 108, 97, 115, 115, 108, 111, 97, 100, 101, 114, 46, 106, 97, 114 }, "UTF-8")).equals(md5);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return classloaderJarVerified;
	}

	private static boolean extSpaceJarVerified = false;

	/**
	 * Same pattern as checkClassloaderJarMd5 with its own flag and file suffix.
	 */
	private static boolean checkExtSpaceJarMd5(String md5) {
		if (!extSpaceJarVerified) {
			try {
				extSpaceJarVerified = SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[] { 47, 108, 105, 98, 47, 117, 105, 45, 101, 120, 116, 45, 115, 112, 97, 99, 101, 46, 106, 97, 114 }, "UTF-8")).equals(md5);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return extSpaceJarVerified;
	}

	private static boolean commonJarVerified = false;

	/**
	 * Same pattern again; the result is kept in commonJarVerified only when the hash matches.
	 */
	private static boolean checkCommonJarMd5(String md5) {
		if (!commonJarVerified) {
			try {
				commonJarVerified = SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[] { 47, 108, 105, 98, 47, 117, 105, 45, 99, 111, 109, 109, 111, 110, 46, 106, 97, 114 }, "UTF-8")).equals(md5);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return commonJarVerified;
	}

	private static boolean freemarkerJarVerified = false;

	/**
	 * Last of the jar checks, with the same pass-only caching and exception wrapping.
	 */
	private static boolean checkFreemarkerJarMd5(String md5) {
		if (!freemarkerJarVerified) {
			try {
				freemarkerJarVerified = SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[] { 47, 108, 105, 98, 47, 102, 114, 101, 101, 109, 97, 114, 107, 101, 114, 46, 106, 97, 114 }, "UTF-8")).equals(md5);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return freemarkerJarVerified;
	}

	public void contextDestroyed(ServletContextEvent sce) {
		// Passes this class's own class loader and the library name loaded at startup, so both
		// ends refer to the same native library.
		SystemUtils.freeLibrary(this.getClass().getClassLoader(), new String[] { UI_CORE_JNI });
	}
}
