/*
 * Fetches task data for the task named in the request's task parameter and reshapes it into a
 * form/task-data XML document. execute calls isRequired, which needs a session and a non-empty
 * task parameter. When both hold, it builds the action with queryTaskDataAction, invokes it with
 * the session ID and language, and passes the first returned element to transformResult. A failed
 * result returns its content document unchanged. Without a session or task, it returns
 * form/task-data holding empty sData1 to sData4 placeholders.
 */
package com.callavel.biz.action.impl;

import com.callavel.biz.client.Action;
import com.callavel.biz.client.ActionEngine;
import com.callavel.biz.client.ActionResult;
import com.callavel.ui.LanguageEngine;
import com.callavel.ui.util.NetUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class TaskData {
    private static final String NAME = "queryTaskDataAction";
    private static final String TASK_PARAMETER = "task";
    private static final String FORM = "form";
    private static final String TASK_DATA = "task-data";
    /**
     * Placeholder names used only in the empty document; transformResult creates elements from the
     * reply's keys instead.
     */
    private static final String [] DATAS = new String[]{"sData1", "sData2", "sData3", "sData4"};
    
    public static Document execute(HttpServletRequest request){
    	Document data = null;
    	if(isRequired(request)){
	    	ActionResult result = ActionEngine.invokeAction(queryTaskDataAction(request), 
	                "application/xml",
	                NetUtils.getBSessionID(request),
	                LanguageEngine.getLanguage(request), 
	                null);
	        
	        if(result.isSuccess()){
	        	data = transformResult((Element)result.getDatas().get(0));
	        }else{
	        	// A failed result is returned as its raw content document, not in form/task-data
	        	// shape.
	        	data = (Document)result.getContent();
	        }
    	}else{ //不需要获取时，构建form/task-data
    		data = DocumentHelper.createDocument();
    		Element form = data.addElement(FORM);
    		Element taskData = form.addElement(TASK_DATA);
    		// Adds one empty child per placeholder, giving
    		// <form><task-data><sData1/>...<sData4/></task-data></form>.
    		for(String d : DATAS){
    			taskData.addElement(d);
    		}
    	}
		return data;
    }
    
    /**
     * 将集团构件获取任务数据的返回值转换成前台约定的form/task-data格式
     * @param queryResult
     * @return
     */
    @SuppressWarnings("unchecked")
    static public Document transformResult(Element queryResult){
    	Document doc = DocumentHelper.createDocument();
    	Element task = doc.addElement(FORM).addElement(TASK_DATA);
		List<Element> items = (List<Element>)queryResult.selectNodes("./item");
		for (Element itemNode : items) {
			// Each direct item child becomes an element named by its key attribute.
			Element data = task.addElement(itemNode.attributeValue("key"));
			List<Element> elements = itemNode.elements();
			if(!elements.isEmpty()){
				String type = elements.get(0).getName();
				// Only a simple first child fills the element; a list or any other type leaves it
				// empty and raises no error.
				if("simple".equals(type)){//简单类型，只处理第一个
					Node simpleNode = itemNode.selectSingleNode(".//*[local-name(.)='simple']");
					if (simpleNode != null)
						data.addText(((Element)simpleNode).getTextTrim());
				}
			}
		}
		return doc;
    }
    
    
    
	public static Action queryTaskDataAction(HttpServletRequest request) {
		return queryTaskDataAction(request, NetUtils.getProcess(request), NetUtils.getActivity(request));
	}

	public static Action queryTaskDataAction(HttpServletRequest request, String process, String activity) {
	    Action result = new Action();
	    result.setProcess(process);
	    result.setActivity(activity);
	    result.setName(NAME);
	    result.setExecutor(NetUtils.getExecutor(request));
	    result.setExecuteContext(NetUtils.getExecuteContext(request));
	    // Forwards the request's task value unchanged; on the execute path isRequired has already
	    // ensured it is non-empty.
	    result.setParameter(TASK_PARAMETER, request.getParameter(TASK_PARAMETER));
	    return result;
	}
	
	public static boolean isRequired(HttpServletRequest request){
		//无登录，无需获取
		if(NetUtils.getBSessionID(request) == null){
			return false;
		}
		//判断是否包含环节任务的标识，无则无需获取，直接返回空的form/task-data
		String task = request.getParameter(TASK_PARAMETER);
		// A missing or empty task parameter means there is no activity task to query.
		if(task == null || task.equals("")){
			return false;
		}
		return true;
	}

    
}
