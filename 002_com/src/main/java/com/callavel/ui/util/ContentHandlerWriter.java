package com.callavel.ui.util;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * A Writer whose text reaches a content handler as characters, so that serialized output can be
 * the text of a SAX-built document.
 */
public class ContentHandlerWriter extends Writer {
	private final ContentHandler contentHandler;

	public ContentHandlerWriter(ContentHandler contentHandler) {
		this.contentHandler = contentHandler;
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		try {
			contentHandler.characters(cbuf, off, len);
		} catch (SAXException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
