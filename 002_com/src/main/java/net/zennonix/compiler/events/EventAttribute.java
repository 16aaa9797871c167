/*
 * Models the event attribute of the xml-events namespace; processing a non-blank value calls
 * setIdIfNeeded on the element two levels up.
 */
package net.zennonix.compiler.events;

import net.zennonix.compiler.XElement;
import net.zennonix.compiler.XNode;

public class EventAttribute extends XNode {

	public EventAttribute(String name) {
		super(Type.attribute);
		setNamespaceURI(Event.NAMESPACE);
		setNodeName("event");
	}

	@Override
	public void process() {
		String value = getNodeValue();
		if (value != null && value.trim().length() > 0) {
			XElement element = (XElement) getParentNode().getParentNode();
			element.setIdIfNeeded();
		}
	}
}
