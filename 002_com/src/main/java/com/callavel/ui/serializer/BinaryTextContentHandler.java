/*
 * Only the root element counts. Its start fixes the mode and the response headers, characters
 * below it at any depth are streamed as text or gathered as Base64, and its end writes out and
 * flushes. The handler serves one document, since its depth counter and buffer are never reset.
 */
package com.callavel.ui.serializer;

import com.callavel.ui.xml.ContentHandlerAdapter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Writes a text document (its root holds the text and a content-type attribute, as HTMLConverter
 * makes it) or a binary one (xsi:type xs:base64Binary) to a stream. The content type and the
 * encoding are chosen by HTMLConverter.getContentType and getEncoding: forced, then the document's unless
 * ignored, then the given one. With a response, its status and content type are set first.
 */
public class BinaryTextContentHandler extends ContentHandlerAdapter {
	private static final String XSI_URI = "http://www.w3.org/2001/XMLSchema-instance";

	private final HttpServletResponse response;
	private final Integer statusCode;
	private final OutputStream out;
	private final SerializerConfig config = new SerializerConfig();

	/**
	 * Element depth; only the steps between 0 and 1 act, so nested elements add no markup and only
	 * their text passes.
	 */
	private int level;
	private boolean binary;
	private Writer writer;
	/**
	 * Base64 is gathered whole, because SAX may split characters anywhere and a chunk need not end
	 * on a four-character group.
	 */
	private final StringBuilder base64 = new StringBuilder();

	public BinaryTextContentHandler(HttpServletResponse response, Integer statusCode, OutputStream out,
			boolean forceContentType, String contentType, boolean ignoreDocumentContentType, boolean forceEncoding,
			String encoding, boolean ignoreDocumentEncoding) {
		this.response = response;
		this.statusCode = statusCode;
		this.out = out;
		config.forceContentType = forceContentType;
		config.contentType = contentType;
		config.ignoreDocumentContentType = ignoreDocumentContentType;
		config.forceEncoding = forceEncoding;
		config.encoding = encoding;
		config.ignoreDocumentEncoding = ignoreDocumentEncoding;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if (level++ > 0)
			return;
		String type = atts.getValue(XSI_URI, "type");
		binary = type != null && type.endsWith(":base64Binary");
		String documentContentType = atts.getValue("content-type");
		String mediaType = HTMLConverter.getContentType(config, documentContentType,
				binary ? "application/octet-stream" : HTMLConverter.DEFAULT_CONTENT_TYPE);
		String charset = HTMLConverter.getEncoding(config, documentContentType, HTMLConverter.DEFAULT_ENCODING);
		if (response != null) {
			if (statusCode != null)
				response.setStatus(statusCode.intValue());
			// Only text gets a charset in the header: media type T with charset C becomes "T;
			// charset=C".
			response.setContentType(binary ? mediaType : mediaType + "; charset=" + charset);
		}
		try {
			if (!binary)
				writer = new OutputStreamWriter(out, charset);
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (--level > 0)
			return;
		try {
			if (binary)
				out.write(java.util.Base64.getMimeDecoder().decode(base64.toString()));
			else
				writer.flush();
			out.flush();
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text before the root starts, or after it ends, is dropped.
		if (level == 0)
			return;
		if (binary) {
			base64.append(ch, start, length);
			return;
		}
		try {
			writer.write(ch, start, length);
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}
}
