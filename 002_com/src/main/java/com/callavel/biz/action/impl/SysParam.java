/*
 * Fetches business parameters for the current process activity through the action engine and
 * reshapes the reply into a form/bizParams XML document. execute first asks isRequired, which
 * needs a session, a non-empty process and activity, and no $sysParam=false. When all three hold,
 * execute builds the action with getBizParamAction and invokes it with the session ID and
 * language. On success it hands the first returned element to transformResult; on failure it
 * returns the result's content document unchanged. When any check fails, it returns an empty
 * form/bizParams document.
 */
package com.callavel.biz.action.impl;

import com.callavel.biz.client.Action;
import com.callavel.biz.client.ActionEngine;
import com.callavel.biz.client.ActionResult;
import com.callavel.ui.LanguageEngine;
import com.callavel.ui.exception.UIException;
import com.callavel.ui.util.NetUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * 业务参数
 * 
 */
public class SysParam {
	
    /**
     * Action name sent by getBizParamAction; it selects which remote action the engine runs.
     */
    private static final String NAME = "getSysParamsAction";
    private static final String ROOT = "bizParams";
    private static final String FORM = "form";

    /**
     * 执行获取业务参数动作,返回文档。如果未登录或者无流程环节，则返回空的bizParams
     * @param request
     * @return
     */
    @SuppressWarnings("unchecked")
	public static Document execute(HttpServletRequest request){
    	Document bizParams = null;
    	if(isRequired(request)){
	    	ActionResult result = ActionEngine.invokeAction(getBizParamAction(request), 
	                "application/xml",
	                NetUtils.getBSessionID(request),
	                LanguageEngine.getLanguage(request), 
	                null);
	        
	        if(result.isSuccess()){
	        	// A successful result must carry at least one data entry, and the first must be an
	        	// Element, or the cast and get(0) fail here.
	        	bizParams = transformResult((Element)result.getDatas().get(0));
	        }else{
	        	// The failure branch returns the content as is, so callers may receive a document
	        	// without the form/bizParams shape.
	        	bizParams = (Document)result.getContent();
	        }
    	}else{ //不需要获取参数时，构建空form/bizParams
    		bizParams = DocumentHelper.createDocument();
    		// Builds <form><bizParams/></form>, the same root path the success branch produces, so
    		// callers can read both alike.
    		bizParams.addElement(FORM).addElement(ROOT);
    	}
        return bizParams;
    }
    
    /**
     * 将集团构件获取环节参数的返回值转换成前台约定的form/bizParams格式
     * @param queryResult
     * @return
     */
    @SuppressWarnings("unchecked")
    static public Document transformResult(Element queryResult){
    	Document bizParams = DocumentHelper.createDocument();
    	Element data = bizParams.addElement(FORM).addElement(ROOT);
		// Only direct item children are read; deeper item elements are ignored at this level.
		List<Element> items = (List<Element>)queryResult.selectNodes("./item");
		for (Element itemNode : items) {
			Element param = data.addElement(itemNode.attributeValue("key"));
			List<Element> elements = itemNode.elements();
			// An item with no child elements still yields an empty parameter element named by its
			// key.
			if(!elements.isEmpty()){
				// The value type is decided only by the name of the item's first child element.
				String type = elements.get(0).getName();
				if("simple".equals(type)){//简单类型，只处理第一个
					// local-name() matches simple elements whatever their namespace prefix, and
					// only the first match in document order is used.
					Node simpleNode = itemNode.selectSingleNode(".//*[local-name(.)='simple']");
					if (simpleNode != null)
						param.addText(((Element)simpleNode).getTextTrim());
				}else if("list".equals(type)){//列表，将每个item节点转换为子item节点
					// Every simple descendant becomes one item, e.g. key a with list children
					// simple x and simple y becomes <a><item>x</item><item>y</item></a>.
					List<Element> listItems = (List<Element>)itemNode.selectNodes(".//*[local-name(.)='simple']");
					for (Element listItem : listItems) {
						param.addElement("item").addText(listItem.getTextTrim());
					}
				}else{
					// Any other first-child type aborts the whole transform with CALLAVEL000004
					// carrying the type name.
					throw UIException.create("CALLAVEL000004", type);
				}
			}
		}
		return bizParams;
    }
    
    /**
     * 判断是否需要从集团构件获取环节参数
     * @param request
     * @return
     */
    public static boolean isRequired(HttpServletRequest request){
    	if(NetUtils.getBSessionID(request) == null){//无登录，无需获取参数
    		return false;
    	}
    	String process = NetUtils.getProcess(request);
    	String activity = NetUtils.getActivity(request);
    	// A null or empty process or activity, or $sysParam set to false in any letter case, skips
    	// the remote call.
    	if(process == null || process.equals("") || activity == null || activity.equals("") || "false".equalsIgnoreCase(request.getParameter("$sysParam"))){ //无流程或环节，或显式关闭，无需获取参数
    		return false;
    	}
    	return true;
    }
    
    /**
     * 获取参数的动作
     * @param request
     * @return
     */
    public static Action getBizParamAction(HttpServletRequest request) {
        return getBizParamAction(request, NetUtils.getProcess(request), NetUtils.getActivity(request));
    }
    
    /**
     * Lets callers name a process and activity other than the ones read from the request; executor
     * and context still come from the request.
     */
    public static Action getBizParamAction(HttpServletRequest request, String process, String activity) {
        Action result = new Action();
        result.setProcess(process);
        result.setActivity(activity);
        result.setName(NAME);
        result.setExecutor(NetUtils.getExecutor(request));
        result.setExecuteContext(NetUtils.getExecuteContext(request));
        return result;
    }
    
	

    
}
