package com.callavel.design.model.element;

/**
 * A private setting of an action: its name and its value (the element text).
 */
public class Private extends BaseMElement {
	public String getValue() {
		return getText();
	}
}
