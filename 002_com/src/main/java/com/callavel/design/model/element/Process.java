package com.callavel.design.model.element;

import java.util.List;

/**
 * A process: its activities, places and arcs, its start and end places, actions and rules.
 */
public class Process extends BaseMElement {
	public String getStart() {
		return getAttribute("start");
	}

	public String getEnd() {
		return getAttribute("end");
	}

	public List<BusinessActivity> getBusinessActivityList() {
		return getChildList(BusinessActivity.class);
	}

	public List<AutoActivity> getAutoActivityList() {
		return getChildList(AutoActivity.class);
	}

	public List<ConditionActivity> getConditionActivityList() {
		return getChildList(ConditionActivity.class);
	}

	public List<IfElseActivity> getIfElseActivityList() {
		return getChildList(IfElseActivity.class);
	}

	public List<StaticActivity> getStaticActivityList() {
		return getChildList(StaticActivity.class);
	}

	public List<AndActivity> getAndActivityList() {
		return getChildList(AndActivity.class);
	}

	public List<XorActivity> getXorActivityList() {
		return getChildList(XorActivity.class);
	}

	public List<Place> getPlaceList() {
		return getChildList(Place.class);
	}

	public List<Arc> getArcList() {
		return getChildList(Arc.class);
	}

	public List<HasAction> getHasActionList() {
		return getChildList(HasAction.class);
	}

	public List<Listener> getListenerList() {
		return getChildList(Listener.class);
	}

	public List<StartRule> getStartRuleList() {
		return getChildList(StartRule.class);
	}

	public List<NoticeRule> getNoticeRuleList() {
		return getChildList(NoticeRule.class);
	}
}
