package com.callavel.design.model.element;

import java.util.List;

/**
 * An activity outside the flow, holding actions only.
 */
public class StaticActivity extends BaseMElement {
	public List<HasAction> getHasActionList() {
		return getChildList(HasAction.class);
	}

	public List<Listener> getListenerList() {
		return getChildList(Listener.class);
	}
}
