package com.callavel.design.model.element;

import java.util.List;

/**
 * An activity that takes its true or its false output by its condition.
 */
public class IfElseActivity extends BaseMElement {
	public String getCondition() {
		return getAttribute("condition");
	}

	public TrueOutput getTrueOutput() {
		return getChild(TrueOutput.class);
	}

	public FalseOutput getFalseOutput() {
		return getChild(FalseOutput.class);
	}

	public List<Input> getInputList() {
		return getChildList(Input.class);
	}
}
