package com.callavel.design.model.element;

import java.util.List;

/**
 * A rule that sends notices to the executors in its range on its occasions.
 */
public class NoticeRule extends BaseMElement {
	public String getCondition() {
		return getAttribute("condition");
	}

	public boolean isDialogEnabled() {
		return getBoolean("dialog-enabled");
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

	public List<Occasion> getOccasionList() {
		return getChildList(Occasion.class);
	}
}
