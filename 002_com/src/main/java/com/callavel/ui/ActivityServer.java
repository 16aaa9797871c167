/*
 * Resolves a requested page path to the .w window URL of a UI root that holds that window, then
 * redirects the client there. service reads the path and device type from the request.
 * getWindowURLByA picks the phone or PC search order. Both searches strip a leading UI root, drop
 * the last extension and probe candidate roots through hasWindow. A session flag for the classic
 * portal changes the order, and a null result becomes CALLAVEL002005. The redirect URL gets the
 * query string, then NetUtils.addVLS and addContext.
 */
package com.callavel.ui;

import com.callavel.common.SystemUtils;
import com.callavel.ui.exception.UIException;
import com.callavel.ui.util.NetUtils;
import eu.bitwalker.useragentutils.DeviceType;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ActivityServer {

    public static final String IS_CLASSIC_PORTAL = "isClassicPortal"; 
    
    /**
     * Classic root holding mobile pages; the PC search skips it.
     */
    private static final String MOBILE_UI = "mobileUI";

    private static final String PC_EXT = ".w";

    private static final String MOBILE_EXT = ".m.w";
    
    /**
     * Strips the first matching root while keeping the next slash, e.g. "/ui2/a/b.w" with root ui2
     * gives "/a/b.w"; a path under no root passes through unchanged.
     */
    private static String prepareUrl(String path) {
		Iterator<String> it = CallavelConfig.getUIRoots().iterator();
		while(it.hasNext()) {
			String ui = it.next();
		    if (path.startsWith("/" + ui + "/")) {
		        path = path.substring(ui.length() + 1);
		        break;
		    }
		}
        return path;
    }
    
    private static boolean isClassicPortal(HttpServletRequest request){
        if(request != null){
            HttpSession session = request.getSession();
            if(session != null){
                // Appending "" turns a missing attribute into "null", so an absent flag counts as
                // false.
                return "true".equalsIgnoreCase(session.getAttribute(ActivityServer.IS_CLASSIC_PORTAL) + "");
            }
        }
        return false;
    }
    
    private static boolean hasWindow(HttpServletRequest request, String path, boolean inBackground){
        // A window WindowCompiler already knows wins without consulting the request.
        if(WindowCompiler.hasWindow(path)){
            return true;
        }
        if(request == null){
            return false;
        }
        // The background check asks WindowCompiler2 for a cache keyed by language, skin, version
        // and device type; the other branch asks WindowCompiler for a cache keyed by language and
        // context name. Either branch also accepts a middle entry for the language.
        if(inBackground){
            String language = NetUtils.getLanguage(request);
            String skin = NetUtils.getSkin(request);
            String deviceType = NetUtils.getDeviceType(request);
            String model2Version = NetUtils.getVersion(request);
            return WindowCompiler2.hasCache(path, language, skin, model2Version, deviceType) || WindowCompiler2.hasMiddle(path, language);
        }else{
            String language = NetUtils.getLanguage(request);
            String contextName = NetUtils.getContextName(request);
            return WindowCompiler.hasCache(path, language, contextName) || WindowCompiler.hasMiddle(path, language);
        }
    }
    
    /**
     * 移动端：经典门户 mobileUI/.w => 其他UI/.m.w => 其他UI/.w；否则 其他UI/.m.w => 其他UI/.w => mobileUI/.w
     * @param request
     * @param path
     * @return
     */
    static public String getWindowURLByAForPhone(HttpServletRequest request, String path) {
        path = prepareUrl(path);
        // Drops only the text from the last dot, e.g. "/a/b.w" gives "/a/b", so candidates become
        // "/ui/a/b.m.w" or "/ui/a/b.w"; a path with no dot throws StringIndexOutOfBoundsException
        // here.
        path = path.substring(0, path.lastIndexOf("."));
        String result = null;
        if(isClassicPortal(request)){
        	//检查 mobileUI 下的
            String mobileUI = "/" + MOBILE_UI + path + PC_EXT;
            // The classic mobile page is probed without the background check; new UIs below are
            // probed with it.
            if(hasWindow(request, mobileUI, false)){
                result = mobileUI;
            }

            //检查其他UI的.m.w页面
            if(result == null){
            	Iterator<String> it = CallavelConfig.getNewUIs().iterator();
            	while(it.hasNext()){
                    String window = "/" + it.next() + path + MOBILE_EXT;
                    if(hasWindow(request, window, true)){
                        result = window;
                        break;
                    }
            	}
            }
            
            
            //检查其它UI下的 .w页面
            if(result == null){
              	Iterator<String> it = CallavelConfig.getNewUIs().iterator();
            	while(it.hasNext()){
                    String window = "/" + it.next() + path + PC_EXT;
            		if(hasWindow(request, window, true)){
            			result = window;
            			break;
            		}
            	}
            }

            return result;
        }else{
        	// Outside the classic portal, new UIs are tried first, .m.w before .w, and the classic
        	// mobile page last.
        	Iterator<String> it = CallavelConfig.getNewUIs().iterator();
        	while(it.hasNext()){
                String window = "/" + it.next() + path + MOBILE_EXT;
        		if(hasWindow(request, window, true)){
        			result = window;
        			break;
        		}
        	}
            //如果不存在最新的m.w，则找其它UI下的w页面
            if(result == null){
            	Iterator<String> uiIt = CallavelConfig.getNewUIs().iterator();
            	while(uiIt.hasNext()){
                    String window = "/" + uiIt.next() + path + PC_EXT;
            		if(hasWindow(request, window, true)){
            			result = window;
            			break;
            		}
            	}
            }
            //如果还不存在，检测是否有经典页面
            if(result == null){
                String mobileUI = "/" + MOBILE_UI + path + PC_EXT;
                if(hasWindow(request, mobileUI, false)){
                    result = mobileUI;
                }
            }
            return result;
        }
    }
    
    /**
     * 桌面端：.w(新模型UI)=>.w(经典UI)，经典门户时先查经典UI
     * @param request
     * @param path
     * @return
     */
    static public String getWindowURLByAForPC(HttpServletRequest request, String path) { 
        path = prepareUrl(path);
        path = path.substring(0, path.lastIndexOf("."));
        String result = null;
        if(isClassicPortal(request)){
        	// In the classic portal, classic roots other than mobileUI are tried before any new
        	// UI.
        	Iterator<String> it = CallavelConfig.getClassicUIs().iterator();
            while(it.hasNext()) {
            	String ui = it.next();
            	if(MOBILE_UI.equals(ui)){
            		continue;
            	}
                String window = "/" + ui + path + PC_EXT;
            	if(hasWindow(request, window, false)){
            		result = window;
            		break;
            	}
            }
            if(result == null){
            	Iterator<String> newIt = CallavelConfig.getNewUIs().iterator();
            	while(newIt.hasNext()) {
            		String newUI = newIt.next();
            		String newUIWindow = "/" + newUI + path + PC_EXT;
            		if(hasWindow(request, newUIWindow, true)){
            			result = newUIWindow;
            			break;
            		}
            	}
            }
        }else{
        	Iterator<String> it = CallavelConfig.getNewUIs().iterator();
            while(it.hasNext()) {
            	String ui = it.next();
            	String window = "/" + ui + path + PC_EXT;
            	if(hasWindow(request, window, true)){
            		result = window;
            		break;
            	}
            }
            if(result == null){
            	Iterator<String> oldIt = CallavelConfig.getClassicUIs().iterator();
            	while(oldIt.hasNext()) {
            		String oldUI = oldIt.next();
            		if(MOBILE_UI.equals(oldUI)){
            			continue;
            		}
            		String oldUIWindow = "/" + oldUI + path + PC_EXT;
            		if(hasWindow(request, oldUIWindow, false)){
            			result = oldUIWindow;
            			break;
            		}
            	}
            }
        }
        return result;
    }
    
    static public String getWindowURLByA(HttpServletRequest request, String path, String deviceType) {
        String result = null;
        // Only the exact mobile device name takes the phone search; null or any other value,
        // tablets included, takes the PC search.
        if (DeviceType.MOBILE.getName().equals(deviceType)) {
            result = getWindowURLByAForPhone(request, path);
        } else { // Default of PC.
            result = getWindowURLByAForPC(request, path);
        }
        // Both lookups return null when no UI has the window, and that null becomes CALLAVEL002005
        // here.
        if (result == null) {
            throw UIException.create("CALLAVEL002005", path);
        }
        return result;
    }
    
    static public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // A failed lookup throws before the try, so only the redirect's IOException is wrapped as
        // CALLAVEL001010.
        String path = getWindowURLByA(request, NetUtils.getRequestPath(request), NetUtils.getDeviceType(request));
        try {
            // The query string is appended only when non-empty, so no bare "?" is added.
            String url = path + (SystemUtils.isNotEmptyString(request.getQueryString()) ? "?" + request.getQueryString() : "");
            // The VLS addition runs before the context is prefixed, and the redirect uses the
            // result of both.
            url = NetUtils.addVLS(request, url);
            url = NetUtils.addContext(request, url);
            response.sendRedirect(url);
        } catch (IOException ex) {
            throw UIException.create(ex, "CALLAVEL001010", path);
        }
    }
}
