// Stand-in for the design studio's class com.callavel.studio.ui.editors.xui.XuiElement (the host program cannot be had).
package com.callavel.studio.ui.editors.xui;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the design studio's XuiElement: one element of the window being edited, a thin
 * view over its org.w3c.dom element.
 */
public class XuiElement {
	private XuiDataModel xuiDataModel;
	private Element originElement;

	public XuiElement(XuiDataModel xuiDataModel, Element originElement) {
		this.xuiDataModel = xuiDataModel;
		this.originElement = originElement;
	}

	public Element getOriginElement() {
		return originElement;
	}

	public XuiDataModel getXuiDataModel() {
		return xuiDataModel;
	}

	public XuiDataModel getDataModel() {
		return xuiDataModel;
	}

	/**
	 * The attribute's value, or null when the element has no such attribute.
	 */
	public String getProperyValue(String name) {
		return originElement.hasAttribute(name) ? originElement.getAttribute(name) : null;
	}

	public void setPropertyValue(String name, String value) {
		xuiDataModel.setPropertyValue(this, name, value);
	}

	/**
	 * Replaces the element's text.
	 */
	public void setText(String text) {
		W3cDocumentHelper.setElementText(originElement, text);
	}

	public PropertyItem getPropertyItem(String name) {
		return new PropertyItem(this, name);
	}

	/**
	 * The first child element with this tag name (the prefix is ignored), or null.
	 */
	public XuiElement getChildByTagName(String tagName) {
		List<XuiElement> children = getChildListByTagName(tagName);
		return children.isEmpty() ? null : children.get(0);
	}

	public List<XuiElement> getChildListByTagName(String tagName) {
		List<XuiElement> result = new ArrayList<XuiElement>();
		NodeList children = originElement.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element && tagName.equals(localName((Element) child))) {
				result.add(new XuiElement(xuiDataModel, (Element) child));
			}
		}
		return result;
	}

	public void removeChildren(String tagName) {
		for (XuiElement child : getChildListByTagName(tagName)) {
			originElement.removeChild(child.getOriginElement());
		}
	}

	public void removeAllChildren() {
		while (originElement.getFirstChild() != null) {
			originElement.removeChild(originElement.getFirstChild());
		}
	}

	static String localName(Element element) {
		String name = element.getLocalName() != null ? element.getLocalName() : element.getTagName();
		int colon = name.indexOf(':');
		return colon == -1 ? name : name.substring(colon + 1);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof XuiElement && ((XuiElement) obj).originElement == originElement;
	}

	@Override
	public int hashCode() {
		return originElement.hashCode();
	}
}
