package com.callavel.design.model.element;

/**
 * An action that an activity runs by itself.
 */
public class AutoAction extends BaseMElement {
	public String getAction() {
		return getAttribute("action");
	}
}
