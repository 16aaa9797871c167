/*
 * Parses an action result stream into a dom4j Document with SAXReader and closes the stream only
 * after a successful parse. Any failure, parse errors included, is rethrown as
 * ActionExecuteException with the original message and cause.
 */
package com.callavel.biz.action;

import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/** 
 * Title: ExecuteDocCallback
 * Description:
 *   把Action的执行结果，读成dom4j的Document对象
 * @deprecated 已经暂停使用
 */

@Deprecated
public class ExecuteDocCallback implements ExecuteCallback {

	public Object execute(InputStream in, String contentType) {
		Document doc = null;
		try{
			SAXReader read = new SAXReader();
			InputStream dataStream = in;
			doc = read.read(dataStream);
			dataStream.close();
		}catch(Exception ee){
			throw new ActionExecuteException(ee.getMessage(),ee);
		}
		return doc;	
	}
}
