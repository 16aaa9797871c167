package com.callavel.biz.action;

import java.io.InputStream;

/**
 * Callback 函数，用于回调Action 处理后返回的结果
 * @deprecated 
 * ActionBatchEngine.execute 提供 Callback 处理结果，ExecuteCallback 暂停使用。
 *
 */
@Deprecated
public interface ExecuteCallback {
    
	/**
	 *  处理 Request Action 返回的结果
	 * @param in Action 返回的流
 	 * @param contentType Action 返回的流的内容类型
	 * @return 处理后的结果
	 */
	public Object execute(InputStream in,String contentType);

}
