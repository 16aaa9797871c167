/*
 * Represents an XBL prefetch element with a src attribute; its children may only be comment or
 * unknown-type nodes, and getXBLType returns 13, one of the two codes ResourcesElement accepts as
 * a child.
 */
package com.callavel.xbl.dom;

import com.callavel.xbl.XBLPrefetch;
import com.callavel.xbl.XMLConstant;

import org.dom4j.Node;

public class PrefetchElement extends AbstractXBLElement implements XBLPrefetch{

    private static final long serialVersionUID = 2490517126506557344L;
    private static final String src = "src";
    
    public PrefetchElement() {
    	super(XMLConstant.XBL_PREFETCH);
    }

    public short getXBLType() {
    	return 13;
    }
    
    protected boolean checkAddNodeAllowed(Node addedNode) {
    	short type = addedNode.getNodeType();
		return (type == COMMENT_NODE) || (type == UNKNOWN_NODE);
    }
    
    public String getSrc() {
		return attributeValue(src);
	}

	public void setSrc(String value) {
		addAttribute(src, value);
	}
	
}
