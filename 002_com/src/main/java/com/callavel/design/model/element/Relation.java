package com.callavel.design.model.element;

/**
 * A relation (an attribute that concepts can have) with its data type and labels.
 */
public class Relation extends BaseMElement {
	public String getDataType() {
		return getAttribute("data-type");
	}
}
