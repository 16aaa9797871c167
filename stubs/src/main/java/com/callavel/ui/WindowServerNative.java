// Stand-in for the native library ui-core-jni (WindowServer's natives), which cannot be had.
package com.callavel.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Stand-in for the work of the native library behind WindowServer's natives (called from
 * src/main/c/ui-core-jni.c): combinData puts the window's data document into the compiled window,
 * as &lt;script type="text/xml" id="window-data"&gt; in its head, where the page script reads it;
 * sessionCreated / sessionDestroyed keep the register of live UI sessions.
 */
public class WindowServerNative {
	static final String DATA_SCRIPT_ID = "window-data";
	private static final Map<String, Long> sessions = new ConcurrentHashMap<String, Long>();

	public static void combinData(Document dom, Document dataDom, HttpSession session, HttpServletRequest request,
			String xmid, String appName, String fileName) {
		Element head = WindowServer.getHead(dom);
		if (head == null) {
			head = dom.getRootElement();
		}
		Element old = (Element) head.selectSingleNode("*[@id='" + DATA_SCRIPT_ID + "']");
		if (old != null) {
			head.remove(old);
		}
		Element script = head.addElement("script", head.getNamespaceURI());
		script.addAttribute("type", "text/xml");
		script.addAttribute("id", DATA_SCRIPT_ID);
		script.add((Element) dataDom.getRootElement().clone());
	}

	public static void sessionCreated(HttpSession session) {
		sessions.put(session.getId(), session.getCreationTime());
	}

	public static void sessionDestroyed(String id) {
		sessions.remove(id);
	}

	/**
	 * Whether the UI session is live: created and not yet destroyed.
	 */
	static boolean isLive(String id) {
		return sessions.containsKey(id);
	}
}
