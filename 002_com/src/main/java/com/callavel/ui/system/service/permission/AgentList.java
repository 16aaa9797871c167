/*
 * Asks the system process's getAgentListAction for the agent list of the current executor and
 * execute context, passing the request's Accept value as the type parameter. When the action
 * succeeds the first returned data item is the result; otherwise the action's content, cast to a
 * Document, is returned in its place.
 */
package com.callavel.ui.system.service.permission;

import com.callavel.biz.client.Action;
import com.callavel.biz.client.ActionEngine;
import com.callavel.biz.client.ActionResult;
import com.callavel.ui.LanguageEngine;
import com.callavel.ui.util.NetUtils;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;

public class AgentList {
	public static Object execute(HttpServletRequest request){
		Object result = null;
		Action action = new Action();
		action.setProcess("/SA/OPM/system/systemProcess");
		action.setActivity("mainActivity");
		action.setName("getAgentListAction");
		action.setParameter("type", NetUtils.getAccept(request));
		action.setExecutor(NetUtils.getExecutor(request));
		action.setExecuteContext(NetUtils.getExecuteContext(request));
		
		ActionResult actionResult = ActionEngine.invokeAction(action, NetUtils.getAccept(request), 
				NetUtils.getBSessionID(request), LanguageEngine.getLanguage(request), null);
		if (actionResult.isSuccess())
			result = actionResult.getDatas().get(0);
		else{
			result = (Document) actionResult.getContent();
		}
		return result;
	}
}
