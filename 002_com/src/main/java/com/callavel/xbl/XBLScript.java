/*
 * Script node giving a source reference and its owning XBLXbl parent.
 */
package com.callavel.xbl;

public interface XBLScript extends XBLNode {
	public String getSrc();

	public XBLXbl getParent();
}
