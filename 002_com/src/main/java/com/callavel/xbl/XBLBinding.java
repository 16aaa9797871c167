/*
 * Read-only view of an xbl:binding: its order, extends, element and delete-bound settings, its
 * four optional child sections, and an initialize step that may throw XBLException.
 */
package com.callavel.xbl;

import com.callavel.xbl.runtime.XBLException;

public interface XBLBinding extends XBLNode {
	boolean getDeleteBound();
	
	String getOrder();
	
	String getExtends();
	
	String getElement();
	
	XBLHandlers getHandlers();
	
	XBLImplementation getImplementation();
	
	XBLResources getResources();
	
	XBLTemplate getTemplate();
	
	void initialize() throws XBLException;
}
