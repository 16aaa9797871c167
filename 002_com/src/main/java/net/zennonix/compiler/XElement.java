package net.zennonix.compiler;

import java.util.ArrayList;
import java.util.List;

/**
 * An element of the compiled tree with its attributes. Setting an id attribute registers the
 * element under that id in the owner document.
 */
public class XElement extends XNode {
	private final List<XNode> attributes = new ArrayList<XNode>();
	private String generatedId;
	private String parentControlId;

	public XElement(String namespaceURI, String localName) {
		super(Type.element);
		setNamespaceURI(namespaceURI);
		setNodeName(localName);
	}

	public List<XNode> getAttributes() {
		return attributes;
	}

	/**
	 * The attribute of that name outside any namespace, or null.
	 */
	public XNode getAttribute(String name) {
		return getAttributeNS(null, name);
	}

	/**
	 * A null or empty namespace matches attributes that have none.
	 */
	public XNode getAttributeNS(String namespace, String name) {
		boolean noNS = namespace == null || "".equals(namespace);
		for (XNode a : attributes) {
			String ns = a.getNamespaceURI();
			boolean aNoNS = ns == null || "".equals(ns);
			if (name.equals(a.getNodeName()) && (noNS ? aNoNS : namespace.equals(ns)))
				return a;
		}
		return null;
	}

	/**
	 * Adds the attribute node, replacing one of the same name and namespace.
	 */
	public void addAttribute(XNode attribute) {
		XNode old = getAttributeNS(attribute.getNamespaceURI(), attribute.getNodeName());
		if (old != null)
			removeAttribute(old);
		attribute.parentNode = this;
		attributes.add(attribute);
		if (isIdAttribute(attribute) && attribute.getNodeValue() != null)
			registerId(attribute.getNodeValue());
	}

	private void removeAttribute(XNode attribute) {
		attributes.remove(attribute);
		if (isIdAttribute(attribute) && attribute.getNodeValue() != null)
			unregisterId(attribute.getNodeValue());
	}

	private static boolean isIdAttribute(XNode attribute) {
		String ns = attribute.getNamespaceURI();
		return "id".equals(attribute.getNodeName()) && (ns == null || "".equals(ns));
	}

	/**
	 * A null value removes the attribute. A new attribute is built by the owner document, so the
	 * library of the namespace (the element's own namespace when ns is null) types it.
	 */
	public void setAttributeNS(String ns, String name, String value) {
		XDocument doc = getOwnerDocument();
		XNode old = null;
		for (XNode a : attributes) {
			String aNs = a.getNamespaceURI();
			boolean match = ns == null ? (aNs == null || "".equals(aNs))
					: (XDocument.isCommon(name) || ns.equals(aNs) || aNs == null);
			if (name.equals(a.getNodeName()) && match) {
				old = a;
				break;
			}
		}
		if (value == null) {
			if (old != null)
				removeAttribute(old);
			return;
		}
		if (old != null) {
			if (isIdAttribute(old) && old.getNodeValue() != null)
				unregisterId(old.getNodeValue());
			old.setNodeValue(value);
			if (isIdAttribute(old))
				registerId(value);
			return;
		}
		XNode a;
		if (doc != null) {
			a = doc.createAttributeNS(ns != null ? ns : getNamespaceURI(), name, ns != null);
		} else {
			a = new XNode(Type.attribute);
			a.setNodeName(name);
			a.setNamespaceURI(ns);
		}
		a.setNodeValue(value);
		a.parentNode = this;
		attributes.add(a);
		if (isIdAttribute(a))
			registerId(value);
	}

	private void registerId(String id) {
		XDocument doc = getOwnerDocument();
		if (doc != null)
			doc.registerElementId(id, this);
	}

	private void unregisterId(String id) {
		XDocument doc = getOwnerDocument();
		if (doc != null && doc.getElementById(id) == this)
			doc.unregisterElementId(id);
	}

	/**
	 * The id attribute, or else an id made once for this element (not written as an attribute).
	 */
	public String getId() {
		XNode id = getAttribute("id");
		if (id != null && id.getNodeValue() != null)
			return id.getNodeValue();
		return getGeneratedId();
	}

	private String getGeneratedId() {
		if (generatedId == null)
			generatedId = "xf_" + getNodeName() + "_" + next_count();
		return generatedId;
	}

	/**
	 * Writes the element's own id as an attribute when it has none; a subclass's getId may report
	 * another element's id (a partial model reports its target's).
	 */
	public void setIdIfNeeded() {
		if (getAttribute("id") == null)
			setAttributeNS(null, "id", getGeneratedId());
	}

	public String getParentControlId() {
		return parentControlId;
	}

	public void setParentControlId(String parentControlId) {
		this.parentControlId = parentControlId;
	}

	/**
	 * Element children with that local name.
	 */
	public List<XElement> getChildsByTagName(String name) {
		List<XElement> result = new ArrayList<XElement>();
		for (XNode n : getChildNodes()) {
			if (n instanceof XElement && name.equals(n.getNodeName()))
				result.add((XElement) n);
		}
		return result;
	}

	/**
	 * Gives an id to elements whose annotation requires one, adds the registered defaults of the
	 * annotation's attributes that are absent, then processes the attributes.
	 */
	public void process() {
		ElementAnnotation ea = getClass().getAnnotation(ElementAnnotation.class);
		if (ea != null && ea.requiredId())
			setIdIfNeeded();
		for (String name : ea == null ? new String[0] : ea.attributes().split("[^\\w:-]+")) {
			Creator c = getOwnerDocument().getCreatorAttr(getNamespaceURI(), name);
			if (getAttribute(name) == null && c != null && c.isDefaultValue())
				addAttribute(c.createDefault(name));
		}
		for (XNode a : new ArrayList<XNode>(attributes))
			a.process();
	}
}
