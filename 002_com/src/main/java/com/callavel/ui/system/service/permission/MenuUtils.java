/*
 * Builds the menu or widget XML tree for a UI module and caches it per user context. Public entry
 * points pass a file suffix to doExecute, which resolves the requested devices and, outside debug
 * mode, looks up a cache keyed by module, suffix, language, the user's client apps and devices. On
 * a cache miss, the private doExecute merges every matching config file by label, then prunes by
 * device, by app, and items without a url, and finally reorders top-level items from the module's
 * sequence file. Callers always get a clone, so they can prune it further without touching the
 * cached tree.
 */
package com.callavel.ui.system.service.permission;

import com.callavel.biz.client.Action;
import com.callavel.biz.client.ActionEngine;
import com.callavel.biz.client.ActionResult;
import com.callavel.common.SystemUtils;
import com.callavel.filesystem.FileSystemWrapper;
import com.callavel.system.transform.Utils;
import com.callavel.ui.LanguageEngine;
import com.callavel.ui.util.NetUtils;
import eu.bitwalker.useragentutils.DeviceType;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class MenuUtils {
	public static final String WIDGET_FILE_POSTFIX = ".widget.xml";
	public static final String MENU_FILE_POSTFIX = ".function.xml";

	public static final String UI_PREFIX = "/UI";
	public static final String MOBILE_UI_PREFIX = "/mobileUI";

	public static final String MENU_FILE_DIR = "/config/";

	public static final String DEVICE_PC = "pc";
	public static final String DEVICE_MOBILE = "mobile";
	public static final String DEVICE_ATTR = "device";

	private static final String FUNCTION_SEQUENCE_FILE = "/system/config/functionSequence.xml";

	/**
	 * Shared cache of built trees, filled by doExecute in non-debug mode. Entries stay until
	 * clearCache runs.
	 */
	private static Map<String, Document> menus = new ConcurrentHashMap<String, Document>();

	/**
	 * After clearing, the next non-debug request rebuilds each tree from the config files.
	 */
	public static void clearCache() {
		menus.clear();
	}

	/**
	 * With no explicit list, one device is chosen from the request's user agent: mobile if it is a
	 * mobile device, otherwise pc. An explicit list is split on commas, trimmed and stripped of
	 * blanks, so "pc, ,mobile" gives {pc, mobile}.
	 */
	private static Set<String> processDevices(HttpServletRequest request, String devices) {
		Set<String> result = new HashSet<String>();
		if (SystemUtils.isEmptyString(devices)) {
			result.add(DeviceType.MOBILE.getName().equals(NetUtils.getDeviceType(request)) ? DEVICE_MOBILE : DEVICE_PC);
		} else {
			for (String device : devices.split(",")) {
				device = device.trim();
				if (SystemUtils.isNotEmptyString(device)) {
					result.add(device);
				}
			}
		}
		return result;
	}

	public static Document getMenus(HttpServletRequest request, String uiName, String devices) {
		return doExecute(request, uiName, devices, MENU_FILE_POSTFIX);
	}

	public static Document getWidgets(HttpServletRequest request, String uiName, String devices) {
		return doExecute(request, uiName, devices, WIDGET_FILE_POSTFIX);
	}

	static Document doExecute(HttpServletRequest request, String uiName, String devices, String filePostfix) {
		Set<String> devs = processDevices(request, devices);
		// The device set is worked out before this check, so processDevices runs even when uiName
		// is empty.
		if (SystemUtils.isEmptyString(uiName)) {
			throw new UnsupportedOperationException();
		}
		// Debug mode skips the cache, so config file edits show up on every call.
		if (SystemUtils.isDebug()) {
			return doExecute(request, uiName, devs, filePostfix);
		} else {
			Document doc = null;
			// 菜单随语言和用户可用的应用而不同
			String language = NetUtils.getLanguage(request);
			// The app set goes into the key as its string form, so users with different client
			// apps get separate entries. On a miss getApps is called again inside the build.
			String key = uiName + filePostfix + language + getApps(NetUtils.getBSessionID(request), NetUtils.getExecutor(request), NetUtils.getExecuteContext(request), language);
			// The key depends on the set's iteration order, so the same devices could in principle
			// give different keys.
			for (String dev : devs) {
				key += dev;
			}
			doc = menus.get(key);
			if (doc == null) {
				doc = doExecute(request, uiName, devs, filePostfix);
				menus.put(key, doc);
			}
			// Returns a copy so a caller's pruning, such as WidgetList's permission filter, does
			// not change the cached tree.
			return (Document) doc.clone();
		}
	}

	private static Document doExecute(HttpServletRequest request, String uiName, Set<String> devices,
			String filePostfix) {
		String language = NetUtils.getLanguage(request);
		String bSessionID = NetUtils.getBSessionID(request);
		String executor = NetUtils.getExecutor(request);
		String executeContext = NetUtils.getExecuteContext(request);
		// Files are merged in the order getFiles returns them. An earlier file's attributes win
		// over a later file's for items with the same label.
		List<Element> menuList = new ArrayList<Element>();
		for (String source : getFiles(uiName, filePostfix, language)) {
			addMenu(menuList, getMenu(source));
		}
		Document doc = DocumentHelper.createDocument();
		Element docRoot = doc.addElement("root");
		docRoot.setContent(menuList);
		// 按设备过滤
		filterByDevice(docRoot, devices);
		// 按服务器端功能权限过滤
		filterByApp(docRoot, bSessionID, executor, executeContext, language);
		// Runs after both filters so that items left with no url anywhere below them are dropped
		// too.
		deleteNullMenu(docRoot);
		// 功能排序
		doc = sequence(doc, uiName);
		return doc;
	}

	/**
	 * An element with a non-empty device attribute that is not in the set is removed along with
	 * its whole subtree. Elements with no device attribute are kept and their children are
	 * checked.
	 */
	private static void filterByDevice(Element ele, Set<String> devices) {
		for (Element e : (List<Element>) ele.elements()) {
			String deviceValue = e.attributeValue(DEVICE_ATTR);
			if (!SystemUtils.isEmptyString(deviceValue) && !devices.contains(deviceValue)) {
				ele.remove(e);
			} else {
				filterByDevice(e, devices);
			}
		}
	}

	/**
	 * Calls the system process's getClientAppsAction and collects the trimmed, non-blank text of
	 * every descendant element whose local name is "simple". A failed call throws with the
	 * action's message.
	 */
	private static Set<String> getApps(String bSessionID, String executor, String executeContext, String language) {
		Action action = new Action();
		action.setProcess("/SA/OPM/system/systemProcess");
		action.setActivity("mainActivity");
		action.setName("getClientAppsAction");
		action.setExecutor(executor);
		action.setExecuteContext(executeContext);
		ActionResult result = ActionEngine.invokeAction(action, "application/xml", bSessionID, language, null);
		if (result.isSuccess()) {
			Element ele = (Element) result.getDatas().get(0);
			Set<String> apps = new HashSet<String>();
			List<?> list = ele.selectNodes(".//*[local-name()='simple']");
			for (Object obj : list) {
				Element value = (Element) obj;
				if (Utils.isNotEmptyString(value.getTextTrim())) {
					apps.add(value.getTextTrim());
				}
			}
			return apps;
		} else {
			throw new RuntimeException(result.getMessage());
		}
	}

	private static void filterByApp(Element ele, String bSessionID, String executor, String executeContext,
			String language) {
		Set<String> apps = getApps(bSessionID, executor, executeContext, language);
		// An empty app set disables app filtering entirely, rather than removing every item that
		// has a process.
		if (!apps.isEmpty()) {
			filterByApp(ele, apps);
		}
	}

	@SuppressWarnings("unchecked")
	public static void deleteNullMenu(Element parent) {
		// Because the XPath starts with "//", it searches the whole document that parent belongs
		// to, not just parent's subtree. It picks items with no url themselves and no url on any
		// descendant item.
		List<Element> itemr = parent.selectNodes("//item[not(./@url or .//item/@url)]");
		for (Element choice : itemr) {
			Element element = choice.getParent();
			if (null != element) {
				element.remove(choice);
			} else {
				Document document = choice.getDocument();
				if (null != document) {
					document.remove(choice);
				}
			}
		}
	}

	/**
	 * An element whose process attribute does not start with any app prefix is detached from its
	 * parent. With apps {"/SA/OPM"}, a process "/SA/OPM/x" is kept and "/BIZ/y" is removed.
	 * Elements without a process attribute are always kept.
	 */
	private static void filterByApp(Element ele, Set<String> apps) {
		String process = ele.attributeValue("process");
		if (Utils.isNotEmptyString(process)) {
			boolean flag = false;
			for (String app : apps) {
				if (process.startsWith(app)) {
					flag = true;
				}
			}
			if (!flag) {
				ele.getParent().remove(ele);
				// Returning here means the removed element's children are never visited.
				return;
			}
		}
		for (Element e : (List<Element>) ele.elements()) {
			filterByApp(e, apps);
		}
	}

	/**
	 * 功能排序
	 * 
	 * @param doc
	 * @param uiName
	 */
	@SuppressWarnings("unchecked")
	private static Document sequence(Document doc, String uiName) {
		// Top-level items are emitted first in the order their labels appear in
		// <uiName>/system/config/functionSequence.xml, then whatever is left in the original
		// order. With sequence labels B, A and items A, B, C, the result is B, A, C.
		Document newDoc = DocumentHelper.createDocument();
		Element newRoot = DocumentHelper.createElement("root");
		newDoc.setRootElement(newRoot);
		if (null != doc) {
			String path = FileSystemWrapper.instance().getRealPath(uiName + FUNCTION_SEQUENCE_FILE);
			Element root = null;
			try {
				// A missing or unreadable sequence file fails the whole build with a
				// RuntimeException.
				root = new SAXReader().read(new File(path)).getRootElement();
				List<Element> eles = root.elements();
				List<Element> items;
				String name;
				if (null != eles) {
					for (Element e : eles) {
						name = e.attributeValue("label");
						items = doc.selectNodes("/root/item[@label='" + name + "']");
						if (null != items) {
							for (Element item : items) {
								newRoot.add((Element) item.clone());
								// Removing the matched item from doc keeps it from being appended
								// a second time at the end.
								item.getParent().remove(item);
							}
						}
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// Only the unmatched items are left at this point, and they are appended as clones.
			newRoot.content().addAll((((Element) doc.getRootElement().clone()).content()));
		}
		return newDoc;
	}

	/**
	 * 追加ele中缺失的属性到parent中
	 * 
	 * @param parent
	 * @param ele
	 */
	private static void combinAttr(Element parent, Element ele) {
		// Existing attributes on parent are never overwritten. If parent has url="a" and ele has
		// url="b" and icon="i", parent ends up with url="a" and icon="i".
		for (Attribute attr : (List<Attribute>) ele.attributes()) {
			if (parent.attribute(attr.getName()) == null) {
				parent.addAttribute(attr.getName(), attr.getValue());
			}
		}
	}

	/**
	 * 合并菜单XML
	 * 
	 * @param dstList
	 *            顶级挂的树形xml，需附加的树形xml
	 * @param addList
	 *            待追加的树形xml
	 */
	@SuppressWarnings("unchecked")
	private static void addMenu(List<Element> dstList, List<Element> addList) {
		// Items are matched by label. A new label is appended as a clone, while a matching label
		// has its missing attributes copied over and its children merged recursively into the
		// existing element's child list.
		if (dstList == null || addList == null) {
			return;
		}
		Element findChoice;
		for (Element ele : addList) {
			findChoice = findMenu(dstList, ele);
			if (findChoice == null) {
				// 合并到菜单对象中
				dstList.add((Element) ele.clone());

			} else {
				// 属性合并
				combinAttr(findChoice, ele);
				// 子菜单合并
				addMenu(findChoice.elements(), ele.elements());
			}

		}
	}

	private static Element findMenu(List<Element> dstList, Element ele) {
		if (dstList == null || ele == null) {
			return null;
		}
		String label = ele.attributeValue("label");
		// An incoming item with no label only matches an existing item whose label is explicitly
		// empty. Existing items with no label never match.
		if (label == null) {
			label = "";
		}
		for (Element e : dstList) {
			if (label.equals(e.attributeValue("label"))) {
				return e;
			}
		}
		return null;
	}

	/**
	 * 获得制定菜单的子菜单列表
	 */
	private static List<Element> getMenu(String menuFilePath) {
		Document doc;
		SAXReader xmlReader = new SAXReader();
		try {
			// The path is read as a URL; any read or parse failure is rethrown with the URL in the
			// message.
			doc = xmlReader.read(new URL(menuFilePath));
			return doc.getRootElement().elements();
		} catch (Exception e) {
			throw new RuntimeException("url: " + menuFilePath, e);
		}
	}

	/**
	 * 获取指定目录模块下的所有功能文件
	 * 
	 * @param uiPath
	 *            模块目录
	 */
	private static List<String> getFiles(String uiPath, String filePosftix, String language) {
		List<String> result = new ArrayList<String>();
		if (uiPath != null) {
			// Looks in each directory's /config/ folder for files with the given suffix. The
			// returned location comes from LanguageEngine for the request language, so the file
			// that is read may be a localized variant.
			for (String url : FileSystemWrapper.instance().getDirs(uiPath)) {
				String configUrl = url + MenuUtils.MENU_FILE_DIR;
				for (File menu : FileSystemWrapper.instance().getFiles(configUrl, true, filePosftix, false)) {
					String f = menu.getName();
					result.add(LanguageEngine.getLocalsResource(menu.getParentFile().toURI().toString(), f, language));
				}
			}
		}
		return result;
	}
}
