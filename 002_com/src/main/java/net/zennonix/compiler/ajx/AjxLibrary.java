package net.zennonix.compiler.ajx;

import net.zennonix.compiler.Library;
import net.zennonix.compiler.StringAttributeCreator;

/**
 * Elements and attributes of the ajx namespace: the tree and the tab set.
 */
public class AjxLibrary extends Library {
	public static final String NAMESPACE = "http://www.zennonix.net/2006/ajx";

	public AjxLibrary() {
		super(NAMESPACE);
		registerElement("tree", Tree.CREATOR);
		registerElement("tabs", Tabs.CREATOR);
		registerElement("tab", Tab.CREATOR);
		// Read by Input with getAttributeNS, so the attribute keeps this namespace.
		registerAttribute("aid-dialog", new StringAttributeCreator(NAMESPACE, null));
	}
}
