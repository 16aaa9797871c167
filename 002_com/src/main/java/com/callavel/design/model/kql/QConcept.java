package com.callavel.design.model.kql;

import java.util.ArrayList;
import java.util.List;

/**
 * A concept that a query reads from, by its concept name and its alias in the query, with the
 * columns of the query that belong to it.
 */
public class QConcept {
	private String name;
	private String alias;
	private List<QRelation> qRelationList = new ArrayList<QRelation>();

	public QConcept(String name, String alias) {
		this.name = name;
		this.alias = alias;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public List<QRelation> getQRelationList() {
		return qRelationList;
	}

	void addQRelation(QRelation relation) {
		relation.setQConcept(this);
		qRelationList.add(relation);
	}
}
