package com.callavel.design.model.element;

/**
 * The flow that an if-else activity takes when its condition holds.
 */
public class TrueOutput extends BaseMElement {
	public String getUnit() {
		return getAttribute("unit");
	}
}
