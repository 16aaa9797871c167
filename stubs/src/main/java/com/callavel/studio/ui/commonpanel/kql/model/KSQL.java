// Stand-in for the design studio's class com.callavel.studio.ui.commonpanel.kql.model.KSQL (the host program cannot be had).
package com.callavel.studio.ui.commonpanel.kql.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the design studio's KSQL model: a parsed KSQL query, its concepts by alias and its
 * select columns; toString() gives the query text.
 */
public class KSQL {
	private String text;
	private Map<String, String> conceptAliasMap = new LinkedHashMap<String, String>();
	private List<SelectColumn> selectColumnList = new ArrayList<SelectColumn>();

	public KSQL(String text) {
		this.text = text;
	}

	/**
	 * Concept name by alias, in the order of the from list.
	 */
	public Map<String, String> getConceptAliasMap() {
		return conceptAliasMap;
	}

	public String getConceptNamebyAlias(String alias) {
		return conceptAliasMap.get(alias);
	}

	public List<SelectColumn> getSelectColumnList() {
		return selectColumnList;
	}

	@Override
	public String toString() {
		return text;
	}
}
