package com.callavel.design.model.element;

/**
 * A module that a model uses, by its path in the module attribute.
 */
public class Use extends BaseMElement {
	public String getModule() {
		return getAttribute("module");
	}
}
