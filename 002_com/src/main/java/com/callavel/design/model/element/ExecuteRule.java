package com.callavel.design.model.element;

/**
 * A rule choosing the executors of a business activity.
 */
public class ExecuteRule extends BaseMElement {
	public String getCondition() {
		return getAttribute("condition");
	}

	public String getTaskAssignMode() {
		return getAttribute("task-assign-mode");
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
