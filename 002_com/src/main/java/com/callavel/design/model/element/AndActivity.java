/*
 * Lists the fork rules, join rules, inputs and outputs of a fork or join activity, each picked by
 * class from its child elements.
 */
package com.callavel.design.model.element;

import java.util.List;

/**
 * An activity where flows fork or join.
 */
public class AndActivity extends BaseMElement {
	public List<ForkRule> getForkRuleList() {
		return getChildList(ForkRule.class);
	}

	public List<JoinRule> getJoinRuleList() {
		return getChildList(JoinRule.class);
	}

	public List<Input> getInputList() {
		return getChildList(Input.class);
	}

	public List<Output> getOutputList() {
		return getChildList(Output.class);
	}
}
