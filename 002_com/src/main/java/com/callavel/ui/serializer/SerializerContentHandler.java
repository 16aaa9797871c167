/*
 * Wraps one content handler and forwards each SAX call to it, with two filters. Character data is
 * cleaned for XML 1.0 unless XML 1.1 output was chosen, and lexical events are cut down to
 * comments. Nothing is buffered, so events reach the handler in the order they arrive.
 */
package com.callavel.ui.serializer;

import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

/**
 * Hands the SAX events to the serializing handler. Characters that XML 1.0 can't hold (control
 * characters other than tab, new line and carriage return) are dropped, unless XML 1.1 output is
 * on. Lexical events reach the handler when it takes them.
 */
public class SerializerContentHandler implements ContentHandler, LexicalHandler {
	protected final ContentHandler contentHandler;
	protected final Writer lexicalWriter;
	private final boolean isSerializeXML11;

	public SerializerContentHandler(ContentHandler contentHandler, Writer lexicalWriter, boolean isSerializeXML11) {
		this.contentHandler = contentHandler;
		this.lexicalWriter = lexicalWriter;
		this.isSerializeXML11 = isSerializeXML11;
	}

	public void setDocumentLocator(Locator locator) {
		contentHandler.setDocumentLocator(locator);
	}

	public void startDocument() throws SAXException {
		contentHandler.startDocument();
	}

	public void endDocument() throws SAXException {
		contentHandler.endDocument();
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		contentHandler.startPrefixMapping(prefix, uri);
	}

	public void endPrefixMapping(String prefix) throws SAXException {
		contentHandler.endPrefixMapping(prefix);
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		contentHandler.startElement(uri, localName, qName, atts);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		contentHandler.endElement(uri, localName, qName);
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		if (isSerializeXML11) {
			contentHandler.characters(ch, start, length);
			return;
		}
		// The kept length can be smaller than length: "a", U+0001, "b", newline passes on as "ab"
		// plus newline, with length 3.
		StringBuilder sb = new StringBuilder(length);
		for (int i = start; i < start + length; i++) {
			char c = ch[i];
			// Everything from 0x20 up is kept, so the only characters dropped are the C0 controls
			// other than the three whitespace characters.
			if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r')
				sb.append(c);
		}
		contentHandler.characters(sb.toString().toCharArray(), 0, sb.length());
	}

	/**
	 * Ignorable whitespace is forwarded unfiltered, since it holds only whitespace.
	 */
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		contentHandler.ignorableWhitespace(ch, start, length);
	}

	public void processingInstruction(String target, String data) throws SAXException {
		contentHandler.processingInstruction(target, data);
	}

	public void skippedEntity(String name) throws SAXException {
		contentHandler.skippedEntity(name);
	}

	/**
	 * DTD, entity and CDATA boundaries are swallowed, so text from a CDATA section reaches the
	 * handler as ordinary characters.
	 */
	public void startDTD(String name, String publicId, String systemId) throws SAXException {
	}

	public void endDTD() throws SAXException {
	}

	public void startEntity(String name) throws SAXException {
	}

	public void endEntity(String name) throws SAXException {
	}

	public void startCDATA() throws SAXException {
	}

	public void endCDATA() throws SAXException {
	}

	public void comment(char[] ch, int start, int length) throws SAXException {
		// Comments are the only lexical event passed on, and only when the wrapped handler also
		// implements LexicalHandler; otherwise they are dropped.
		if (contentHandler instanceof LexicalHandler)
			((LexicalHandler) contentHandler).comment(ch, start, length);
	}
}
