package com.callavel.design.model.element;

import java.util.List;

/**
 * A concept (a kind of business object) and the relations it has.
 */
public class Concept extends BaseMElement {
	public List<HasRelation> getHasRelationList() {
		return getChildList(HasRelation.class);
	}

	/**
	 * The relation the concept has under this local name, or null.
	 */
	public HasRelation getHasRelation(String localName) {
		for (HasRelation hasRelation : getHasRelationList()) {
			if (hasRelation.getLocalName() != null && hasRelation.getLocalName().equals(localName)) {
				return hasRelation;
			}
		}
		return null;
	}
}
