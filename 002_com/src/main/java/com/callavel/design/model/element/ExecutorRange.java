package com.callavel.design.model.element;

import java.util.List;

/**
 * Who may execute: a range expression, a default executor expression and the allowed kinds.
 */
public class ExecutorRange extends BaseMElement {
	public String getRangeExpr() {
		return getAttribute("range-expr");
	}

	public String getDefaultExpr() {
		return getAttribute("default-expr");
	}

	public List<Kind> getKindList() {
		return getChildList(Kind.class);
	}
}
