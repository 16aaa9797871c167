package com.callavel.design.model.element;

/**
 * An activity (unit) that a fork or join rule may leave out.
 */
public class Optional extends BaseMElement {
	public String getUnit() {
		return getAttribute("unit");
	}
}
