package com.callavel.design.model.element;

/**
 * An outgoing flow of an activity: the unit it goes to, named as a variable.
 */
public class Output extends BaseMElement {
	public String getUnit() {
		return getAttribute("unit");
	}
}
