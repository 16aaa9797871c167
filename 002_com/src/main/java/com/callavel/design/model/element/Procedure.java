package com.callavel.design.model.element;

/**
 * A procedure and the code that implements it.
 */
public class Procedure extends BaseMElement {
	public String getCode() {
		return getAttribute("code");
	}
}
