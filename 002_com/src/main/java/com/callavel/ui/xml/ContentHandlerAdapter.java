/*
 * Implements every SAX ContentHandler callback as an empty method, so a subclass overrides only
 * the events it needs and every other event is silently dropped, including the locator, prefix
 * mappings and character data.
 */
package com.callavel.ui.xml;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * A content handler that ignores every event; subclasses override the ones they need.
 */
public class ContentHandlerAdapter implements ContentHandler {

	/**
	 * The locator is discarded here, so a subclass that wants source positions must override this
	 * method and keep the locator itself.
	 */
	public void setDocumentLocator(Locator locator) {
	}

	public void startDocument() throws SAXException {
	}

	public void endDocument() throws SAXException {
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}

	public void endPrefixMapping(String prefix) throws SAXException {
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}

	public void processingInstruction(String target, String data) throws SAXException {
	}

	public void skippedEntity(String name) throws SAXException {
	}
}
