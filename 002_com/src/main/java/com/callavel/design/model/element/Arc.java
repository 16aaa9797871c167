package com.callavel.design.model.element;

/**
 * A flow drawn from one unit to another of a process.
 */
public class Arc extends BaseMElement {
	public String getFrom() {
		return getAttribute("from");
	}

	public String getTo() {
		return getAttribute("to");
	}
}
