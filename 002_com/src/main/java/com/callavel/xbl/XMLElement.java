/*
 * Minimal element contract: the element serialises itself to an XML string.
 */
package com.callavel.xbl;

public interface XMLElement {
	
	public String asXML();
}
