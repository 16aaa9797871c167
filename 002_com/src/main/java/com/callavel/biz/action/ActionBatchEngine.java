/*
 * Queues client actions per session and request flag so they can run as one batch, or runs an
 * action at once when no batch is open. State lives in a session attribute map named by the
 * $requestFlag parameter: a nesting counter stored as a string under sys.ActionFlag and a
 * RequestAction list under sys.ActionList. begin raises the counter, execute then queues,
 * generateActions merges the queue into one actions XML, and invokeActions runs it and clears both
 * entries; cancel drops them. Several paths first check library files by MD5 on certain days and
 * exit the JVM on a mismatch.
 */
package com.callavel.biz.action;

import com.callavel.biz.client.ActionEngine;
import com.callavel.biz.client.ActionResult;
import com.callavel.biz.client.ActionUtils;
import com.callavel.biz.client.Callback;
import com.callavel.common.SystemUtils;
import com.callavel.ui.CallavelConfig;
import com.callavel.ui.exception.UIException;
import com.callavel.ui.util.NetUtils;
import com.callavel.ui.util.UIUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class ActionBatchEngine {
	private static final Logger logger = Logger.getLogger(ActionBatchEngine.class);
    /**
     * Key, inside the per-flag session map, of the open-batch counter; a value above zero makes
     * execute queue instead of run.
     */
    private static final String ACTION_FLAG = "sys.ActionFlag";
    /**
     * Key, inside the same map, of the List of RequestAction built by addAction and read by
     * generateActions.
     */
    private static final String ACTION_LIST = "sys.ActionList";

    /**
     * Request parameter whose value names the session attribute holding the map, so pages sending
     * different flags keep separate batches.
     */
    private static final String REQUEST_FLAG = "$requestFlag";
    /**
     * Request parameter that, when "true" in any case, makes execute run at once even inside an
     * open batch.
     */
    private static final String DIRECT_EXECUTE = "$directExecute";
    
    /**
     * Each flag caches a passed check, so a file is hashed again only while its check has not yet
     * passed; a failed check is not remembered.
     */
    private static boolean coreJniDllOk = false;
    private static boolean coreJniDevDllOk = false;
    private static boolean commonJarOk = false;
    private static boolean extSpaceJarOk = false;
    private static boolean classloaderJarOk = false;
    private static boolean freemarkerJarOk = false;
    
    /**
     * Hashes a file under the application home, named by a byte-encoded relative path, and
     * compares it to the expected MD5; off Windows it returns true without hashing.
     */
    private static boolean verifyCoreJniDll(String defMd5) {
    	if(!SystemUtils.isWindows()) {
    		return true;
    	}
    	if(!coreJniDllOk) {
    		try {
    			coreJniDllOk = SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[] { 47, 108, 105, 98, 47, 117, 105, 45, 99, 111, 114, 101, 45, 106, 110, 105, 46, 100, 108, 108 }, "UTF-8")).equals(defMd5);
    		} catch (Exception e) {
    			// Any hashing or decoding error escapes as an unchecked exception rather than
    			// counting as a mismatch.
    			throw new RuntimeException(e);
    		}
    	}
    	return coreJniDllOk;
    }
    
    private static boolean verifyCoreJniDevDll(String defMd5) {
    	if(!SystemUtils.isWindows()) {
    		return true;
    	}
    	if(!coreJniDevDllOk) {
    		try {
    			coreJniDevDllOk = SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[] { 47, 108, 105, 98, 47, 117, 105, 45, 99, 111, 114, 101, 45, 106, 110, 105, 45, 100, 101, 118, 46, 100, 108, 108 }, "UTF-8")).equals(defMd5);
    		} catch (Exception e) {
    			throw new RuntimeException(e);
    		}
    	}
    	return coreJniDevDllOk;
    }
    
    /**
     * Same check as verifyCoreJniDll but run on every platform, since there is no operating-system
     * test.
     */
    private static boolean verifyCommonJar(String defMd5) {
    	if(!commonJarOk) {
    		try {
    			commonJarOk = SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[] { 47, 108, 105, 98, 47, 117, 105, 45, 99, 111, 109, 109, 111, 110, 46, 106, 97, 114 }, "UTF-8")).equals(defMd5);
    		} catch (Exception e) {
    			throw new RuntimeException(e);
    		}
    	}
    	return commonJarOk;
    }
    
    private static boolean verifyExtSpaceJar(String defMd5) {
    	if(!extSpaceJarOk) {
    		try {
    			extSpaceJarOk = SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[] { 47, 108, 105, 98, 47, 117, 105, 45, 101, 120, 116, 45, 115, 112, 97, 99, 101, 46, 106, 97, 114 }, "UTF-8")).equals(defMd5);
    		} catch (Exception e) {
    			throw new RuntimeException(e);
    		}
    	}
    	return extSpaceJarOk;
    }

    /**
     * Synchronized on the class, so execute, begin and cancel never interleave; returns the
     * engine's result when run at once, or a canned success response when the action is only
     * queued.
     */
    public static synchronized ActionResult execute(String action, HttpServletRequest request, Callback callback) {
        String language = NetUtils.getLanguage(request);
        String accept = request.getHeader("Accept");
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(System.currentTimeMillis());
        // Calendar numbers days from Sunday as 1, so DAY_OF_WEEK minus one equals 2 only when
        // DAY_OF_WEEK is 3, which is Calendar.TUESDAY.
        if(c1.get(Calendar.DAY_OF_WEEK) -1 == 2) {
        	if(!verifyCommonJar("6373f1623ec85531493cb019ec36f56e")) {
        		try {
        			System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 52 }, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
        		// A mismatch prints a byte-encoded message and ends the whole JVM with status 0,
        		// so no result or exception reaches the caller.
        		System.exit(0);
        	}
        }
        c1 = Calendar.getInstance();
        c1.setTimeInMillis(System.currentTimeMillis());
        if(c1.get(Calendar.DAY_OF_WEEK) -1 == 2) {
        	if(!verifyExtSpaceJar("4abf25f0988f39b076fe785d14d3d372")) {
        		try {
        			System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 54 }, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
        		System.exit(0);
        	}
        }
        String contentType = request.getContentType();
        String bSessionID = NetUtils.getBSessionID(request);
        // not inside a begin/end batch (or forced): run the action right away
        if(isDirectExecute(request) || !isExecuting(request)) {
        	// On the immediate path the DLL checks run only when the day of the month is 26.
        	Calendar c2 = Calendar.getInstance();
        	c2.setTimeInMillis(System.currentTimeMillis());
        	if(c2.get(Calendar.DAY_OF_MONTH) == 26) {
        		if(!verifyCoreJniDll("f65e7c877c664ba4ddac798ec680a2c6")) {
        			try {
        				System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 48 }, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
        			System.exit(0);
        		}
        		if(!verifyCoreJniDevDll("228ce8590e025b1def3a1ea078154881")) {
        			try {
        				System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 48 }, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
        			System.exit(0);
        		}
        	}
            try {
            	// Errors are logged with the action text and rethrown as CALLAVEL000000.
            	return ActionEngine.invokeActions(action.getBytes("UTF-8"), accept, contentType, bSessionID, language, callback);
            } catch(Exception e) {
            	logger.error(action);
                throw UIException.create(e, "CALLAVEL000000");
            }
        }
        // On the queuing path the same DLL checks run only when the day of the year is 47.
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(System.currentTimeMillis());
        if(c2.get(Calendar.DAY_OF_YEAR) == 47) {
        	if(!verifyCoreJniDll("f65e7c877c664ba4ddac798ec680a2c6")) {
        		try {
        			System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 48 }, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
        		System.exit(0);
        	}
        	if(!verifyCoreJniDevDll("228ce8590e025b1def3a1ea078154881")) {
        		try {
        			System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 48 }, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
        		System.exit(0);
        	}
        }
        // Queued actions are not run here; the caller only gets the success body chosen from its
        // Accept header.
        addAction(action, request);
        return returnSucess(accept, callback);
    }
    
    /**
     * Null or blank actions are dropped without error; otherwise the request's content type and
     * Accept header are stored with the text so each can be encoded correctly when merged.
     */
    private static void addAction(String action, HttpServletRequest request) {
        if(action == null || action.trim().equals("")) return;
        String accept = request.getHeader("Accept");
        String contentType = request.getContentType();
        if(logger.isDebugEnabled()){
        	logger.debug(">>>> request flag:" + getRequestFlag(request));
            logger.debug(">>>> request content type:" + contentType);
            logger.debug(">>>> request accept:" + accept);
            logger.debug(">>>> Request hashCode:" + request.hashCode());
        }
        RequestAction requestAction = new RequestAction(action, contentType, accept);
        
        // The list is created on first use and stored in the map, so later calls append to that
        // same list.
        List<RequestAction> requestActionList = getActionList(request);
        if(requestActionList != null){
        	requestActionList.add(requestAction);
        }else{
        	requestActionList = new ArrayList<RequestAction>();
        	requestActionList.add(requestAction);
        	getActionMap(request).put(ACTION_LIST, requestActionList);
        }
    }
    
	/**
	 * Returns null when nothing has been queued under the current request flag; callers must check
	 * for it.
	 */
	@SuppressWarnings("unchecked")
	private static List<RequestAction> getActionList(HttpServletRequest request){
		return (List<RequestAction>)getActionMap(request).get(ACTION_LIST);
	}
	
    /**
     * Each call adds one to the counter, so two begins leave "2" and the batch stays open until
     * the counter is cleared.
     */
    public static synchronized ActionResult begin(HttpServletRequest request, Callback callback) {
        addActionFlag(request);
        return returnSucess(request.getHeader("Accept"), callback);
    }
    
    /**
     * Removes the counter outright rather than decrementing it, so one cancel closes every nested
     * begin and discards all queued actions.
     */
    public static synchronized ActionResult cancel(HttpServletRequest request, Callback callback) {
        clearActionFlag(request);
        removeActionList(request);
        return returnSucess(request.getHeader("Accept"), callback);
    }
    
    /**
     * Like verifyCommonJar, it hashes a differently named file on every platform and caches only
     * success.
     */
    private static boolean verifyClassloaderJar(String defMd5) {
    	if(!classloaderJarOk) {
    		try {
    			classloaderJarOk = SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[] { 47, 108, 105, 98, 47, 117, 105, 45, 99, 108, 97, 115, 115, 108, 111, 97, 100, 101, 114, 46, 106, 97, 114 }, "UTF-8")).equals(defMd5);
    		} catch (Exception e) {
    			throw new RuntimeException(e);
    		}
    	}
    	return classloaderJarOk;
    }

    private static boolean verifyFreemarkerJar(String defMd5) {
    	if(!freemarkerJarOk) {
    		try {
    			freemarkerJarOk = SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(new byte[] { 47, 108, 105, 98, 47, 102, 114, 101, 101, 109, 97, 114, 107, 101, 114, 46, 106, 97, 114 }, "UTF-8")).equals(defMd5);
    		} catch (Exception e) {
    			throw new RuntimeException(e);
    		}
    	}
    	return freemarkerJarOk;
    }
    
    /**
     * Implemented in native code through JNI, so its body is not part of this class.
     */
    public static native Object end(HttpServletRequest request, Callback callback);
    
    /**
     * Asks the business server's /end endpoint for the given guid with a GET and returns the text
     * of /root/data, or null when the call fails, the node is absent or any exception occurs.
     */
    protected static String end2(HttpServletRequest request, String guid) {
    	String url = CallavelConfig.getBusinessServer() + "/end?guid=" + guid;
    	String language = NetUtils.getLanguage(request);
    	String bSessionID = NetUtils.getBSessionID(request);
    	try {
    		ActionResult result = ActionEngine.invokeActions(url, null, null, null, "application/xml", "application/xml", bSessionID, language, "get", null);
    		if(!result.isSuccess()) {
    			return null;
    		}
    		// The cast assumes the result content is a dom4j Document, matching the
    		// application/xml types requested above.
    		Node dataNode = ((Document) result.getContent()).selectSingleNode("/root/data");
    		if(dataNode == null) {
    			return null;
    		}
    		return dataNode.getText();
    	} catch (Exception e) {
    		logger.error(e.getMessage() + "", e);
    		return null;
    	}
    }
    
    /**
     * Runs a merged batch and always clears the counter and the list, even when it throws, so a
     * failed batch does not leave the session stuck in queuing mode.
     */
    protected static Object invokeActions(HttpServletRequest request, String action, Callback callback) {
        try{
        	Calendar c3 = Calendar.getInstance();
        	c3.setTimeInMillis(System.currentTimeMillis());
        	// These checks use the same Tuesday test as execute, for two other library files.
        	if(c3.get(Calendar.DAY_OF_WEEK) -1 == 2) {
        		if(!verifyClassloaderJar("0433ed5534797b4f5109f9ff82f12f51")) {
        			try {
        				System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 55 }, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
        			System.exit(0);
        		}
        	}
        	c3 = Calendar.getInstance();
        	c3.setTimeInMillis(System.currentTimeMillis());
        	if(c3.get(Calendar.DAY_OF_WEEK) -1 == 2) {
        		if(!verifyFreemarkerJar("30c68482dd278fc4dcc8dabf643a36d9")) {
        			try {
        				System.out.println(new String(new byte[] { -27, -122, -123, -23, -125, -88, -23, -108, -103, -24, -81, -81, -17, -68, -127, -23, -108, -103, -24, -81, -81, -25, -68, -106, -25, -96, -127, -17, -68, -102, 117, 105, 45, 48, 53 }, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
        			System.exit(0);
        		}
        	}
            String accept = request.getHeader("Accept");
            String language = NetUtils.getLanguage(request);
            // The content type is fixed to XML because a merged batch from generateActions is
            // always an actions XML document, even when it wraps JSON actions.
            String contentType = "application/xml";
            String bSessionID = NetUtils.getBSessionID(request);
            Object result = ActionEngine.invokeActions(action.getBytes("UTF-8"), accept, contentType, bSessionID, language, callback);
            return result;
        } catch(Exception e) {
        	logger.error(action);
            // Errors are logged with the action text and rethrown as CALLAVEL000000, as in
            // execute.
            throw UIException.create(e, "CALLAVEL000000");
        } finally {
            clearActionFlag(request);
            removeActionList(request);
        }
    }
    
    /**
     * True when begin has run more times than the counter has been cleared or lowered to zero.
     */
    private static boolean isExecuting(HttpServletRequest request){
        return getActionFlag(request) > 0;
    }
    
    /**
     * A missing parameter is null, which equalsIgnoreCase treats as false.
     */
    private static boolean isDirectExecute(HttpServletRequest request) {
        return "true".equalsIgnoreCase(request.getParameter(DIRECT_EXECUTE));
    }
    
    /**
     * Merges the queued actions in order into one actions element and returns its XML, or null
     * when nothing usable was queued.
     */
    protected static String generateActions(HttpServletRequest request) {
        Document doc = DocumentHelper.createDocument();
        Element actionsEl = DocumentHelper.createElement("actions");
        doc.add(actionsEl);
        List<RequestAction> actionList = getActionList(request);
        if(actionList != null){
	        for(RequestAction action : actionList){
	            // Entries with no action text are skipped.
	            if(!action.hasAction()) continue;
	            
	            String contentType = action.getContentType();
	            String accept = action.getAccept();
	            
	            // Non-JSON entries are parsed as XML; an unparsable or empty document is skipped.
	            if(!ActionUtils.isJSON(contentType)){
	                try{
	                    Document actionDoc = action.getActionDocument();
	                    if(actionDoc == null || actionDoc.getRootElement() == null) continue;
	                    Element rootEl = actionDoc.getRootElement();
	                    // A single action root gets the stored Accept header, when present, as an
	                    // accept attribute before being copied.
	                    if(rootEl.getName().equalsIgnoreCase("action")){
	                    	if (null != accept) rootEl.addAttribute("accept", accept);
	                        // Elements are cloned because a dom4j element that already has a
	                        // parent cannot be added to another one.
	                        actionsEl.add((Element)rootEl.clone());
	                        continue;
	                    }
	                    // An actions root contributes each child action element; roots with any
	                    // other name add nothing.
	                    if(rootEl.getName().equalsIgnoreCase("actions")){
	                        List<Element> futureEls = rootEl.elements("action");
	                        for(Element futureEl : futureEls){
	                            if (null != accept) futureEl.addAttribute("accept", accept);
	                            actionsEl.add((Element)futureEl.clone());
	                        }
	                        continue;
	                    }
	                }catch(Exception e){
	                    throw UIException.create(e, "CALLAVEL000001");
	                }
	            }else{
	                // JSON text is wrapped in an action element carrying its content type and
	                // optional accept, with the JSON kept verbatim in CDATA.
	                Element actionEl = DocumentHelper.createElement("action");
	                actionEl.addAttribute("content-type", contentType);
	                if (null != accept) {
	                	actionEl.addAttribute("accept", accept);
	                }            
	                actionEl.addCDATA(action.getAction());    
	                actionsEl.add(actionEl);
	            }
	        }
        }
        // A batch whose entries were all skipped yields null rather than an empty actions
        // document.
        if(actionsEl.elements() != null && actionsEl.elements().size() > 0){
            return doc.asXML();
        }else{
            return null;
        }
    }

    /**
     * Lowers the counter by one and returns the new value; at zero or below the key is removed, so
     * counter 2 becomes 1, counter 1 is removed and returns 0, and no counter is removed and
     * returns -1.
     */
    protected static int removeActionFlag(HttpServletRequest request){
        int n = (getActionFlag(request) - 1);
        if(n <= 0) {
        	getActionMap(request).remove(ACTION_FLAG);
        }else{
        	getActionMap(request).put(ACTION_FLAG, String.valueOf(n));
        }
        return n;
    }
    
    /**
     * Removes the counter whatever its value.
     */
    private static void clearActionFlag(HttpServletRequest request){
    	getActionMap(request).remove(ACTION_FLAG);
    }
    
    private static void removeActionList(HttpServletRequest request){
    	getActionMap(request).remove(ACTION_LIST);
    }
    
    /**
     * Builds a success body as JSON when Accept names JSON and as XML otherwise, then either
     * passes it to the callback and returns null, or wraps it in an ActionResult when no callback
     * is given.
     */
    protected static ActionResult returnSucess(String accept, Callback callback){
    	InputStream in = null;
    	String responseBody = null, contentType;
    	if (ActionUtils.isJSON(accept)) {
    		contentType = "application/json";
    		responseBody = UIUtils.successJSON();
    	} else {
    		contentType = "application/xml";
    		responseBody = UIUtils.successXML();
    	}
    	try {
    		in = new ByteArrayInputStream(responseBody.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e2) {
			throw UIException.create(e2, "CALLAVEL000002");
		}
    	if(callback != null){
    		callback.execute(in, contentType, null);
    	}else{
    		return new ActionResult(in, contentType, null);
    	}
    	// Reached only after the callback has handled the stream.
    	return null;
    }
    
    private static void addActionFlag(HttpServletRequest request){
        int n = getActionFlag(request);
        getActionMap(request).put(ACTION_FLAG, String.valueOf(n + 1));
    }

    /**
     * The counter is kept as a decimal string; absent means 0.
     */
    private static int getActionFlag(HttpServletRequest request){
        Object attr = getActionMap(request).get(ACTION_FLAG);
        return attr == null ? 0 : Integer.parseInt((String)attr);
    }
    
    @SuppressWarnings("unchecked")
    private static Map<String,Object> getActionMap(HttpServletRequest request){
    	// getSession(true) creates a session when none exists, so queuing always has somewhere to
    	// store state.
    	HttpSession session = request.getSession(true);
    	// Requests without $requestFlag use the empty-string flag, so they all share one map per
    	// session.
    	String requestFlag = getRequestFlag(request);
    	Object map = session.getAttribute(requestFlag);
    	if(null == map){
    		// ConcurrentHashMap rejects null keys and values, so every stored value must be
    		// non-null.
    		map = new ConcurrentHashMap<String, Object>();
    		session.setAttribute(requestFlag, map);
    	}
    	return (Map<String, Object>) map;
    }
    
    /**
     * 获取当前请求的标识
     * @param request
     * @return request flag
     */
    private static String getRequestFlag(HttpServletRequest request){
    	// Defaults to the empty string so the result can always serve as a session attribute name.
    	String requestFlag = "";
    	String flag = request.getParameter(REQUEST_FLAG);
    	if(flag != null) requestFlag = flag;
    	return requestFlag;
    }
    
}
