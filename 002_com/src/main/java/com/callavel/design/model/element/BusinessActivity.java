/*
 * Wraps a business-activity element: the condition is an attribute, and each list getter returns a
 * new list of the direct children of exactly its class, in file order.
 */
package com.callavel.design.model.element;

import java.util.List;

/**
 * An activity done by people, with its actions, flows and rules.
 */
public class BusinessActivity extends BaseMElement {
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

	/**
	 * An empty list, never null, when the activity has no such rules; a child of a subclass is not
	 * counted.
	 */
	public List<AdvanceRule> getAdvanceRuleList() {
		return getChildList(AdvanceRule.class);
	}

	public List<BackRule> getBackRuleList() {
		return getChildList(BackRule.class);
	}

	public List<ExecuteRule> getExecuteRuleList() {
		return getChildList(ExecuteRule.class);
	}

	public List<TransferRule> getTransferRuleList() {
		return getChildList(TransferRule.class);
	}

	public List<NoticeRule> getNoticeRuleList() {
		return getChildList(NoticeRule.class);
	}
}
