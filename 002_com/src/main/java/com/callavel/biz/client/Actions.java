package com.callavel.biz.client;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Actions sent together in one request. The reply holds one data entry per action, in the order
 * they were added.
 */
public class Actions {
	private List<Action> actions = new ArrayList<Action>();

	public void addAction(Action action) {
		actions.add(action);
	}

	public List<Action> getActions() {
		return actions;
	}

	String asXML() {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("actions");
		for (Action action : actions) {
			root.add(action.toElement());
		}
		return doc.asXML();
	}
}
