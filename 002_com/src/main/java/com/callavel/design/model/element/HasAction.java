package com.callavel.design.model.element;

/**
 * An action that a process or activity offers, with the data model it works on.
 */
public class HasAction extends BaseMElement {
	public String getAction() {
		return getAttribute("action");
	}

	public String getDataModel() {
		return getAttribute("data-model");
	}
}
