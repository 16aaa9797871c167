package com.callavel.design.model.element;

/**
 * A rule for passing the task of a business activity to others.
 */
public class TransferRule extends BaseMElement {
	public String getCondition() {
		return getAttribute("condition");
	}

	public String getTaskAssignMode() {
		return getAttribute("task-assign-mode");
	}

	public boolean isDialogEnabled() {
		return getBoolean("dialog-enabled");
	}

	public TaskRelationValue getTaskRelationValue() {
		return getChild(TaskRelationValue.class);
	}

	/**
	 * An empty range when the rule names none.
	 */
	public ExecutorRange getExecutorRange() {
		ExecutorRange range = getChild(ExecutorRange.class);
		return range != null ? range : new ExecutorRange();
	}
}
