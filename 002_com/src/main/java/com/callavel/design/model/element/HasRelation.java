package com.callavel.design.model.element;

/**
 * A relation that a concept has: the relation by its name, known in the concept by its local name
 * (the relation name unless a local-name is given).
 */
public class HasRelation extends BaseMElement {
	private Relation relation;

	public String getRelation() {
		return getAttribute("relation");
	}

	public String getLocalName() {
		String localName = getAttribute("local-name");
		return (localName == null || localName.equals("")) ? getRelation() : localName;
	}

	public void setRelation(Relation relation) {
		this.relation = relation;
	}

	/**
	 * The relation that this names, joined when the model was linked. When the model declares no
	 * such relation, one of that name made from this element's own labels and data type.
	 */
	public Relation getRelationAdapter() {
		if (relation != null) {
			return relation;
		}
		Relation adapter = new Relation();
		adapter.setAttribute("name", getRelation());
		if (getAttribute("data-type") != null)
			adapter.setAttribute("data-type", getAttribute("data-type"));
		for (Label label : getLabelList()) {
			Label copy = new Label();
			copy.setAttribute("lang", label.getLang());
			copy.setText(label.getText());
			adapter.addChild(copy);
		}
		return adapter;
	}
}
