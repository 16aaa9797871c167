package com.callavel.design.model.element;

import java.util.List;

/**
 * A rule of an and-activity for the outgoing flows.
 */
public class ForkRule extends BaseMElement {
	public String getCondition() {
		return getAttribute("condition");
	}

	public List<Optional> getOptionalList() {
		return getChildList(Optional.class);
	}
}
