package com.callavel.design.model.element;

import com.callavel.design.model.MDocument;
import com.callavel.design.model.Model;
import com.callavel.design.model.kql.KQL;

import java.util.List;

/**
 * An action of a model, with its private settings (a query action keeps its query in the private
 * named "ksql").
 */
public class Action extends BaseMElement {
	private Model model;
	private KQL kql;

	public List<Private> getPrivateList() {
		return getChildList(Private.class);
	}

	/**
	 * The name of the module (model) whose file declares the action.
	 */
	public String getOwnerModelName() {
		BaseMElement element = this;
		while (element.getParentMElement() != null) {
			element = element.getParentMElement();
		}
		return (element instanceof MDocument) ? ((MDocument) element).getModelName() : null;
	}

	public void setModel(Model model) {
		this.model = model;
	}

	/**
	 * The action's query ("ksql" private, or "kql"), parsed once, with the data types of its
	 * relations taken from the model the action was linked to.
	 */
	public KQL getKql() {
		if (kql == null) {
			String text = "";
			for (Private p : getPrivateList()) {
				if ("ksql".equals(p.getName())) {
					text = p.getValue();
					break;
				} else if ("kql".equals(p.getName())) {
					text = p.getValue();
				}
			}
			kql = KQL.parse(text, model);
		}
		return kql;
	}
}
