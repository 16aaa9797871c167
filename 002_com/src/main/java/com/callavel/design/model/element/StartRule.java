package com.callavel.design.model.element;

/**
 * A rule applied when the process starts.
 */
public class StartRule extends BaseMElement {
	public String getCondition() {
		return getAttribute("condition");
	}

	public TaskRelationValue getTaskRelationValue() {
		return getChild(TaskRelationValue.class);
	}
}
