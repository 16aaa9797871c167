package com.callavel.design.model.element;

import java.util.List;

/**
 * A rule of an and-activity for the incoming flows.
 */
public class JoinRule extends BaseMElement {
	public String getCondition() {
		return getAttribute("condition");
	}

	public String getJoinMode() {
		return getAttribute("join-mode");
	}

	public List<Optional> getOptionalList() {
		return getChildList(Optional.class);
	}
}
