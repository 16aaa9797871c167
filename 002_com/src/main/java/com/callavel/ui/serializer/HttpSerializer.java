package com.callavel.ui.serializer;

import com.callavel.ui.exception.UIException;
import com.callavel.ui.xml.XMLUtils;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.io.DocumentSource;

/**
 * Sends a text or binary document (as HTMLConverter makes it) to the browser through
 * BinaryTextContentHandler, with the shared settings in config. With out (the default) the page is
 * sent as one not to keep: no-cache headers; without, the browser may keep it.
 */
public class HttpSerializer {
	public static final SerializerConfig config = new SerializerConfig();
	static {
		config.encoding = HTMLConverter.DEFAULT_ENCODING;
	}

	public static void execute(HttpServletRequest request, HttpServletResponse response, Document document, boolean out) {
		if (out) {
			response.setHeader("Cache-Control", "no-cache, no-store");
			response.setHeader("Pragma", "no-cache");
			response.setDateHeader("Expires", 0);
		}
		try {
			OutputStream os = response.getOutputStream();
			BinaryTextContentHandler handler = new BinaryTextContentHandler(response, config.statusCode, os,
					config.forceContentType, config.contentType, config.ignoreDocumentContentType,
					config.forceEncoding, config.encoding, config.ignoreDocumentEncoding);
			XMLUtils.inputSourceToSAX(new DocumentSource(document).getInputSource(), handler, false, false);
			os.flush();
		} catch (IOException e) {
			throw new UIException(e);
		}
	}
}
