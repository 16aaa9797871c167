package com.callavel.design.model.element;

/**
 * One relation of a task and its value expression (the element text).
 */
public class TaskRelation extends BaseMElement {
	public String getRelation() {
		return getAttribute("relation");
	}
}
