package com.callavel.ui.xml.dom4j;

import org.dom4j.DocumentFactory;
import org.dom4j.io.SAXContentHandler;

/**
 * Builds a dom4j document from SAX events, keeping the parser's locator for error positions.
 */
public class LocationSAXContentHandler extends SAXContentHandler {

	public LocationSAXContentHandler() {
		super(DocumentFactory.getInstance());
	}
}
