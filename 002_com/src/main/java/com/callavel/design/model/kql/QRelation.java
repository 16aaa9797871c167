package com.callavel.design.model.kql;

/**
 * A column of a query: a concept itself, a relation of a concept ("a.fName"), or any other
 * expression, with its alias in the result and its data type.
 */
public class QRelation {
	private QConcept qConcept;
	private String name;
	private String localName;
	private String alias;
	private String dataType;
	private String define;
	private String label;
	private boolean concept;
	private boolean relation;
	private boolean aggregateRelation;

	public QConcept getQConcept() {
		return qConcept;
	}

	void setQConcept(QConcept qConcept) {
		this.qConcept = qConcept;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDefine() {
		return define;
	}

	public void setDefine(String define) {
		this.define = define;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isConcept() {
		return concept;
	}

	public void setConcept(boolean concept) {
		this.concept = concept;
	}

	public boolean isRelation() {
		return relation;
	}

	public void setRelation(boolean relation) {
		this.relation = relation;
	}

	public boolean isAggregateRelation() {
		return aggregateRelation;
	}

	public void setAggregateRelation(boolean aggregateRelation) {
		this.aggregateRelation = aggregateRelation;
	}
}
