/*
 * Prefetch node under a resources section, exposing only a source reference.
 */
package com.callavel.xbl;

public interface XBLPrefetch extends XBLNode {
	
	public String getSrc();
}
