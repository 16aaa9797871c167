package com.callavel.design.model.element;

/**
 * An activity that a back rule may return to.
 */
public class To extends BaseMElement {
	public String getActivity() {
		return getAttribute("activity");
	}
}
