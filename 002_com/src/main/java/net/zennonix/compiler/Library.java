/*
 * Maps names in one namespace to the Creators for its elements and attributes; registering a name
 * again replaces the earlier creator. An unknown element still yields a plain XElement but records
 * "Not found" in the thread's Context, which must exist. An unknown attribute silently becomes a
 * generic attribute node. getCreator looks only at attribute registrations.
 */
package net.zennonix.compiler;

import java.util.HashMap;
import java.util.Map;

public abstract class Library {

	private final Map<String, Creator> mapElements = new HashMap<String, Creator>();
	private final Map<String, Creator> mapAttributes = new HashMap<String, Creator>();
	private final String namespace;

	public Library(String namespace) {
		this.namespace = namespace;
	}


	public String getNamespace() {
		return this.namespace;
	}

	public void registerElement(String name, Creator creator) {
		this.mapElements.put(name, creator);
	}

	public void registerAttribute(String name, Creator creator) {
		this.mapAttributes.put(name, creator);
	}

	
	public XElement createElement(String name) {
		Creator c = mapElements.get(name);
		XElement e = null;
		if (c != null) {
			// An element creator must return an XElement, because the result is cast.
			e = ((XElement)c.create(name));
		} else {
			e = new XElement(namespace, name);
			Context.getInstance().addError(e, "Not found");
		}
		return e;
	}

	public XNode createAttribute(String name) {
		Creator c = mapAttributes.get(name);
		XNode a = null;
		if (c != null) {
			a = c.create(name);
		} else {
			a = new XNode(XNode.Type.attribute);
			a.setNodeName(name);
		}
		return a;
	}
	
	public Creator getCreator(String name){
		return this.mapAttributes.get(name);
	}

}
