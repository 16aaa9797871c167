package com.callavel.common;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * The server addresses and the version, read from the settings file of the home
 * (home/WEB-INF/callavel.xml):
 * 
 * <pre>
 * &lt;version&gt;5.3.0&lt;/version&gt;
 * &lt;servers&gt;
 *   &lt;server name="business-server" url="http://localhost:8081/BusinessServer"/&gt;
 *   &lt;server name="ui-server" url="http://localhost:8080" external-url="..."/&gt;
 * &lt;/servers&gt;
 * </pre>
 * 
 * The external url of a server is the address that browsers use, when it differs.
 */
public class ServerConfig {
	public static final String CONFIG_FILE = "/WEB-INF/callavel.xml";
	public static final String BUSINESS_SERVER = "business-server";
	public static final String UI_SERVER = "ui-server";
	public static final String REPORT_SERVER = "report-server";

	private static Map<String, String> servers = Collections.synchronizedMap(new HashMap<String, String>());
	private static Map<String, String> externalServers = Collections.synchronizedMap(new HashMap<String, String>());
	private static String version = "";

	/**
	 * Reads the settings file of home; a missing or broken file throws.
	 */
	public static synchronized void init(String home) throws Exception {
		Element root = read(home).getRootElement();
		Map<String, String> s = new HashMap<String, String>();
		Map<String, String> e = new HashMap<String, String>();
		Element serversElement = root.element("servers");
		if (serversElement != null) {
			@SuppressWarnings("unchecked")
			List<Element> list = serversElement.elements("server");
			for (Element server : list) {
				String name = server.attributeValue("name");
				if (SystemUtils.isNotEmptyString(name)) {
					s.put(name, trimSlash(server.attributeValue("url")));
					e.put(name, trimSlash(server.attributeValue("external-url")));
				}
			}
		}
		servers.clear();
		servers.putAll(s);
		externalServers.clear();
		externalServers.putAll(e);
		readVersion(root);
	}

	/**
	 * Reads the version of home again.
	 */
	public static synchronized void updateVersion(String home) throws Exception {
		readVersion(read(home).getRootElement());
	}

	private static Document read(String home) throws Exception {
		return new SAXReader().read(new File(home + CONFIG_FILE));
	}

	private static void readVersion(Element root) {
		String v = root.elementTextTrim("version");
		version = v == null ? "" : v;
	}

	private static String trimSlash(String url) {
		if (url == null)
			return null;
		url = url.trim();
		while (url.endsWith("/"))
			url = url.substring(0, url.length() - 1);
		return url;
	}

	/** The address of the server of that name, null when it is not set. */
	public static String getServer(String name) {
		return servers.get(name);
	}

	/** The address of the server of that name as browsers reach it, null when it is not set. */
	public static String getExternalServer(String name) {
		String url = externalServers.get(name);
		return SystemUtils.isEmptyString(url) ? null : url;
	}

	public static String getBusinessServer() {
		return getServer(BUSINESS_SERVER);
	}

	public static String getUIServer() {
		return getServer(UI_SERVER);
	}

	public static String getReportServer() {
		return getServer(REPORT_SERVER);
	}

	public static String getVersion() {
		return version;
	}
}
