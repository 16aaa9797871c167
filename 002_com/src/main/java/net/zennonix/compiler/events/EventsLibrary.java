/*
 * Registers attribute creators for the XML Events namespace. The event attribute gets its own
 * EventAttribute node type, while the others use string attribute creators, three of which are
 * given a list of values.
 */
package net.zennonix.compiler.events;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.Library;
import net.zennonix.compiler.StringAttributeCreator;
import net.zennonix.compiler.XNode;

/**
 * Attributes of the XML Events namespace (ev:event and its companions).
 */
public class EventsLibrary extends Library {

	public EventsLibrary() {
		super(Event.NAMESPACE);
		registerAttribute("event", new Creator(Event.NAMESPACE) {
			public XNode create(String name) {
				return new EventAttribute(name);
			}
		});
		// One creator instance is shared by observer, target and handler, none of which is given a
		// value list.
		Creator string = new StringAttributeCreator(Event.NAMESPACE, null);
		registerAttribute("observer", string);
		registerAttribute("target", string);
		registerAttribute("handler", string);
		registerAttribute("phase", new StringAttributeCreator(Event.NAMESPACE, "capture, default"));
		registerAttribute("propagate", new StringAttributeCreator(Event.NAMESPACE, "stop, continue"));
		registerAttribute("defaultAction", new StringAttributeCreator(Event.NAMESPACE, "cancel, perform"));
	}
}
