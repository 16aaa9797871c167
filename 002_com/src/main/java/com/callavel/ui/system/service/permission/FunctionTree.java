/*
 * Builds the menu tree for a model and returns it as JSON or XML, chosen by the request's Accept
 * value. The execute variants first load the user's process permissions through
 * QueryProcessPermission and cut out items the user may not open, while the WithoutPermission
 * variants keep every item; both then call MenuUtils.deleteNullMenu. toResult rewrites each item's
 * url to its window URL and lists every original-to-window pair beside the menu. The PC and mobile
 * variants pass their device type on to MenuUtils.getMenus.
 */
package com.callavel.ui.system.service.permission;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.callavel.biz.client.ActionUtils;
import com.callavel.common.SystemUtils;
import com.callavel.model.impl.ModelGlobalLock;
import com.callavel.ui.ActivityServer;
import com.callavel.ui.CallavelConfig;
import com.callavel.ui.exception.UIException;
import com.callavel.ui.util.Escape;
import com.callavel.ui.util.NetUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class FunctionTree {
	public static Object executeWithoutPermission(HttpServletRequest request, String modelName){
		Document doc = MenuUtils.getMenus(request, modelName, null);
		
		MenuUtils.deleteNullMenu(doc.getRootElement());
		
		return toResult(request, doc);
	}
	
	public static Object executeForPCWithoutPermission(HttpServletRequest request, String modelName){
		Document doc = MenuUtils.getMenus(request, modelName, MenuUtils.DEVICE_PC);
		
		MenuUtils.deleteNullMenu(doc.getRootElement());
		
		return toResult(request, doc);
	}
	
	public static Object executeForMobileWithoutPermission(HttpServletRequest request, String modelName){
		Document doc = MenuUtils.getMenus(request, modelName, MenuUtils.DEVICE_MOBILE);
		
		MenuUtils.deleteNullMenu(doc.getRootElement());
		
		return toResult(request, doc);
	}
	
	public static Object execute(HttpServletRequest request, String modelName){
		return doExecute(request, modelName, null);
	}
	
	public static Object executeForPC(HttpServletRequest request, String modelName){
		return doExecute(request, modelName, MenuUtils.DEVICE_PC);
	}
	
	public static Object executeForMobile(HttpServletRequest request, String modelName){
		return doExecute(request, modelName, MenuUtils.DEVICE_MOBILE);
	}
	
	private static Object doExecute(HttpServletRequest request, String modelName, String deviceType){
		String executor = NetUtils.getExecutor(request);
		String executeContext = NetUtils.getExecuteContext(request);
		String bsessionid = NetUtils.getBSessionID(request);
		String language = NetUtils.getLanguage(request);
		
		QueryProcessPermission queryProcPermissionAction = new QueryProcessPermission();
		queryProcPermissionAction.execute(executor, executeContext, bsessionid, language);
		String r = "";
		if (!r.equals(Escape.decrypt(ModelGlobalLock.getLock(r), r))) {
			System.out.println("模型版本和运行平台版本不一致!");
			System.exit(3);
		}
		// A failed permission query raises a UIException carrying the message text of the error
		// document.
		if(queryProcPermissionAction.isSuccess()){
			Set<ProcessPermission> permissions = queryProcPermissionAction.getPermissions();
			
			Document doc = MenuUtils.getMenus(request, modelName, deviceType);
			
			// Filtering runs before deleteNullMenu, so that call sees the tree after items have
			// been removed.
			filterMenuByPermission(doc.getRootElement(), permissions);
			
			MenuUtils.deleteNullMenu(doc.getRootElement());
			
			return toResult(request, doc);
		}else{
			throw UIException.create("CALLAVEL002011", queryProcPermissionAction.getError().getRootElement().elementTextTrim("message"));
		}
		
	}
	
	@SuppressWarnings("unchecked")
	public static Object toResult(HttpServletRequest request, Document menuTree){
		Object result = null;
		Map<String, String> aurls = null;
		String templateMode = NetUtils.getDeviceType(request);
		
		// Rewrites url attributes inside menuTree in place and collects each original-to-window
		// pair. It runs first, so both the JSON and the XML output carry the rewritten urls.
		aurls = processAURL(request, menuTree.getRootElement(), templateMode, CallavelConfig.getUIValue(NetUtils.getRequestPath(request)));
		
		// JSON shape: {"menu": nested root object, "aurls": [{"aurl": original, "url": window},
		// ...]}.
		if(ActionUtils.isJSON(NetUtils.getAccept(request))){
			JSONObject jResult = new JSONObject();
			jResult.put("menu", xmlToJson(menuTree.getRootElement()));
			JSONArray jaurls = new JSONArray();
			jResult.put("aurls", jaurls);
			for (String aurl : aurls.keySet()) {
				JSONObject jAurlObject = new JSONObject();
				jaurls.add(jAurlObject);
				jAurlObject.put("aurl", aurl);
				jAurlObject.put("url", aurls.get(aurl));
			}
			result = jResult;
		}else{
			// XML shape: <root><menu>menu root</menu><aurls><item aurl="..."
			// url="..."/>...</aurls></root>.
			Document doc = DocumentHelper.createDocument();
			
			Element root = doc.addElement("root");
			
			Element e = root.addElement("menu");
			e.add(menuTree.getRootElement());
			
			Element as = root.addElement("aurls");
			for (String aurl : aurls.keySet()) {
				Element a = as.addElement("item");
				a.addAttribute("aurl", aurl);
				a.addAttribute("url", aurls.get(aurl));
			}
			
			result = doc;
		}
		
		return result;
	}
	
	
	/**
	 * 将XML形式的菜单数据转换为JSON格式
	 */
	@SuppressWarnings("unchecked")
	private static JSONObject xmlToJson(Element ele){
		JSONObject json = new JSONObject();
		if(ele != null){
			// Element name goes under $name, trimmed text under $text, attributes become plain
			// keys, and children go under $children only when there are any. For example <item
			// label="A"/> gives {"$name":"item","$text":"","label":"A"}.
			json.put("$name", ele.getName());
			json.put("$text", ele.getTextTrim());
			List<Attribute> attrs = ele.attributes();
			for(Attribute attr : attrs){
				json.put(attr.getName(), attr.getValue());
			}
			List<Element> childs = ele.elements();
			if(childs.size() > 0){
				JSONArray childsJson = new JSONArray();
				json.put("$children", childsJson);
				for(Element child : childs){
					childsJson.add(xmlToJson(child));
				}
			}
		}
		return json;
	}
	
	
	/**
	 * 处理aurl，获取加后缀名并解析UI变量的URL
	 */
	public static String processAURL(HttpServletRequest request, String url, String templateMode, String uiValue){
		String windowURL = null;
		if (null != url) {
			String paramters = "";
			// The query string is split off first and appended unchanged afterwards, e.g.
			// "x/y.a?p=1" processes "x/y.a" and returns its window URL plus "?p=1". UI variables
			// are resolved and model variables removed before the ".a" lookup, then model
			// variables are added back. A null url gives null.
			if (url.contains("?")) {
				int index = url.indexOf("?");
				paramters = url.substring(index);
				url = url.substring(0, index);
			} 
			url = SystemUtils.removeModelVar(SystemUtils.processUIVar(url, uiValue));
			
			if (url.endsWith(".a"))
				url = ActivityServer.getWindowURLByA(request, url, templateMode);
			url = SystemUtils.addModelVar(url);
			windowURL = url + paramters;
		}
		return windowURL;
	}
	
	/**
	 * 获取窗口的aurl集合
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, String> processAURL(HttpServletRequest request, Element menuItem, String templateMode, String uiValue){
		Map<String, String> aurls = new HashMap<String, String>();
		if (null != menuItem) {
			// Recurses through the whole tree. An item whose url fails to process is logged as a
			// warning and keeps its original url, and its children are still processed.
			String url = menuItem.attributeValue("url");
			try {
				if(SystemUtils.isNotEmptyString(url)){
					String windowURL = processAURL(request, url, templateMode, uiValue);
					aurls.put(url, windowURL);
					menuItem.addAttribute("url", windowURL);
				}
				
			} catch (Exception e) {
				Logger.getLogger(FunctionTree.class).warn(e.getMessage(), e);
			}
			for (Iterator<Element> it = menuItem.elements().iterator(); it.hasNext();)
				aurls.putAll(processAURL(request, (Element) it.next(), templateMode, uiValue));
		}
		return aurls;
	}
	
	
	/**
	 * 根据权限过滤菜单<br>
	 */
	@SuppressWarnings("unchecked")
	public static void filterMenuByPermission(Element menuItem, Set<ProcessPermission> permissions){
		if (menuItem == null) 
			return;
		String display = menuItem.attributeValue("display");
		// 直接删除隐藏的菜单项目节点
		if("hide".equalsIgnoreCase(display)){
			//中断递归循环
			deleteItem(menuItem);
			return;
		}
		String process = menuItem.attributeValue("process");
		if (process != null) {
			ProcessPermission pp = findPermission(process, menuItem.attributeValue("activity"), permissions);
			// An item with a process stays only if a permission matches or display is "solid".
			// psmCount gets the permission's count, or "" for a solid item without one. Items
			// without a process stay, and only their children are filtered.
			if(!"solid".equalsIgnoreCase(display) && pp == null)
				//中断递归循环
				{deleteItem(menuItem); return;} 
			String count = "";
			if(pp != null){
				count = pp.getCount();
			}
			menuItem.addAttribute("psmCount", count);
		}
		
		for (Element me : (List<Element>)menuItem.elements()) {
			filterMenuByPermission(me, permissions);
		}
	}
	
	private static ProcessPermission findPermission(String process, String activity, Set<ProcessPermission> permissions){
		// An item without an activity never matches. A permission activity of "*" matches any
		// activity of its process, and the first match in the set's iteration order is returned.
		if(process == null || activity == null)
			return null;
		for (ProcessPermission pp : permissions) {
			if(process.equals(pp.getProcess())){
				if("*".equals(pp.getActivity()) || activity.equals(pp.getActivity()))
					return pp;
			}
		}
		return null;
	}
	
	private static void deleteItem(Element item){
		if (item == null) return;
		// An element without a parent element is taken out of its document instead.
		Element parent = (Element) item.getParent();
		if(parent == null){
			Document doc = item.getDocument();
			doc.remove(item);
		}
		else
			parent.remove(item);
	}
}
