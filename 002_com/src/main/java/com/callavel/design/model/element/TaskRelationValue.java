package com.callavel.design.model.element;

import java.util.List;

/**
 * The task relations that a rule sets on the tasks it makes.
 */
public class TaskRelationValue extends BaseMElement {
	public List<TaskRelation> getTaskRelationList() {
		return getChildList(TaskRelation.class);
	}
}
