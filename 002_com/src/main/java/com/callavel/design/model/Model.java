package com.callavel.design.model;

import com.callavel.design.model.element.Action;
import com.callavel.design.model.element.BaseMElement;
import com.callavel.design.model.element.Concept;
import com.callavel.design.model.element.DataSource;
import com.callavel.design.model.element.HasRelation;
import com.callavel.design.model.element.Relation;
import com.callavel.design.model.element.Use;

import java.util.List;

/**
 * A model: one parsed file, or the files of a module (and the modules it uses) read together by
 * ModelParser.parseModel. Its elements keep the file that declares them as their parent.
 */
public class Model extends MDocument {

	public List<Action> getActionList() {
		return getChildList(Action.class);
	}

	public Action findAction(String name) {
		return findChild(Action.class, name);
	}

	public Concept findConcept(String name) {
		return findChild(Concept.class, name);
	}

	public Relation findRelation(String name) {
		return findChild(Relation.class, name);
	}

	/**
	 * The first data source declared, or null.
	 */
	public DataSource getDataSource() {
		return getChild(DataSource.class);
	}

	List<Use> getUseList() {
		return getChildList(Use.class);
	}

	/**
	 * Takes the elements of a parsed file or model into this model, leaving them in their file; an
	 * element taken already (a module reached by two ways) is not taken again.
	 */
	void include(MDocument document) {
		for (BaseMElement element : document.getChildren()) {
			if (!getChildren().contains(element)) {
				getChildren().add(element);
			}
		}
	}

	/**
	 * Joins each relation that a concept has to the relation of that name, and each action to this
	 * model, among the elements of this model.
	 */
	void link() {
		for (BaseMElement element : getChildren()) {
			if (element instanceof Action) {
				((Action) element).setModel(this);
			} else if (element instanceof Concept) {
				for (HasRelation hasRelation : ((Concept) element).getHasRelationList()) {
					hasRelation.setRelation(findRelation(hasRelation.getRelation()));
				}
			}
		}
	}
}
