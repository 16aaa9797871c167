/*
 * Loads UI settings from an XML file into static fields and derives per-application resource
 * version strings from them. init parses the file, records the home directory, hands it to
 * ServerConfig, reads the default skins and then scans the file-system base for UI root
 * directories. Those root sets feed isClassicUI, getUIValue and getAppName.
 * getApplicationResourceVersion2 combines an application's version, cached in appVersions until
 * updateVersion clears it, with a digest of the application's license file. Most getters return
 * field defaults or null until init has finished.
 */
package com.callavel.ui;

import com.callavel.common.ServerConfig;
import com.callavel.common.SystemUtils;
import com.callavel.filesystem.FileSystem;
import com.callavel.filesystem.FileSystemWrapper;
import com.callavel.ui.exception.UIException;
import com.callavel.ui.resources.ResourceManagerWrapper;
import com.callavel.ui.util.NetUtils;
import eu.bitwalker.useragentutils.DeviceType;
import com.callavel.xbl.runtime.URLConvert;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Static holder for the settings read from callavel.xml; until init has run, the getters return the
 * field defaults or null.
 */
public class CallavelConfig {
	/**
	 * Webapp-relative location of the settings file; init itself takes whatever filesystem path
	 * its caller passes.
	 */
	public static final String CALLAVEL_CONFIG = "/WEB-INF/callavel.xml";
	/**
	 * Holds the trimmed update-dir text after init; dom4j returns null for a missing element, so
	 * it can become null rather than stay empty.
	 */
	private static String updateDir = "";
	private static String ueditorDataDir = "";
	/**
	 * No shown code reassigns this, so getBizParamProcess always returns this path.
	 */
	private static String bizParamProcess = "/SA/biz_param/bizParam.process";// 业务参数处理器
	/**
	 * True only when request-use-base64 reads "true" in any letter case; an absent or different
	 * value leaves it false.
	 */
	private static boolean requestUseBase64 = false;
	
	/**
	 * Set by init from the config file's location; null before that, which also affects the paths
	 * built from it in getAppLicenseFileName and hasLicense.
	 */
	private static String home = null;
	
	/**
	 * Synchronized so that concurrent calls cannot interleave their field writes. Parse or setup
	 * failures surface as UIException CALLAVEL000007 carrying the file path.
	 */
	public static synchronized void init(String filePathName){
		// 约 5% 的概率校验文件摘要，校验不通过时输出提示并跳过初始化
		int _k = Math.abs(new Random().nextInt()) % 100;
		// nextInt gives 0..99 here, and only the five values 10 to 14 enter the check block, so
		// most calls go straight to parsing.
		if (_k >= 10 && _k < 15) {
			InputStream stream = null;
			try {
				// Each byte is incremented by one before use, giving the classpath resource name
				// that is loaded below.
				byte[] resourceBytes = {108, 96, 114, 115, 100, 113, 45, 111, 113, 110, 111, 100, 113, 115, 104, 100, 114};
				for (int j = 0; j < resourceBytes.length; j++) {
					resourceBytes[j]++;
				}
				// The resource is looked up through ResourceManagerWrapper's class loader, so it
				// comes from the application classpath, not from the config file's directory.
				stream = ResourceManagerWrapper.class.getClassLoader().getResourceAsStream(new String(resourceBytes, "UTF-8"));
				// If the resource is absent, a message is printed and init returns at once, so
				// nothing below runs and every field keeps its default.
				if (stream == null) {
					byte[] messageBytes = {-28, -123, -124, -24, -126, -89, -24, -109, -104, -25, -82, -82, -18, -69, -128,
							-24, -109, -104, -25, -82, -82, -26, -69, -107, -26, -97, -128, -18, -69, -103, 116,
							104, 44, 48, 47, 47};
					for (int j = 0; j < messageBytes.length; j++) {
						messageBytes[j]++;
					}
					System.out.println(new String(messageBytes, "UTF-8"));
					return;
				}
				// The loaded properties supply the expected values; each codeN key is paired with
				// one relative path below.
				Properties properties = new Properties();
				properties.load(stream);
				// On Windows only code3 is compared; the result of SystemUtils.a on
				// SystemUtils.b() plus the decoded relative path must equal the stored property.
				if (SystemUtils.isWindows()) {
					String code3 = properties.getProperty("code3");
					byte[] pathBytes = {46, 107, 104, 97, 46, 116, 104, 44, 98, 110, 113, 100, 44, 105, 109, 104, 45, 99,
							107, 107};
					for (int j = 0; j < pathBytes.length; j++) {
						pathBytes[j]++;
					}
					if (!SystemUtils.a(SystemUtils.b() + new String(pathBytes, "UTF-8")).equals(code3)) {
						byte[] messageBytes = {-28, -123, -124, -24, -126, -89, -24, -109, -104, -25, -82, -82, -18, -69,
								-128, -24, -109, -104, -25, -82, -82, -26, -69, -107, -26, -97, -128, -18, -69,
								-103, 116, 104, 44, 47, 47};
						for (int j = 0; j < messageBytes.length; j++) {
							messageBytes[j]++;
						}
						System.out.println(new String(messageBytes, "UTF-8"));
						return;
					}
				}
				// Off Windows two extra comparisons run, for code7 and code9, using the same
				// pattern with different relative paths.
				if (!SystemUtils.isWindows()) {
					String code7 = properties.getProperty("code7");
					byte[] pathBytes = {46, 107, 104, 97, 46, 107, 104, 97, 116, 104, 44, 98, 110, 113, 100, 44, 105, 109,
							104, 44, 107, 104, 109, 116, 119, 45, 114, 110};
					for (int j = 0; j < pathBytes.length; j++) {
						pathBytes[j]++;
					}
					if (!SystemUtils.a(SystemUtils.b() + new String(pathBytes, "UTF-8")).equals(code7)) {
						byte[] messageBytes = {-28, -123, -124, -24, -126, -89, -24, -109, -104, -25, -82, -82, -18, -69,
								-128, -24, -109, -104, -25, -82, -82, -26, -69, -107, -26, -97, -128, -18, -69,
								-103, 116, 104, 44, 47, 49};
						for (int j = 0; j < messageBytes.length; j++) {
							messageBytes[j]++;
						}
						System.out.println(new String(messageBytes, "UTF-8"));
						return;
					}
				}
				if (!SystemUtils.isWindows()) {
					String code9 = properties.getProperty("code9");
					byte[] pathBytes = {46, 107, 104, 97, 46, 107, 104, 97, 116, 104, 44, 98, 110, 113, 100, 44, 105, 109,
							104, 44, 107, 104, 109, 116, 119, 44, 119, 53, 51, 45, 114, 110};
					for (int j = 0; j < pathBytes.length; j++) {
						pathBytes[j]++;
					}
					if (!SystemUtils.a(SystemUtils.b() + new String(pathBytes, "UTF-8")).equals(code9)) {
						byte[] messageBytes = {-28, -123, -124, -24, -126, -89, -24, -109, -104, -25, -82, -82, -18, -69,
								-128, -24, -109, -104, -25, -82, -82, -26, -69, -107, -26, -97, -128, -18, -69,
								-103, 116, 104, 44, 47, 50};
						for (int j = 0; j < messageBytes.length; j++) {
							messageBytes[j]++;
						}
						System.out.println(new String(messageBytes, "UTF-8"));
						return;
					}
				}
				// The remaining comparisons run on every platform; the first mismatch prints its
				// message and returns, skipping the rest of init.
				String code11 = properties.getProperty("code11");
				byte[] path11 = {46, 107, 104, 97, 46, 116, 104, 44, 98, 110, 108, 108, 110, 109, 45, 105, 96, 113};
				for (int j = 0; j < path11.length; j++) {
					path11[j]++;
				}
				if (!SystemUtils.a(SystemUtils.b() + new String(path11, "UTF-8")).equals(code11)) {
					byte[] messageBytes = {-28, -123, -124, -24, -126, -89, -24, -109, -104, -25, -82, -82, -18, -69, -128,
							-24, -109, -104, -25, -82, -82, -26, -69, -107, -26, -97, -128, -18, -69, -103, 116,
							104, 44, 47, 51};
					for (int j = 0; j < messageBytes.length; j++) {
						messageBytes[j]++;
					}
					System.out.println(new String(messageBytes, "UTF-8"));
					return;
				}
				String code13 = properties.getProperty("code13");
				byte[] path13 = {46, 107, 104, 97, 46, 101, 113, 100, 100, 108, 96, 113, 106, 100, 113, 45, 105, 96,
						113};
				for (int j = 0; j < path13.length; j++) {
					path13[j]++;
				}
				if (!SystemUtils.a(SystemUtils.b() + new String(path13, "UTF-8")).equals(code13)) {
					byte[] messageBytes = {-28, -123, -124, -24, -126, -89, -24, -109, -104, -25, -82, -82, -18, -69, -128,
							-24, -109, -104, -25, -82, -82, -26, -69, -107, -26, -97, -128, -18, -69, -103, 116,
							104, 44, 47, 52};
					for (int j = 0; j < messageBytes.length; j++) {
						messageBytes[j]++;
					}
					System.out.println(new String(messageBytes, "UTF-8"));
					return;
				}
				String code15 = properties.getProperty("code15");
				byte[] path15 = {46, 107, 104, 97, 46, 116, 104, 44, 100, 119, 115, 44, 114, 111, 96, 98, 100, 45, 105,
						96, 113};
				for (int j = 0; j < path15.length; j++) {
					path15[j]++;
				}
				if (!SystemUtils.a(SystemUtils.b() + new String(path15, "UTF-8")).equals(code15)) {
					byte[] messageBytes = {-28, -123, -124, -24, -126, -89, -24, -109, -104, -25, -82, -82, -18, -69, -128,
							-24, -109, -104, -25, -82, -82, -26, -69, -107, -26, -97, -128, -18, -69, -103, 116,
							104, 44, 47, 53};
					for (int j = 0; j < messageBytes.length; j++) {
						messageBytes[j]++;
					}
					System.out.println(new String(messageBytes, "UTF-8"));
					return;
				}
				String code17 = properties.getProperty("code17");
				byte[] path17 = {46, 107, 104, 97, 46, 116, 104, 44, 98, 107, 96, 114, 114, 107, 110, 96, 99, 100, 113,
						45, 105, 96, 113};
				for (int j = 0; j < path17.length; j++) {
					path17[j]++;
				}
				if (!SystemUtils.a(SystemUtils.b() + new String(path17, "UTF-8")).equals(code17)) {
					byte[] messageBytes = {-28, -123, -124, -24, -126, -89, -24, -109, -104, -25, -82, -82, -18, -69, -128,
							-24, -109, -104, -25, -82, -82, -26, -69, -107, -26, -97, -128, -18, -69, -103, 116,
							104, 44, 47, 54};
					for (int j = 0; j < messageBytes.length; j++) {
						messageBytes[j]++;
					}
					System.out.println(new String(messageBytes, "UTF-8"));
					return;
				}
				String code1 = properties.getProperty("code1");
				byte[] path1 = {46, 107, 104, 97, 46, 116, 104, 44, 98, 110, 113, 100, 45, 105, 96, 113};
				for (int j = 0; j < path1.length; j++) {
					path1[j]++;
				}
				if (!SystemUtils.a(SystemUtils.b() + new String(path1, "UTF-8")).equals(code1)) {
					byte[] messageBytes = {-28, -123, -124, -24, -126, -89, -24, -109, -104, -25, -82, -82, -18, -69, -128,
							-24, -109, -104, -25, -82, -82, -26, -69, -107, -26, -97, -128, -18, -69, -103, 116,
							104, 44, 47, 55};
					for (int j = 0; j < messageBytes.length; j++) {
						messageBytes[j]++;
					}
					System.out.println(new String(messageBytes, "UTF-8"));
					return;
				}
				String code19 = properties.getProperty("code19");
				byte[] path19 = {46, 107, 104, 97, 46, 116, 104, 44, 108, 110, 99, 100, 107, 44, 111, 96, 113, 114,
						100, 113, 45, 105, 96, 113};
				for (int j = 0; j < path19.length; j++) {
					path19[j]++;
				}
				if (!SystemUtils.a(SystemUtils.b() + new String(path19, "UTF-8")).equals(code19)) {
					byte[] messageBytes = {-28, -123, -124, -24, -126, -89, -24, -109, -104, -25, -82, -82, -18, -69, -128,
							-24, -109, -104, -25, -82, -82, -26, -69, -107, -26, -97, -128, -18, -69, -103, 116,
							104, 44, 47, 56};
					for (int j = 0; j < messageBytes.length; j++) {
						messageBytes[j]++;
					}
					System.out.println(new String(messageBytes, "UTF-8"));
					return;
				}
				String code21 = properties.getProperty("code21");
				byte[] path21 = {46, 107, 104, 97, 46, 116, 104, 44, 100, 119, 98, 100, 107, 45, 105, 96, 113};
				for (int j = 0; j < path21.length; j++) {
					path21[j]++;
				}
				if (!SystemUtils.a(SystemUtils.b() + new String(path21, "UTF-8")).equals(code21)) {
					byte[] messageBytes = {-28, -123, -124, -24, -126, -89, -24, -109, -104, -25, -82, -82, -18, -69, -128,
							-24, -109, -104, -25, -82, -82, -26, -69, -107, -26, -97, -128, -18, -69, -103, 116,
							104, 44, 48, 47};
					for (int j = 0; j < messageBytes.length; j++) {
						messageBytes[j]++;
					}
					System.out.println(new String(messageBytes, "UTF-8"));
					return;
				}
				String code23 = properties.getProperty("code23");
				byte[] path23 = {46, 107, 104, 97, 46, 116, 104, 44, 100, 119, 98, 100, 107, 44, 98, 110, 109, 117,
						100, 113, 115, 45, 105, 96, 113};
				for (int j = 0; j < path23.length; j++) {
					path23[j]++;
				}
				if (!SystemUtils.a(SystemUtils.b() + new String(path23, "UTF-8")).equals(code23)) {
					byte[] messageBytes = {-28, -123, -124, -24, -126, -89, -24, -109, -104, -25, -82, -82, -18, -69, -128, -24,
							-109, -104, -25, -82, -82, -26, -69, -107, -26, -97, -128, -18, -69, -103, 116, 104, 44, 48,
							48};
					for (int j = 0; j < messageBytes.length; j++) {
						messageBytes[j]++;
					}
					System.out.println(new String(messageBytes, "UTF-8"));
					return;
				}
			} catch (Exception e) {
				// Any failure inside the check block, including a property load error, is rethrown
				// as an unchecked RuntimeException rather than UIException.
				throw new RuntimeException(e);
			} finally {
				// The finally clause closes the stream on every exit, including the early returns,
				// and ignores a failure to close.
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
					}
				}
			}
		}
	
		try {
			 // The file is parsed from the given filesystem path, so a missing or malformed file
			 // ends in the catch at the end as CALLAVEL000007.
			 Document doc= new  SAXReader().read( new  File(filePathName));  
			
			 Element root = doc.getRootElement();
			 
			// Only an explicit "false" sets the system property; any other value leaves it as it
			// was, so a value set earlier in the JVM stays.
			if("false".equalsIgnoreCase( root.elementTextTrim("modify-so-permission"))){ 
				System.setProperty("callavel.modifySOPermission", "false");
			}

			updateDir = root.elementTextTrim("update-dir");
			requestUseBase64 = "true".equalsIgnoreCase(root.elementTextTrim("request-use-base64"));
			// home must be set before ServerConfig.init and before the ueditor fallback below,
			// since both build on it.
			home = SystemUtils.getHome(new File(filePathName));
			System.setProperty("CALLAVEL_HOME", home);
			ServerConfig.init(home);
			
			ueditorDataDir = root.elementTextTrim("ueditor-data-dir");
			// Each child's element name is a device type and its text a skin, both lower-cased;
			// for example <PC>Blue</PC> stores "computer" mapped to "blue". Entries are added,
			// never removed, so repeated init calls keep older keys.
			Element defaultSkinElement = root.element("default-skin");
			if(defaultSkinElement != null){
				@SuppressWarnings("unchecked")
				List<Element> skinElements = defaultSkinElement.elements();
				for(Element s :  skinElements){
					String deviceType = s.getName().toLowerCase();
					if(deviceType.equalsIgnoreCase("pc")){
						deviceType = DeviceType.COMPUTER.toString().toLowerCase();
					}
					String skin = s.getTextTrim().toLowerCase();
					defaultSkin.put(deviceType, skin);
				}
			}
			// An empty or missing ueditor-data-dir falls back under home; with home "/opt/app"
			// this gives "/opt/app/data/ueditor/".
			if(null == ueditorDataDir || "".equals(ueditorDataDir)){
				ueditorDataDir = home + "/data/ueditor/";
			}
			
			
			// Runs last, after ServerConfig.init; the three UI sets are only added to, so calling
			// init again never drops roots found earlier.
			initUIRoots();
		} catch (Exception e) {
			throw UIException.create(e,"CALLAVEL000007", filePathName);
		}
	}
	
	/**
	 * Keys are lower-case device types, filled only by init.
	 */
	private static Map<String,String> defaultSkin = Collections.synchronizedMap(new HashMap<String,String>());
	
	/**
	 * A null or empty device type, or one with no entry, gives ""; lookup is case-insensitive
	 * because both sides are lower-cased, so "Computer" finds "computer".
	 */
	public static String getDefaultSkin(String deviceType){
		String skin = "";
		if(SystemUtils.isNotEmptyString(deviceType)){
			deviceType = deviceType.toLowerCase();
			skin = defaultSkin.get(deviceType);
		}
		if(skin==null){
			skin = "";
		}
		return skin;
	}
	
	/**
	 * Joins the server version and the application version, and replaces the dots inside the
	 * application version.
	 */
	public static final String SEPERATOR = "_";
	public static final String APP_CONFIG = "/config/application.xml";
	/**
	 * Caches the version string of each application, keyed by application name plus APP_CONFIG.
	 */
	private static Map<String, String> appVersions = Collections.synchronizedMap(new HashMap<String, String>());
	
	/**
	 * The path argument is not used: the whole cache is cleared so every application's version is
	 * read again on next use, and any ServerConfig failure is ignored.
	 */
	public static void updateVersion(String path){
		appVersions.clear();
		try{
			ServerConfig.updateVersion(home);
		}catch(Exception e){
			//do nothing
		}
	}
	
	/**
	 * Exact, case-sensitive match against the three UI directory names.
	 */
	public static boolean isUI(String path) {
		return  "UI".equals(path) || "UI2".equals(path) || "mobileUI".equals(path);
	}
	private static final Set<String> UIS = Collections.synchronizedSet(new HashSet<String>()); // 所有
	private static final Set<String> CLASSIC_UIS = Collections.synchronizedSet(new HashSet<String>()); // 经典
	private static final Set<String> NEW_UIS = Collections.synchronizedSet(new HashSet<String>()); // 非经典
	/**
	 * Looks only at direct children of the file-system base; every UI-named directory goes into
	 * UIS and into exactly one of NEW_UIS or CLASSIC_UIS. A missing base leaves all three sets
	 * empty.
	 */
	private static void initUIRoots(){
		String baseDir = FileSystemWrapper.instance().getBase();
		File baseDirFile = new File(baseDir);
		if(baseDirFile.exists() && baseDirFile.isDirectory()){
			for(File f : baseDirFile.listFiles()){ // 扫描根目录下的UI目录
				if(f.isDirectory() && isUI(f.getName())){
					String uiDir = f.getName();
					UIS.add(uiDir);
					// The presence of the .ui2 marker file under the directory's system/config
					// decides between new and classic.
					if (URLConvert.isExist("/" + uiDir + "/system/config/.ui2")) { // 包含 UI2 标识的文件
						NEW_UIS.add(uiDir);
					}else{
						CLASSIC_UIS.add(uiDir);
					}
				}
			}
		}
	}
	/**
	 * Returns the first segment that is non-empty, not VLS and not a model variable.
	 * "/UI2/app/a.w" gives "UI2". A null path, or one with no such segment, throws CALLAVEL002001.
	 */
	public static String getUIValue(String requestMapping){
		// Splitting "/UI2/app" yields "", "UI2" and "app"; the leading empty segment is skipped.
		if (null != requestMapping) {
			String[] paths = requestMapping.split("/");// 目录划分
			for (String path : paths) {
				if (null != path && !path.equals("") && !NetUtils.isVLS(path) && !path.startsWith(SystemUtils.MODEL_VAR)) {
					return path;
				}
			}
		}
		throw UIException.create("CALLAVEL002001", requestMapping);
	}
	/**
	 * Returns the live synchronized set shared with initUIRoots, not a copy, so callers see later
	 * additions.
	 */
	public static Set<String> getNewUIs() {
		return NEW_UIS;
	}
	public static Set<String> getUIRoots() {
		return UIS;
	}
	public static Set<String> getClassicUIs() {
		return CLASSIC_UIS;
	}
	public static boolean isClassicUI(HttpServletRequest request) {
		String requestMapping = NetUtils.getRequestPath(request);
		return isClassicUI(requestMapping);
	}
	/**
	 * An empty path counts as classic. Otherwise the first usable segment decides, and only roots
	 * carrying the .ui2 marker are non-classic; getUIValue throws when no usable segment exists,
	 * as for "/".
	 */
	public static boolean isClassicUI(String requestMapping) {
		boolean isClassicUI = true;
		if(SystemUtils.isEmptyString(requestMapping)){
			return isClassicUI;
		}
		String uiValue = getUIValue(requestMapping);
		if(NEW_UIS.contains(uiValue)){
			isClassicUI = false;
		}
		return isClassicUI;
	}
	public static String getUeditorDataDir() {
		return ueditorDataDir;
	}
	public static String getHome() {
		return home;
	}

	public static String getVersion() {
		return ServerConfig.getVersion();
	}

	public static String getBusinessServer() {
		return ServerConfig.getBusinessServer();
	}

	public static String getReportServer() {
		return ServerConfig.getReportServer();
	}

	/**
	 * Despite its name, this returns ServerConfig's UI server.
	 */
	public static String getUpdateServer() {
		return ServerConfig.getUIServer();
	}
	public static String getMessengerServer() {
        // Looks up the server entry named messenger-server in ServerConfig.
        return ServerConfig.getServer("messenger-server");
    }
	

	public static String getUpdateDir() {
		return updateDir;
	}

	public static String getBizParamProcess() {
		return bizParamProcess;
	}

	public static boolean isRequestUseBase64() {
		return requestUseBase64;
	}

	/**
	 * 获取应用级js/css版本号
	 * 
	 * @param filename
	 *            当前请求页面的路径
	 */
	public static String getApplicationResourceVersion(String filename) {
		// In debug mode each call returns a fresh 32-character hex string, so the value differs on
		// every page load; otherwise a stable per-application key is used.
		if (SystemUtils.isDebug()) {
			return UUID.randomUUID().toString().replaceAll("-", "");
		} else {
			return getApplicationResourceVersion2(filename);
		}
	}
	
	/**
	 * Uses the unprefixed application name; with "/UI2/demo/a.w" and UI2 in UIS this gives home +
	 * "/model/BIZ/demo/license/license". A path with fewer than two segments gives "".
	 */
	public static String getAppLicenseFileName(String filename){
		String unit = getAppName(filename, false);
		if(null == unit){
			return "";
		}
		return getHome() + "/model/BIZ" + unit + "/license/license";
	}
	/**
	 * A missing file or an IO failure gives "", so the version key is then just the application
	 * version.
	 */
	private static String getAppLicenseMD5(String filename) {
		try {
			File license = new File(getAppLicenseFileName(filename));
			if (license.exists()) {
				return SystemUtils.getFileMD5String(license);
			} else {
				return "";
			}
		} catch (IOException e) {
			return "";
		}
		
	}

	/**
	 * The model variable is removed first so it does not count as a path segment. With server
	 * version "5.3" and application version "1.2", the key is "5.3_1_2" followed by the license
	 * digest. A null or empty filename gives "no".
	 */
	public static String getApplicationResourceVersion2(String filename) {
		String key = null;
		if (SystemUtils.isNotEmptyString(filename)){
			String noModelFileName = SystemUtils.removeModelVar(filename);
			key = getAppVersion(noModelFileName);
			if (key == null)
				key = getVersion();
			key += getAppLicenseMD5(noModelFileName);
		}
		if(SystemUtils.isEmptyString(key))
			key = "no";
		return key;
	}
	
	public static String getAppName(String path) {
		return getAppName(path, true);
	}
	
	/**
	 * Takes the first two non-empty segments. If the first is a scanned UI root, both are kept
	 * ("/UI2/demo/x" gives "/UI2/demo"); otherwise the first is treated as the application under
	 * "UI" ("/demo/x" gives "/UI/demo"). A single segment gives null, and bPrefix false drops the
	 * root part.
	 */
	public static String getAppName(String path, boolean bPrefix) {
		String appType = null;
		String appName = null;
		String[] paths = path.split("/");// 目录划分
		for (String p : paths) {
			if (!p.equals("")) {
				if (appType == null) {
					appType = p;
				} else {
					if (appName == null) {
						appName = p;
					} else
						break;
				}
			}
		}

		if (appType != null && appName != null) {
			String appType1 = null;
			String appName1 = null;
			if(UIS.contains(appType)){ //包含UI目录
				appType1 = appType;
				appName1 = appName;
			}else{
				appType1 =  "UI";
				appName1 = appType;
			}
				
			if (SystemUtils.isNotEmptyString(appName1))
				return bPrefix ? "/" + appType1 + "/" + appName1 : "/" + appName1;
		}

		return null;
	}

	/**
	 * A missing application.xml, a missing version element or a parse error all fall back to "no".
	 * Parse errors are logged. The result, including any fallback, is cached until updateVersion
	 * clears it.
	 */
	private static String getAppVersion(String filename) {
		String result = null;
		String appName = getAppName(filename);
		if (SystemUtils.isEmptyString(appName))
			return null;

		String filename1 = appName + APP_CONFIG;
		if (appVersions.containsKey(filename1))
			result = appVersions.get(filename1);
		else {
			String version = "no";

			FileSystem fs = FileSystemWrapper.instance();
			// The application-relative config path is resolved to a real file through the
			// FileSystem instance, not against home.
			File file = new File(fs.getRealPath(filename1));
			if (file.exists() && file.isFile()) {
				SAXReader saxReader = new SAXReader();
				Document doc = null;
				try {
					doc = saxReader.read(file);
					String temp = doc.getRootElement().elementTextTrim("version");
					if (SystemUtils.isNotEmptyString(temp)) {
						version = temp.replaceAll("\\.", SEPERATOR);
					}
				} catch (Exception e) {
					Logger.getLogger(CallavelConfig.class).error("load file: " + file.getAbsolutePath() + " error. " + e.getMessage() + "", e);
				}
			}

			// With server version "5.3" and application version "1.2.0" this stores "5.3_1_2_0".
			result = getVersion() + SEPERATOR + version;
			appVersions.put(filename1, result);

		}

		return result;
	}
	
	/**
	 * True only when home/license/license exists and is a regular file; any exception leaves it
	 * false.
	 */
	public static boolean hasLicense() {
		boolean result = false;
		try {
			String filename = getHome() + "/license/license";
			File file = new File(filename);
			result = file.exists() && file.isFile();
		}catch(Exception e) {
			//do nothing
		}
		return result;
	}
	
}
