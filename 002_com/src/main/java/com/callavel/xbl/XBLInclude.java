/*
 * Include node giving a source reference and its owning XBLXbl parent.
 */
package com.callavel.xbl;

public interface XBLInclude extends XBLNode {

	public String getSrc();
	
	public XBLXbl getParent();
}
