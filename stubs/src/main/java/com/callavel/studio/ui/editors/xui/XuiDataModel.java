// Stand-in for the design studio's class com.callavel.studio.ui.editors.xui.XuiDataModel (the host program cannot be had).
package com.callavel.studio.ui.editors.xui;

import java.io.File;
import java.io.StringReader;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.callavel.studio.util.StudioConfig;

/**
 * Stand-in for the design studio's XuiDataModel: the window (.w file) being edited, held as an
 * org.w3c.dom document; the editor saves it with save().
 */
public class XuiDataModel {
	private String filePath;
	private Document document;

	public XuiDataModel(String filePath) throws Exception {
		this.filePath = filePath.replace('\\', '/');
		this.document = newBuilder().parse(new File(filePath));
	}

	private static DocumentBuilder newBuilder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder();
	}

	public Document getDocument() {
		return document;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * The folder of the window relative to its UI root, e.g. "/demo/report" for
	 * "<UI>/demo/report/order.w".
	 */
	public String getModuleName() {
		String folder = filePath.substring(0, filePath.lastIndexOf('/'));
		for (String uiPath : new String[] { StudioConfig.getUIPath(), StudioConfig.getMobileUIPath() }) {
			if (folder.startsWith(uiPath + "/")) {
				return folder.substring(uiPath.length());
			}
		}
		return folder;
	}

	/**
	 * The element whose id attribute is the given id, or null.
	 */
	public XuiElement findElementById(String id) {
		if (id == null || id.equals("")) {
			return null;
		}
		NodeList all = document.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element element = (Element) all.item(i);
			if (id.equals(element.getAttribute("id"))) {
				return new XuiElement(this, element);
			}
		}
		return null;
	}

	/**
	 * Removes the element from the window; a null element is ignored.
	 */
	public void deleteElement(XuiElement element) {
		if (element == null) {
			return;
		}
		Node parent = element.getOriginElement().getParentNode();
		if (parent != null) {
			parent.removeChild(element.getOriginElement());
		}
	}

	/**
	 * Sets the attribute; a null value removes it.
	 */
	public void setPropertyValue(XuiElement element, String name, String value) {
		if (value == null) {
			element.getOriginElement().removeAttribute(name);
		} else {
			element.getOriginElement().setAttribute(name, value);
		}
	}

	/**
	 * Appends an empty element named tagName, in the parent's namespace, to the parent.
	 * displayName is the name the studio's outline shows; the stand-in has no outline.
	 */
	public XuiElement addElement(String tagName, XuiElement parent, String displayName) {
		return addElement(tagName, parent, null, null, null, null);
	}

	/**
	 * Adds an element to the parent, before the given sibling when there is one. The element is
	 * parsed from xmlText when given, else created empty as tagName (in namespaceURI, or the
	 * parent's namespace); the attributes are then set.
	 */
	public XuiElement addElement(String tagName, XuiElement parent, XuiElement before, String namespaceURI,
			String xmlText, Map<String, String> attributes) {
		Element parentElement = parent.getOriginElement();
		Element element;
		if (xmlText != null) {
			try {
				Document fragment = newBuilder().parse(new InputSource(new StringReader(xmlText)));
				element = (Element) document.importNode(fragment.getDocumentElement(), true);
				element = intoNamespace(element, namespaceURI != null ? namespaceURI : parentElement.getNamespaceURI());
			} catch (Exception e) {
				throw new IllegalArgumentException("not well-formed: " + xmlText, e);
			}
		} else {
			String ns = namespaceURI != null ? namespaceURI : parentElement.getNamespaceURI();
			element = document.createElementNS(ns, tagName);
		}
		if (before != null) {
			parentElement.insertBefore(element, before.getOriginElement());
		} else {
			parentElement.appendChild(element);
		}
		if (attributes != null) {
			for (Map.Entry<String, String> entry : attributes.entrySet()) {
				element.setAttribute(entry.getKey(), entry.getValue());
			}
		}
		return new XuiElement(this, element);
	}

	/**
	 * Moves the element and its descendants that have no namespace into the given one, as the
	 * text was written for the parent's namespace.
	 */
	private Element intoNamespace(Element element, String ns) {
		if (ns == null) {
			return element;
		}
		if (element.getNamespaceURI() == null) {
			element = (Element) document.renameNode(element, ns, element.getTagName());
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element) {
				intoNamespace((Element) children.item(i), ns);
			}
		}
		return element;
	}

	/**
	 * Writes the window back to its file, as the editor does when it is saved.
	 */
	public void save() throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(document), new StreamResult(new File(filePath)));
	}
}
