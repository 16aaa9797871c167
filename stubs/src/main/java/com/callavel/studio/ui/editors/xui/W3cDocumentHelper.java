// Stand-in for the design studio's class com.callavel.studio.ui.editors.xui.W3cDocumentHelper (the host program cannot be had).
package com.callavel.studio.ui.editors.xui;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the design studio's W3cDocumentHelper: text and serialisation helpers over the
 * org.w3c.dom elements of the window being edited.
 */
public class W3cDocumentHelper {

	/**
	 * The text of the element's own text and CDATA children, or null for a null element.
	 */
	public static String getText(Element element) {
		if (element == null) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				buffer.append(child.getNodeValue());
			}
		}
		return buffer.toString();
	}

	/**
	 * Replaces the element's text and CDATA children with one text node.
	 */
	public static void setElementText(Element element, String text) {
		NodeList children = element.getChildNodes();
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				element.removeChild(child);
			}
		}
		if (text != null && text.length() > 0) {
			element.appendChild(element.getOwnerDocument().createTextNode(text));
		}
	}

	public static String asXML(Node node) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
