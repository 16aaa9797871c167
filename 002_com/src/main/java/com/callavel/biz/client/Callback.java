package com.callavel.biz.client;

import java.io.InputStream;

/**
 * Takes the reply of the business server as a stream, in place of an ActionResult.
 */
public interface Callback {

	/**
	 * @param in the reply body
	 * @param contentType the media type of the reply, without parameters
	 * @param charset the charset of the reply, or null when the reply names none
	 * @return whatever the callback makes of the reply
	 */
	public Object execute(InputStream in, String contentType, String charset);

}
