package com.callavel.design.model.element;

/**
 * An incoming flow of an activity: the unit it comes from, named as a variable.
 */
public class Input extends BaseMElement {
	public String getUnit() {
		return getAttribute("unit");
	}
}
