/*
 * Wraps a back-rule element, reading its hyphenated attributes and its To children.
 */
package com.callavel.design.model.element;

import java.util.List;

/**
 * A rule for sending the flow back from a business activity.
 */
public class BackRule extends BaseMElement {
	public String getCondition() {
		return getAttribute("condition");
	}

	/**
	 * False unless the attribute reads "true" in any letter case, so an absent one means false.
	 */
	public boolean isDialogEnabled() {
		return getBoolean("dialog-enabled");
	}

	public boolean isIgnoreExecuteMode() {
		return getBoolean("ignore-execute-mode");
	}

	public String getBackRange() {
		return getAttribute("back-range");
	}

	public String getThenFlowMode() {
		return getAttribute("then-flow-mode");
	}

	/**
	 * A fresh list on each call; empty, never null, when there are no To children.
	 */
	public List<To> getToList() {
		return getChildList(To.class);
	}
}
