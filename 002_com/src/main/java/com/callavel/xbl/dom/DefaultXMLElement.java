/*
 * Serves as the generic element type of this package: addElement creates an XblElement child for
 * the XBL_XBL name and a DefaultXMLElement child for any other name. As a result, nested xbl
 * containers get the XblElement type wherever they appear.
 */
package com.callavel.xbl.dom;

import com.callavel.xbl.XMLConstant;
import com.callavel.xbl.XMLElement;

import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.tree.DefaultElement;

public class DefaultXMLElement extends DefaultElement implements XMLElement {

	private static final long serialVersionUID = 8320238661714048892L;

	public DefaultXMLElement(String name) {
		super(name);
	}

	public DefaultXMLElement(QName qname) {
		super(qname);
	}

	public DefaultXMLElement(QName qname, int attributeCount) {
		super(qname, attributeCount);
	}

	public DefaultXMLElement(String name, Namespace ns) {
		super(name, ns);
	}

	/**
	 * Mirrors DefaultXMLDocument.addElement; the new child is attached before it is returned.
	 */
	public DefaultXMLElement addElement(QName qname) {
		if (qname.equals(XMLConstant.XBL_XBL)) {
			XblElement element = new XblElement();
			this.add(element);
			return element;
		}
		DefaultXMLElement element = new DefaultXMLElement(qname);
		this.add(element);
		return element;
	}
	
}
