/*
 * XBL document that serves as both the document model and a binding container. Its root is
 * restricted to a single xbl:xbl element: checkAddElementAllowed and rootElementAdded reject other
 * QNames, a second root is refused, and addElement creates only an XblElement. It reports itself
 * as its own document with a null id, and its loadStyle does nothing.
 */
package com.callavel.xbl.dom;

import com.callavel.xbl.XBLContainer;
import com.callavel.xbl.XBLDocument;
import com.callavel.xbl.XMLConstant;

import org.dom4j.DocumentType;
import org.dom4j.Element;
import org.dom4j.IllegalAddException;
import org.dom4j.QName;

public class DefaultXBLDocument extends DefaultXMLDocument implements
		XBLDocument, XBLContainer {

	private static final long serialVersionUID = 3575260723183109904L;

	public DefaultXBLDocument() {
		super();
	}

	public DefaultXBLDocument(String name) {
		super(name);
	}

	public DefaultXBLDocument(XblElement rootElement) {
		super(rootElement);
	}

	public DefaultXBLDocument(DocumentType docType) {
		super(docType);
	}

	public DefaultXBLDocument(XblElement rootElement, DocumentType docType) {
		super(rootElement, docType);
	}

	public DefaultXBLDocument(String name, XblElement rootElement,
			DocumentType docType) {
		super(name, rootElement, docType);
	}

	public String getId() {
		return null;
	}

	@Override
	protected void loadStyle() {
	}

	@Override
	public DefaultXBLDocument getDocument() {
		return this;
	}

	@Override
	public XblElement getRootElement() {
		return (XblElement) super.getRootElement();
	}

	protected void checkAddElementAllowed(Element element) {
		// The root QName is checked before the existing-root test, so a non-xbl element gets the
		// first message even on an empty document.
		if (!element.getQName().equals(XMLConstant.XBL_XBL)) {
			String message = "Cannot add another element to this XBLDocument only allows xbl element as root.";
			throw new IllegalAddException(this, element, message);
		}
		Element root = super.getRootElement();
		if (root != null) {
			String message = "Cannot add another element to this Document "
					+ "as it already has a root element of: "
					+ root.getQualifiedName();
			throw new IllegalAddException(this, element, message);
		}
	}

	protected void rootElementAdded(Element element) {
		// Applies the same QName rule when dom4j registers a root element.
		if (!element.getQName().equals(XMLConstant.XBL_XBL)) {
			String message = "Cannot add another element to this XBLDocument only allows xbl element as root.";
			throw new IllegalAddException(this, element, message);
		} else {
			super.rootElementAdded(element);
		}
	}

	@Override
	public XblElement addElement(QName qname) {
		// add runs checkAddElementAllowed, so a second call throws because a root already exists.
		if (qname.equals(XMLConstant.XBL_XBL)) {
			XblElement newChild = new XblElement();
			add(newChild);
			return newChild;
		}
		String message = "The Node " + qname.getQualifiedName()
				+ " not allow added.";
		throw new IllegalAddException(message);
	}
}
