package com.callavel.biz.action;

import com.alibaba.fastjson.JSONObject;
import com.callavel.ui.exception.UIException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** 
 * Title: ExecuteJsonCallback
 * Description:
 *   把Action的执行结果，读成JSON的Object对象
 * 
 * @deprecated 已经暂停使用
 */

@Deprecated
public class ExecuteJsonCallback implements ExecuteCallback {

	/**
	 * Reads the stream fully in 8 KB chunks, decodes it as UTF-8 and parses it as JSON. Failures
	 * become UIException CALLAVEL000003. The stream is not closed.
	 */
	public Object execute(InputStream in, String contentType) {
		try {
			byte[] buf = new byte[8 * 1024];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int _readCount = 0;
			while ((_readCount = in.read(buf)) > 0) {
				bos.write(buf, 0, _readCount);
			}

			return JSONObject.parse(
					new String(bos.toByteArray(), "UTF-8"));

		} catch (Exception e) {
			throw UIException.create(e, "CALLAVEL000003");
		}
	}

}
