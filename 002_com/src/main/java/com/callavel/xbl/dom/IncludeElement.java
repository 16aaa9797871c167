/*
 * Represents an XBL include element: it stores its src attribute, accepts only comment and text
 * children, reports XBL type 14, and expects to sit directly under an XblElement, as the cast in
 * getParent requires.
 */
package com.callavel.xbl.dom;

import com.callavel.xbl.XBLInclude;
import com.callavel.xbl.XMLConstant;

public class IncludeElement extends AbstractXBLElement implements XBLInclude {
	
	private static final long serialVersionUID = -1517933350445733882L;
	private static final String src = "src";
	
	public IncludeElement() {
		super(XMLConstant.XBL_INCLUDE);
	}

	public String getSrc() {
		return attributeValue(src);
	}

	public void setSrc(String s) {
		this.addAttribute(src, s);
	}

	public short getXBLType() {
		return 14;
	}

	protected boolean checkAddNodeAllowed(org.dom4j.Node node) {
		short type = node.getNodeType();
		return (type == org.dom4j.Node.COMMENT_NODE) ||
			(type == org.dom4j.Node.TEXT_NODE);
	}

	public XblElement getParent() {
		return (XblElement) super.getParent();
	}

	
}
