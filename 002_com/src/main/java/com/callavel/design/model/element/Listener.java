package com.callavel.design.model.element;

/**
 * A handler that runs on an event of an action.
 */
public class Listener extends BaseMElement {
	public String getAction() {
		return getAttribute("action");
	}

	public String getEvent() {
		return getAttribute("event");
	}

	public String getHandler() {
		return getAttribute("handler");
	}
}
