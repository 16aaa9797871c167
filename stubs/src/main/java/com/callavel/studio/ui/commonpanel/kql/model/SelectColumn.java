// Stand-in for the design studio's class com.callavel.studio.ui.commonpanel.kql.model.SelectColumn (the host program cannot be had).
package com.callavel.studio.ui.commonpanel.kql.model;

/**
 * Stand-in for the design studio's SelectColumn: one column of a KSQL select list, its expression
 * as written ("o.fName", "o", "count(o.fID)"), its alias, and its type: "relation" when it reads a
 * concept of the from list or one of its relations, else "expression".
 */
public class SelectColumn {
	private String name;
	private String alias;
	private String type;

	public SelectColumn(String name, String alias, String type) {
		this.name = name;
		this.alias = alias;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public String getType() {
		return type;
	}
}
