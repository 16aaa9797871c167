/*
 * Gives an advance rule's condition text and its boolean flags, each read from the attribute of
 * the same hyphenated name through the inherited getters.
 */
package com.callavel.design.model.element;

/**
 * A rule for advancing the flow out of a business activity.
 */
public class AdvanceRule extends BaseMElement {
	/**
	 * The condition comes back as raw text, and nothing here evaluates it.
	 */
	public String getCondition() {
		return getAttribute("condition");
	}

	public boolean isDialogEnabled() {
		return getBoolean("dialog-enabled");
	}

	public boolean isJumpEnabled() {
		return getBoolean("jump-enabled");
	}

	public boolean isCustomizedEnabled() {
		return getBoolean("customized-enabled");
	}

	public boolean isIgnoreExecuteMode() {
		return getBoolean("ignore-execute-mode");
	}

	public boolean isTaskWait() {
		return getBoolean("task-wait");
	}

	public boolean isTaskJoin() {
		return getBoolean("task-join");
	}
}
