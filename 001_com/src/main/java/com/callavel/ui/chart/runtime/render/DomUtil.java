/*
 * Converts a W3C DOM document into a dom4j document, returning null for null.
 */
package com.callavel.ui.chart.runtime.render;

import org.dom4j.io.DOMReader;

public class DomUtil {
	public static org.dom4j.Document parse(org.w3c.dom.Document doc) {
		if (doc == null)
			return null;
		DOMReader reader = new DOMReader();
		return reader.read(doc);
	}
}
