/*
 * Extends dom4j's SAX tree builder so that parsing yields a DefaultXMLDocument named after the
 * input's system id, and getDocument returns it already cast.
 */
package com.callavel.xbl.io;

import com.callavel.xbl.dom.DefaultXMLDocument;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.ElementHandler;
import org.dom4j.io.SAXContentHandler;

/**
 * Builds a window as a DefaultXMLDocument, whose elements are DefaultXMLElement and XblElement.
 */
public class XMLContentHandler extends SAXContentHandler {

	public XMLContentHandler() {
		this(DocumentFactory.getInstance(), null);
	}

	public XMLContentHandler(DocumentFactory documentFactory, ElementHandler elementHandler) {
		super(documentFactory, elementHandler);
	}

	/**
	 * The base builder obtains its document through this hook, and the entity resolver is passed
	 * on to that document.
	 */
	protected Document createDocument() {
		DefaultXMLDocument doc = new DefaultXMLDocument();
		doc.setEntityResolver(getEntityResolver());
		if (getInputSource() != null)
			doc.setName(getInputSource().getSystemId());
		return doc;
	}

	public DefaultXMLDocument getDocument() {
		// The cast holds because createDocument always builds a DefaultXMLDocument.
		return (DefaultXMLDocument) super.getDocument();
	}
}
