// Stand-in for the design studio's class com.callavel.studio.ui.editors.xui.PropertyItem (the host program cannot be had).
package com.callavel.studio.ui.editors.xui;

/**
 * Stand-in for the design studio's property item: one attribute of a window element, as a
 * property dialog edits it.
 */
public class PropertyItem {
	private XuiElement element;
	private String name;

	public PropertyItem(XuiElement element, String name) {
		this.element = element;
		this.name = name;
	}

	public XuiElement getElement() {
		return element;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		String value = element.getProperyValue(name);
		return value == null ? "" : value;
	}
}
