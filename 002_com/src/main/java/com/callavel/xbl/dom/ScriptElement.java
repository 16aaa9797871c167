/*
 * Represents an XBL script element whose children may only be text or comments and whose src can
 * be resolved to an absolute location against the owning document's URL.
 */
package com.callavel.xbl.dom;

import com.callavel.xbl.XBLScript;
import com.callavel.xbl.XMLConstant;
import com.callavel.xbl.runtime.URLConvert;
import com.callavel.xbl.runtime.XBLException;

import org.dom4j.Node;

public class ScriptElement extends AbstractXBLElement implements XBLScript{

	private static final long serialVersionUID = 2388036819451473873L;
	private static final String src = "src";

    public ScriptElement() {
        super(XMLConstant.XBL_SCRIPT);
    }

    public short getXBLType() {
    	return 2;
    }

	protected boolean checkAddNodeAllowed(Node addedNode) {
		short type = addedNode.getNodeType();
		return (type == COMMENT_NODE) || (type == TEXT_NODE);
	}
	
	public String getSrc() {
		return attributeValue(src);
	}

	public void setSrc(String value) {
		addAttribute(src, value);
	}

    /**
     * With no src attribute this returns null instead of resolving, so an inline script gives
     * null.
     */
    public String getRealSrc() throws XBLException {
    	String s = getSrc();
    	return (s != null)?URLConvert.convertorToReal(getDocument().getDocumentURL(), s):null;
    }
	
	/**
	 * The cast expects the XblElement root as parent.
	 */
	public XblElement getParent() {
		return (XblElement)super.getParent();
	}
		
}
