package com.callavel.design.model.element;

/**
 * The flow that an if-else activity takes when its condition fails.
 */
public class FalseOutput extends BaseMElement {
	public String getUnit() {
		return getAttribute("unit");
	}
}
