package com.callavel.xbl.io;

import com.callavel.xbl.dom.DefaultXBLDocument;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.ElementHandler;
import org.dom4j.io.SAXContentHandler;

/**
 * Builds an XBL file as a DefaultXBLDocument, whose elements are the XBL element classes.
 */
public class XBLContentHandler extends SAXContentHandler {

	public XBLContentHandler(DocumentFactory documentFactory, ElementHandler elementHandler) {
		super(documentFactory, elementHandler);
	}

	protected Document createDocument() {
		DefaultXBLDocument doc = new DefaultXBLDocument();
		doc.setEntityResolver(getEntityResolver());
		if (getInputSource() != null)
			doc.setName(getInputSource().getSystemId());
		return doc;
	}
}
