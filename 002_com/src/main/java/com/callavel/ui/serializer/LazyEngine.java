/*
 * Collects every lazy element of body in document order and builds a function from each one's
 * current content before emptying it. An outer part is handled before the parts it holds, so its
 * function still writes an inner part's tag and id, while the inner part's own function writes
 * that part's content.
 */
package com.callavel.ui.serializer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.Text;

/**
 * The classic page's counterpart of the compiler's lazy pass: each element marked
 * xforms:lazy="true" keeps only its scripts, and its content is written by a load_&lt;id&gt;_html
 * function, gathered in head's script "lazy_script". A lazy part inside another is left for its
 * own function. A page without lazy parts is left as it is.
 */
public class LazyEngine {
	private static final String XFORMS = "http://www.callavel.com/xforms";
	private static final String VAR = "_lazy_html";

	public static void execute(Document document) {
		Element root = document.getRootElement();
		Element head = root == null ? null : root.element("head");
		Element body = root == null ? null : root.element("body");
		if (head == null || body == null)
			return;
		List<Element> parts = new ArrayList<Element>();
		findLazyParts(body, parts);
		if (parts.isEmpty())
			return;
		StringBuilder buf = new StringBuilder();
		for (Element part : parts) {
			List<Node> scripts = new ArrayList<Node>();
			buf.append("function load_").append(part.attributeValue("id")).append("_html(){");
			buf.append("var ").append(VAR).append(" = [];");
			writeContent(buf, part, scripts, parts);
			buf.append("callavel('").append(part.attributeValue("id")).append("').innerHTML = ").append(VAR).append(".join('');");
			buf.append("}");
			// Cleared only after writeContent has read the content; the cloned scripts are put
			// back so they stay in the page.
			part.content().clear();
			for (Node script : scripts)
				part.add(script);
		}
		Element script = head.addElement(new QName("script", head.getNamespace()));
		script.addAttribute("id", "lazy_script");
		script.addAttribute("type", "text/javascript");
		script.setText(buf.toString());
	}

	private static void findLazyParts(Element element, List<Element> parts) {
		for (Iterator<?> it = element.elementIterator(); it.hasNext();) {
			Element e = (Element) it.next();
			// Only the exact value "true" counts; the search goes on into lazy elements, so nested
			// ones are listed after their outer part.
			if ("true".equals(e.attributeValue(new QName("lazy", org.dom4j.Namespace.get(XFORMS)))))
				parts.add(e);
			findLazyParts(e, parts);
		}
	}

	private static void writeContent(StringBuilder buf, Element element, List<Node> scripts, List<Element> parts) {
		for (Iterator<?> it = element.nodeIterator(); it.hasNext();) {
			Node node = (Node) it.next();
			if (node instanceof Element) {
				Element e = (Element) node;
				if (e.getName().equals("script")) {
					// A clone, since the original still has a parent and is about to be cleared
					// away with the part's content.
					scripts.add((Node) e.clone());
					continue;
				}
				StringBuilder attrs = new StringBuilder();
				for (Iterator<?> ai = e.attributeIterator(); ai.hasNext();) {
					Attribute a = (Attribute) ai.next();
					// Attribute values are escaped for HTML, then for the single-quoted JS string:
					// value a"b becomes a&quot;b.
					attrs.append(' ').append(a.getName()).append("=\"").append(escape(a.getValue().replace("&", "&amp;").replace("\"", "&quot;"))).append('"');
				}
				buf.append(VAR).append(".push('<").append(e.getName()).append(attrs).append(">');");
				if (!parts.contains(e))
					writeContent(buf, e, scripts, parts);
				else
					writeContent(new StringBuilder(), e, scripts, parts);
				buf.append(VAR).append(".push('</").append(e.getName()).append(">');");
			} else if (node instanceof Text) {
				// Example: text it's <b> becomes it\'s &lt;b&gt;, and line breaks are removed
				// because a single-quoted JS string can't hold one. Nodes other than elements and
				// text, such as comments, are not written.
				buf.append(VAR).append(".push('").append(escape(node.getText().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).replace("\n", "")).append("');");
			}
		}
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}
}
