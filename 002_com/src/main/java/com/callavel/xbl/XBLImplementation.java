/*
 * Implementation section of a binding, exposing an id and a source reference.
 */
package com.callavel.xbl;

public interface XBLImplementation extends XBLNode {
	
	public String getId();

	public String getSrc();
}
