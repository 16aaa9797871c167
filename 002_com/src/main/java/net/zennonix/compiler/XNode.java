package net.zennonix.compiler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Locator;

/**
 * A node of the compiled tree: the document, an element, an attribute or a text. An attribute's
 * parent is its element. Prefix mappings are kept on the node that was current when the parser
 * reported them.
 */
public class XNode {
	public enum Type {
		document, element, attribute, text
	}

	private static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";

	/**
	 * Counter behind generated ids; clear_count starts it again for each compile.
	 */
	private static int count = 0;

	private final Type type;
	private String nodeName;
	private String namespaceURI;
	private String nodeValue;
	protected XNode parentNode;
	private final List<XNode> childNodes = new ArrayList<XNode>();
	private Map<String, String> prefixes;
	private XDocument ownerDocument;
	private int lineNumber = -1;
	private int columnNumber = -1;

	/**
	 * The owner document and the source position are taken from this thread's Context, which the
	 * document sets up before any node is built.
	 */
	public XNode(Type type) {
		this.type = type;
		Context context = Context.getInstance();
		if (context != null) {
			this.ownerDocument = context.getDocument();
			Locator locator = context.getLocator();
			if (locator != null) {
				this.lineNumber = locator.getLineNumber();
				this.columnNumber = locator.getColumnNumber();
			}
		}
	}

	public static synchronized void clear_count() {
		count = 0;
	}

	protected static synchronized int next_count() {
		return ++count;
	}

	public Type getNodeType() {
		return type;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNamespaceURI() {
		return namespaceURI;
	}

	public void setNamespaceURI(String namespaceURI) {
		this.namespaceURI = namespaceURI;
	}

	public String getNodeValue() {
		return nodeValue;
	}

	public void setNodeValue(String nodeValue) {
		this.nodeValue = nodeValue;
	}

	public XNode getParentNode() {
		return parentNode;
	}

	/**
	 * The live list: changes to it change the tree.
	 */
	public List<XNode> getChildNodes() {
		return childNodes;
	}

	/**
	 * Sets the parent and adds the node at the end. The node is not taken out of the child list of
	 * a former parent; callers that move nodes clear that list themselves.
	 */
	public XNode appendChild(XNode child) {
		child.parentNode = this;
		childNodes.add(child);
		return child;
	}

	public XDocument getOwnerDocument() {
		if (this instanceof XDocument)
			return (XDocument) this;
		return ownerDocument;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public int getColumnNumber() {
		return columnNumber;
	}

	public void registerPrefix(String prefix, String uri) {
		if (prefixes == null)
			prefixes = new LinkedHashMap<String, String>();
		prefixes.put(prefix == null ? "" : prefix, uri);
	}

	/**
	 * Looks at this node's own mappings only; "" when none of them binds the namespace.
	 */
	public String lookupPrefix(String namespace) {
		if (prefixes != null) {
			for (Map.Entry<String, String> e : prefixes.entrySet()) {
				if (e.getValue().equals(namespace))
					return e.getKey();
			}
		}
		return "";
	}

	/**
	 * Walks up from this node; "" is the default namespace. Null when the prefix is not bound.
	 */
	public String lookupNamespaceURI(String prefix) {
		String p = prefix == null ? "" : prefix;
		for (XNode n = this; n != null; n = n.parentNode) {
			if (n.prefixes != null && n.prefixes.containsKey(p))
				return n.prefixes.get(p);
		}
		return null;
	}

	/**
	 * Nearest prefix bound to the namespace on this node or above, or null; an empty (default)
	 * prefix is skipped when a real one is needed.
	 */
	private String findPrefix(String namespace, boolean needPrefix) {
		for (XNode n = this; n != null; n = n.parentNode) {
			if (n.prefixes != null) {
				for (Map.Entry<String, String> e : n.prefixes.entrySet()) {
					if (e.getValue().equals(namespace) && !(needPrefix && "".equals(e.getKey())))
						return e.getKey();
				}
			}
		}
		return null;
	}

	/**
	 * Nothing to check by default; elements and typed attributes override it.
	 */
	public void process() {
	}

	/**
	 * An attribute gives its value as a quoted script string ('it\'s'), or null without a value;
	 * other nodes give no script.
	 */
	public String toScript() {
		if (type == Type.attribute)
			return toScriptString(nodeValue);
		return null;
	}

	/**
	 * The value as a single-quoted script string, each \ written as \\ and each ' as \'; e.g. it's
	 * becomes 'it\'s'. A null value gives the bare text null.
	 */
	public static String toScriptString(String value) {
		return (value == null) ? "null" : "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}

	/**
	 * Copies this node into the DOM document: the document node exports its children, an element
	 * becomes the document element or is appended to it.
	 */
	public void export(Document dom) {
		export(dom, dom);
	}

	protected void export(Document dom, Node parent) {
		switch (type) {
		case document:
			for (XNode child : childNodes)
				child.export(dom, parent);
			break;
		case text:
			parent.appendChild(dom.createTextNode(nodeValue == null ? "" : nodeValue));
			break;
		case attribute:
			if (nodeValue != null && parent instanceof Element) {
				if (namespaceURI == null || "".equals(namespaceURI)) {
					((Element) parent).setAttributeNS(null, nodeName, nodeValue);
				} else {
					((Element) parent).setAttributeNS(namespaceURI, qName(namespaceURI, nodeName, true), nodeValue);
				}
			}
			break;
		case element:
			Element e;
			if (namespaceURI == null || "".equals(namespaceURI))
				e = dom.createElementNS(null, nodeName);
			else
				e = dom.createElementNS(namespaceURI, qName(namespaceURI, nodeName, false));
			// the mappings of the document go on its root element
			if (parent == dom && parentNode != null)
				exportPrefixes(e, parentNode.prefixes);
			exportPrefixes(e, prefixes);
			parent.appendChild(e);
			for (XNode a : ((XElement) this).getAttributes())
				a.export(dom, e);
			for (XNode child : childNodes)
				child.export(dom, e);
			break;
		}
	}

	private static void exportPrefixes(Element e, Map<String, String> map) {
		if (map != null) {
			for (Map.Entry<String, String> p : map.entrySet()) {
				if ("".equals(p.getKey()))
					e.setAttributeNS(XMLNS_NS, "xmlns", p.getValue());
				else
					e.setAttributeNS(XMLNS_NS, "xmlns:" + p.getKey(), p.getValue());
			}
		}
	}

	/**
	 * An attribute needs a real prefix; an element may be in the default namespace. A namespace
	 * without a bound prefix gets one made from it.
	 */
	private String qName(String namespace, String localName, boolean attribute) {
		String prefix = findPrefix(namespace, attribute);
		if (prefix == null)
			prefix = "ns" + Math.abs(namespace.hashCode() % 1000);
		return "".equals(prefix) ? localName : prefix + ":" + localName;
	}
}
