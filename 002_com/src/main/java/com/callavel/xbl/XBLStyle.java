/*
 * Style node exposing a media value and a source reference.
 */
package com.callavel.xbl;

public interface XBLStyle extends XBLNode {
	public String getMedia();

	public String getSrc();
}
