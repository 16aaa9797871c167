/*
 * Copies only the character data of a SAX stream to the given Writer, leaving other callbacks to
 * the adapter's behaviour; a failed write surfaces as a UIException wrapping the IOException.
 */
package com.callavel.ui.util;

import com.callavel.ui.exception.UIException;
import com.callavel.ui.xml.ContentHandlerAdapter;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.SAXException;

public class TextContentHandler extends ContentHandlerAdapter {
	private Writer writer;

	public TextContentHandler(Writer writer) {
		this.writer = writer;
	}

	@Override
	public void characters(char[] buffer, int offset, int length) throws SAXException {
		try {
			writer.write(buffer, offset, length);
		} catch (IOException e) {
			throw new UIException(e);
		}
	}
}
