/*
 * Unchecked exception that ExecuteDocCallback throws to wrap stream-reading or parsing failures;
 * each constructor passes its message and cause straight to RuntimeException.
 */
package com.callavel.biz.action;

/** 
 * Title: ActionExecuteException
 * Description:
 *   处理Action调用的异常
 * 
 * @deprecated 已经暂停使用
 */

@Deprecated
public class ActionExecuteException extends RuntimeException{

	public ActionExecuteException() {
		super();
	}

	public ActionExecuteException(String msg) {
		super(msg);
	}

	public ActionExecuteException(Throwable cause) {
		super(cause);
	}

	public ActionExecuteException(String msg, Throwable cause) {
		super(msg,cause);
	}
    
	private static final long serialVersionUID = -5831321402618435127L;

}
