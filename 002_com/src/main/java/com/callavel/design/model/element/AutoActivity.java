/*
 * Wraps an auto-activity element of a process model: getCondition reads an attribute, and each
 * list getter gathers the children of exactly its class, in file order.
 */
package com.callavel.design.model.element;

import java.util.List;

/**
 * An activity that runs its actions by itself.
 */
public class AutoActivity extends BaseMElement {
	/**
	 * Null when the attribute is absent.
	 */
	public String getCondition() {
		return getAttribute("condition");
	}

	public List<HasAction> getHasActionList() {
		return getChildList(HasAction.class);
	}

	public List<AutoAction> getAutoActionList() {
		return getChildList(AutoAction.class);
	}

	public List<Listener> getListenerList() {
		return getChildList(Listener.class);
	}

	public List<Input> getInputList() {
		return getChildList(Input.class);
	}

	public List<Output> getOutputList() {
		return getChildList(Output.class);
	}
}
