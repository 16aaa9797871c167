/*
 * Runs an XUpdate modifications document over a source document. transform parses and clones the
 * source, then passes each child element of the modifications root to apply in document order, so
 * each operation sees what earlier ones changed. apply finds targets through select and xpath,
 * builds fresh content with content for every target, and takes names from qName. The changed copy
 * is written to the Result by a default JAXP transformer using the output properties set here.
 */
package org.vallador.oxf.transformer.xupdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.XPath;
import org.dom4j.io.DocumentSource;

/**
 * Applies an xu:modifications document to a copy of the source: insert-before, insert-after,
 * append, update, remove and rename, whose content is built from literal nodes and xu:element,
 * xu:attribute, xu:text, xu:comment, xu:processing-instruction and xu:value-of. The select
 * expressions are XPath 1.0 with the prefixes declared around the operation.
 */
public class XUpdateTransformer extends Transformer {
	public static final String XUPDATE_NAMESPACE = "http://www.xmldb.org/xupdate";

	private final Document modifications;
	private final Map<String, Object> parameters = new HashMap<String, Object>();
	/**
	 * Copied into the serializer at the end of transform. setOutputProperties replaces them
	 * wholesale, and a null argument just clears them.
	 */
	private final Properties outputProperties = new Properties();
	private URIResolver uriResolver;
	private ErrorListener errorListener;

	public XUpdateTransformer(Document modifications) {
		this.modifications = modifications;
	}

	public void transform(Source source, Result result) throws TransformerException {
		// The clone keeps a DocumentSource's own document unchanged, since readDocument hands that
		// document back without copying it.
		Document doc = (Document) TransformerFactoryImpl.readDocument(source).clone();
		Element root = modifications.getRootElement();
		// A missing root, or a root outside the XUpdate namespace, stops before any change; the
		// root's local name is not checked.
		if (root == null || !XUPDATE_NAMESPACE.equals(root.getNamespaceURI()))
			throw new TransformerException("xu:modifications expected");
		for (Iterator i = root.elementIterator(); i.hasNext();)
			apply((Element) i.next(), doc);
		Transformer serializer = TransformerFactory.newDefaultInstance().newTransformer();
		serializer.setOutputProperties(outputProperties);
		serializer.transform(new DocumentSource(doc), result);
	}

	/**
	 * The local name picks the operation, which is applied to each node the select finds; entries
	 * that are not nodes are skipped. An unknown name is reported only when the select finds at
	 * least one node.
	 */
	private void apply(Element op, Document doc) throws TransformerException {
		if (!XUPDATE_NAMESPACE.equals(op.getNamespaceURI()))
			throw new TransformerException("Not an XUpdate operation: " + op.getQualifiedName());
		String name = op.getName();
		List targets = select(op, doc, op.attributeValue("select"));
		for (Iterator i = targets.iterator(); i.hasNext();) {
			Object target = i.next();
			if (!(target instanceof Node))
				continue;
			Node node = (Node) target;
			if ("insert-before".equals(name) || "insert-after".equals(name)) {
				Element parent = node.getParent();
				if (parent == null)
					throw new TransformerException(name + ": the selected node has no parent element");
				// Example: a target at position 2 of its parent's content gives index 2 for
				// insert-before and 3 for insert-after. Each placed node moves the index on, so
				// three new nodes land at 3, 4 and 5 in their written order. Attributes take no
				// position and go onto the parent instead.
				int index = parent.content().indexOf(node) + ("insert-after".equals(name) ? 1 : 0);
				// The content is rebuilt for each target because a node can have only one parent,
				// and xu:value-of then reads the document as changed so far.
				for (Node n : content(op, doc)) {
					if (n instanceof Attribute)
						parent.add((Attribute) n);
					else
						parent.content().add(index++, n);
				}
			} else if ("append".equals(name)) {
				if (!(node instanceof Element))
					throw new TransformerException("append: the selected node is not an element");
				Element parent = (Element) node;
				String child = op.attributeValue("child");
				int index = parent.content().size();
				// child is a one-based position clamped into the content. child 1 gives index 0,
				// child 0 also gives 0, and child 9 with 4 content nodes gives 4, the end. A value
				// that is not all digits leaves the index at the end.
				if (child != null && child.trim().matches("\\d+"))
					index = Math.min(Math.max(Integer.parseInt(child.trim()) - 1, 0), index);
				for (Node n : content(op, doc)) {
					if (n instanceof Attribute) {
						// An attribute of the same name is removed first, so append replaces its
						// value instead of keeping both.
						Attribute old = parent.attribute(((Attribute) n).getQName());
						if (old != null)
							parent.remove(old);
						parent.add((Attribute) n);
					} else
						parent.content().add(index++, n);
				}
			} else if ("update".equals(name)) {
				if (node instanceof Element) {
					Element e = (Element) node;
					e.clearContent();
					for (Node n : content(op, doc)) {
						if (!(n instanceof Attribute))
							e.add(n);
					}
				} else {
					// For an attribute, text or other non-element node, the new value is the text
					// directly inside the operation element, not built content, so xu instructions
					// inside it have no effect here.
					node.setText(op.getText());
				}
			} else if ("remove".equals(name)) {
				node.detach();
			} else if ("rename".equals(name)) {
				QName qname = qName(op, op.getTextTrim(), null);
				if (node instanceof Element) {
					((Element) node).setQName(qname);
				} else if (node instanceof Attribute) {
					// An attribute is renamed by removing it and adding one with the new name and
					// the old value, which moves it to the end of the parent's attributes. Nodes
					// other than elements and attributes keep their name.
					Element parent = node.getParent();
					String value = node.getText();
					parent.remove((Attribute) node);
					parent.addAttribute(qname, value);
				}
			} else {
				throw new TransformerException("Unknown XUpdate operation: " + name);
			}
		}
	}

	/**
	 * A missing select stops the whole transform. The expression is evaluated with the working
	 * document as its context.
	 */
	private List select(Element op, Object context, String expression) throws TransformerException {
		if (expression == null)
			throw new TransformerException(op.getName() + ": select is required");
		return xpath(op, expression).selectNodes(context);
	}

	private XPath xpath(Element op, String expression) {
		XPath xpath = DocumentHelper.createXPath(expression);
		Map<String, String> prefixes = new HashMap<String, String>();
		// Walks from the operation up to the modifications root, and the first declaration met
		// wins, so a prefix declared on the operation hides the same prefix further out. The
		// default namespace is left out, so unprefixed names in the expression match only elements
		// in no namespace, as XPath 1.0 reads them.
		for (Element e = op; e != null; e = e.getParent()) {
			for (Iterator i = e.declaredNamespaces().iterator(); i.hasNext();) {
				Namespace ns = (Namespace) i.next();
				if (ns.getPrefix().length() > 0 && !prefixes.containsKey(ns.getPrefix()))
					prefixes.put(ns.getPrefix(), ns.getURI());
			}
		}
		xpath.setNamespaceURIs(prefixes);
		return xpath;
	}

	/**
	 * The nodes that the operation's children build; whitespace-only text is skipped.
	 */
	private List<Node> content(Element op, Document doc) throws TransformerException {
		List<Node> result = new ArrayList<Node>();
		DocumentFactory factory = DocumentFactory.getInstance();
		for (Iterator i = op.nodeIterator(); i.hasNext();) {
			Node n = (Node) i.next();
			if (n instanceof Element) {
				Element e = (Element) n;
				if (!XUPDATE_NAMESPACE.equals(e.getNamespaceURI())) {
					result.add((Node) e.clone());
				} else if ("element".equals(e.getName())) {
					Element created = factory.createElement(qName(e, e.attributeValue("name"), e.attributeValue("namespace")));
					for (Node c : content(e, doc)) {
						if (c instanceof Attribute)
							created.add((Attribute) c);
						else
							created.add(c);
					}
					result.add(created);
				} else if ("attribute".equals(e.getName())) {
					result.add(factory.createAttribute(null, qName(e, e.attributeValue("name"), e.attributeValue("namespace")), e.getText()));
				} else if ("text".equals(e.getName())) {
					result.add(factory.createText(e.getText()));
				} else if ("comment".equals(e.getName())) {
					result.add(factory.createComment(e.getText()));
				} else if ("processing-instruction".equals(e.getName())) {
					result.add(factory.createProcessingInstruction(e.attributeValue("name"), e.getText()));
				} else if ("value-of".equals(e.getName())) {
					// Evaluated against the working document at the moment of building. Selected
					// nodes are cloned, and other values become text: a Double 3.0 from count
					// becomes the text 3.0.
					Object value = xpath(e, e.attributeValue("select")).evaluate(doc);
					if (value instanceof List) {
						for (Iterator j = ((List) value).iterator(); j.hasNext();) {
							Object v = j.next();
							result.add(v instanceof Node ? (Node) ((Node) v).clone() : factory.createText(String.valueOf(v)));
						}
					} else if (value instanceof Node) {
						result.add((Node) ((Node) value).clone());
					} else if (value != null) {
						result.add(factory.createText(String.valueOf(value)));
					}
				} else {
					throw new TransformerException("Unknown XUpdate instruction: " + e.getName());
				}
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				// Text and CDATA count only if they hold more than whitespace, and then keep their
				// surrounding whitespace; CDATA becomes plain text. Literal processing
				// instructions and other node kinds are dropped.
				if (n.getText().trim().length() > 0)
					result.add(factory.createText(n.getText()));
			} else if (n.getNodeType() == Node.COMMENT_NODE) {
				result.add((Node) n.clone());
			}
		}
		return result;
	}

	/**
	 * A prefixed name takes the namespace that the prefix has at the instruction, unless a
	 * namespace is given.
	 */
	private QName qName(Element at, String name, String namespace) throws TransformerException {
		if (name == null || name.length() == 0)
			throw new TransformerException(at.getName() + ": name is required");
		// Example: x:item, with x bound to urn:a at the instruction, gives local name item in
		// urn:a with prefix x. A prefix bound nowhere yields a plain name with no namespace. An
		// unprefixed name does not take the default namespace when that namespace is XUpdate's.
		int colon = name.indexOf(':');
		String prefix = colon == -1 ? "" : name.substring(0, colon);
		String local = colon == -1 ? name : name.substring(colon + 1);
		if (namespace == null) {
			Namespace ns = at.getNamespaceForPrefix(prefix);
			namespace = (ns == null || (prefix.length() == 0 && XUPDATE_NAMESPACE.equals(ns.getURI()))) ? "" : ns.getURI();
		}
		return namespace.length() == 0 ? new QName(local) : new QName(local, Namespace.get(prefix, namespace));
	}

	public void setParameter(String name, Object value) {
		parameters.put(name, value);
	}

	public Object getParameter(String name) {
		return parameters.get(name);
	}

	public void clearParameters() {
		parameters.clear();
	}

	public void setURIResolver(URIResolver resolver) {
		this.uriResolver = resolver;
	}

	public URIResolver getURIResolver() {
		return uriResolver;
	}

	public void setOutputProperties(Properties oformat) {
		outputProperties.clear();
		if (oformat != null)
			outputProperties.putAll(oformat);
	}

	public Properties getOutputProperties() {
		return (Properties) outputProperties.clone();
	}

	public void setOutputProperty(String name, String value) {
		outputProperties.setProperty(name, value);
	}

	public String getOutputProperty(String name) {
		return outputProperties.getProperty(name);
	}

	public void setErrorListener(ErrorListener listener) {
		this.errorListener = listener;
	}

	public ErrorListener getErrorListener() {
		return errorListener;
	}
}
