package com.callavel.ui.serializer;

import java.util.Iterator;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;

/**
 * Returns a copy of the document for text/html output: XHTML elements lose their namespace and
 * keep their local name (so "html/head" finds them); other namespaced elements and attributes keep
 * their QName (jx:bind), declared where used, so the page can be read again; HTMLConverter drops
 * the declarations when it writes the HTML.
 */
public class QNameConverter {
	private static final String XHTML = "http://www.w3.org/1999/xhtml";
	private static final DocumentFactory FACTORY = DocumentFactory.getInstance();

	public static Document execute(Document document) {
		Document result = DocumentHelper.createDocument();
		for (Iterator<?> it = document.nodeIterator(); it.hasNext();) {
			Node node = (Node) it.next();
			if (node instanceof Element)
				result.setRootElement(convert((Element) node));
			else if (node.getNodeType() != Node.DOCUMENT_TYPE_NODE)
				result.add((Node) node.clone());
		}
		return result;
	}

	private static Element convert(Element element) {
		Element result = FACTORY.createElement(plain(element.getQName()));
		for (Iterator<?> it = element.attributeIterator(); it.hasNext();) {
			Attribute attr = (Attribute) it.next();
			result.addAttribute(plain(attr.getQName()), attr.getValue());
		}
		for (Iterator<?> it = element.nodeIterator(); it.hasNext();) {
			Node node = (Node) it.next();
			if (node instanceof Element)
				result.add(convert((Element) node));
			else if (!(node instanceof Namespace))
				result.add((Node) node.clone());
		}
		return result;
	}

	private static QName plain(QName qname) {
		String uri = qname.getNamespaceURI();
		if (uri == null || uri.length() == 0 || XHTML.equals(uri))
			return FACTORY.createQName(qname.getName());
		return qname;
	}
}
