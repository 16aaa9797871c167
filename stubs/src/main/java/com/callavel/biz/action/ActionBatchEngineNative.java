// Stand-in for the native library ui-core-jni (ActionBatchEngine.end), which cannot be had.
package com.callavel.biz.action;

import com.callavel.biz.client.Callback;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the work of the native library behind ActionBatchEngine.end (called from
 * src/main/c/ui-core-jni.c): closes one begin; when the outermost begin closes, the queued actions
 * go to the business server as one batch and its reply goes to the callback (or is returned when
 * there is no callback). An inner end, or an outer end with nothing queued, gets the generic
 * success reply.
 */
public class ActionBatchEngineNative {

	public static Object end(HttpServletRequest request, Callback callback) {
		synchronized (ActionBatchEngine.class) {
			String accept = request.getHeader("Accept");
			if (ActionBatchEngine.removeActionFlag(request) > 0) {
				return ActionBatchEngine.returnSucess(accept, callback);
			}
			String actions = ActionBatchEngine.generateActions(request);
			if (actions == null) {
				return ActionBatchEngine.returnSucess(accept, callback);
			}
			return ActionBatchEngine.invokeActions(request, actions, callback);
		}
	}
}
