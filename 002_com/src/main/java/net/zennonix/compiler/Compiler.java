/*
 * Turns an XML source into serialized markup. Each compile loads and processes an XDocument and
 * stops with the collected messages if the thread's Context holds any. It then exports to a DOM,
 * runs the bundled stylesheet with a resourcesdir parameter, and, after loadStyle, runs a second
 * stylesheet with base and the params map. Blank text is then stripped, and serialize writes
 * escaped output, adding taglib directives in JSP mode. The setters must run before compiling, and
 * both compile methods are synchronized because they share the builder, the templates and the
 * indentation state.
 */
package net.zennonix.compiler;

import com.callavel.ui.xml.TransformerUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class Compiler {

	/**
	 * Classpath resource holding the first-pass stylesheet, compiled once into templates.
	 */
	private static final String XSLT_FILE = "net/zennonix/compiler/zennonix.xsl";

	private DocumentBuilder docBuilder;

	private Templates templates;
	private TransformerFactory tranformerFactory;

	private String resourcesdir;

	private String base = ""; // 相对路径

	/**
	 * Optional second-pass stylesheet; when it is null, that pass is skipped.
	 */
	private Templates style;

	/**
	 * Read only by the style pass. The map must be set once a style is loaded, since compile
	 * iterates it without a null check.
	 */
	private Map<String, String> params;

	/**
	 * When true, serialize drops the jsp:root tags and emits taglib directives for prefixed
	 * elements.
	 */
	private boolean jsp;
	
	/**
	 * Name of the array the lazy-load scripts push markup into.
	 */
	private String varName = "a";

	public Compiler() {
		this(false);
	}

	public Compiler(boolean jsp) {
		super();
		this.jsp = jsp;
		DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
		fact.setNamespaceAware(true);
		try {
			ClassLoader loader = Compiler.class.getClassLoader();
			Source xsl = new StreamSource(loader.getResourceAsStream(XSLT_FILE));
			// The Saxon factory is requested by class name through TransformerUtils; loadStyle
			// later compiles its stylesheet with this same factory.
			tranformerFactory = TransformerUtils.getFactory("net.sf.saxon.TransformerFactoryImpl");
			SAXSource s = new SAXSource(SAXSource.sourceToInputSource(xsl));
			templates = tranformerFactory.newTemplates(s);
			fact.setNamespaceAware(true);
			docBuilder = fact.newDocumentBuilder();
		} catch (TransformerConfigurationException e) {
			// Configuration failures become unchecked, so no Compiler exists without templates and
			// a builder.
			throw new RuntimeException(e);
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * Recompiles the bundled stylesheet; any failure is swallowed and the previous templates stay
	 * in use.
	 */
	private void reload_xsltfile() {
		try {
			ClassLoader loader = Compiler.class.getClassLoader();
			Source xsl = new StreamSource(loader.getResourceAsStream(XSLT_FILE));
			tranformerFactory = TransformerUtils.getFactory("net.sf.saxon.TransformerFactoryImpl");
			SAXSource s = new SAXSource(SAXSource.sourceToInputSource(xsl));
			templates = tranformerFactory.newTemplates(s);
		} catch (Exception e) {
			
		}
	}

	public String getResourcesdir() {
		return resourcesdir;
	}

	public void setResourcesdir(String resourcesdir) {
		this.resourcesdir = resourcesdir;
	}

	public String getBase() {
		return base;
	}

	public void setBase(String base) {
		this.base = base;
	}

	/**
	 * 导入一个风格
	 * 
	 * @param s
	 * @throws TransformerConfigurationException
	 */
	public void loadStyle(InputStream s) throws TransformerConfigurationException {
		Source source = new StreamSource(s);
		// Replaces any earlier style.
		style = tranformerFactory.newTemplates(source);
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public synchronized void compile(InputStream in, OutputStream out) throws SAXException, IOException,
			TransformerException, XDocException {
		XDocument document = new XDocument();
		Context context = Context.getInstance();
		// The Context is fetched before load but checked only after process, so errors recorded
		// while loading or processing abort before any transform.
		document.load(in);
		document.process();
		if (context.hasErrors()) {
			throw context.createException();
		}

		Document dom = docBuilder.newDocument();
		document.export(dom);

		Document result = docBuilder.newDocument();
		Source source = new DOMSource(dom);
		Result target = new DOMResult(result);

		Transformer xformer = templates.newTransformer();
		// For example, base "../" with resourcesdir "res/" passes "../res/".
		xformer.setParameter("resourcesdir", base + resourcesdir);
		
		xformer.transform(source, target);
		
		// The style pass reads the first pass's DOM, and its output replaces result.
		if (style != null) {
			Document styledResult = docBuilder.newDocument();
			Source styledSource = new DOMSource(result);
			Result styledTarget = new DOMResult(styledResult);

			xformer = style.newTransformer();
			xformer.setParameter("base", base);
			for (Map.Entry<String, String> p : params.entrySet()) {
				xformer.setParameter(p.getKey(), p.getValue());
			}

			xformer.transform(styledSource, styledTarget);
			result = styledResult;
		}
		
		removeEmpty(result);
		StringBuffer sb = new StringBuffer();
		serialize(result, sb, document);
		out.write(sb.toString().getBytes());
	}
	
	/**
	 * Runs the same pipeline as compile but returns the buffer. XNode's count state is reset
	 * first, and every exception is wrapped in RuntimeException. The thread's Context is removed
	 * in finally, so a later call on this thread sees none of these messages.
	 */
	public synchronized StringBuffer compile2(Reader in) throws SAXException, IOException, TransformerException, XDocException {
		try {
			XNode.clear_count();
			
			long cost = System.currentTimeMillis();
			XDocument document = new XDocument();
			Context context = Context.getInstance();
			
			document.load(in);
			document.process();
			if (context.hasErrors()) {
				throw context.createException();
			}
			Document dom = docBuilder.newDocument();
			document.export(dom);
			Document result = docBuilder.newDocument();
			Source source = new DOMSource(dom);
			Result target = new DOMResult(result);
			Transformer xformer = templates.newTransformer();
			xformer.setParameter("resourcesdir", base + resourcesdir);
			try {
				xformer.transform(source, target);
			} catch (Exception e) {
				// The stack trace is printed before the rethrow, and the outer catch then wraps
				// the exception.
				e.printStackTrace();
				throw e;
			}
			if (style != null) {
				Document styledResult = docBuilder.newDocument();
				Source styledSource = new DOMSource(result);
				Result styledTarget = new DOMResult(styledResult);
				xformer = style.newTransformer();
				xformer.setParameter("base", base);
				for (Map.Entry<String, String> p : params.entrySet()) {
					xformer.setParameter(p.getKey(), p.getValue());
				}
				xformer.transform(styledSource, styledTarget);
				result = styledResult;
			}
			removeEmpty(result);
			StringBuffer buf = new StringBuffer();
			serialize(result, buf, document);
			
			Document a = result.getOwnerDocument();
			
			
			return buf;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			Context.remove();
		}
	}
	
	/**
	 * Walks start and its following siblings, recursing only into nodes with an attribute map, so
	 * text and comments are skipped. It collects each node whose namespaced lazy attribute equals
	 * "true", parents before their descendants, with nested lazy nodes included.
	 */
	private List<Node> findLazyParts(Node start) {
		List<Node> l = new ArrayList<Node>();
		for (Node n = start; n != null; n = n.getNextSibling()) {
			if (n.getAttributes() != null) {
				Node lazy = n.getAttributes().getNamedItemNS("http://www.callavel.com/xforms", "lazy");
				if ((lazy != null) && (lazy.getNodeValue().equals("true"))) {
					l.add(n);
				}
				l.addAll(findLazyParts(n.getFirstChild()));
			}
		}
		return l;
	}
	
	
	/**
	 * Needs a head and a body element. For each lazy node it generates a load function, empties
	 * the node and puts back only the script elements found inside it. All the functions go into
	 * one script element appended to head. Outer lazy nodes come first and writeElements never
	 * descends into another lazy node, so each nested lazy node's content ends up in its own
	 * function.
	 */
	private void lazyProcess(Document document) {
		Node head = document.getElementsByTagName("head").item(0);
		List<Node> nodes = findLazyParts(document.getElementsByTagName("body").item(0).getFirstChild());
		StringBuffer buf = new StringBuffer();
		for (Node n : nodes) {
			
			List<Node> scripts = new ArrayList<Node>();
			generateScript4Lazy(n, buf, scripts, nodes);
			while (n.getLastChild() != null) {
				n.removeChild(n.getLastChild());
			}
			
			for (int i = 0; i < scripts.size(); i++) {
				n.appendChild(scripts.get(i));
			}
		}
		Element e = document.createElementNS("http://www.w3.org/1999/xhtml", "script");
		e.setAttributeNS(null, "type", "text/javascript");
		e.appendChild(document.createTextNode(buf.toString()));
		head.appendChild(e);
	}
	
	private void generateScript4Lazy(Node node, StringBuffer buf, List<Node> scripts, List<Node> nodes) {
		// The id attribute is required. For example, id "tab1" yields load_tab1_html, which fills
		// array a and assigns the joined text as innerHTML of the element found by that id.
		String id = node.getAttributes().getNamedItem("id").getNodeValue();
		buf.append("function load_" + id + "_html(){");
		buf.append("var "+varName+" = [];");
		writeElements(buf, node.getChildNodes(), scripts, nodes);
		buf.append("callavel('" + id + "').innerHTML = "+varName+".join('');");
		buf.append("}");
	}

	/**
	 * Script elements at any depth are collected rather than written. In text, single quotes are
	 * escaped and newlines dropped, so "it's" then a newline then "ok" becomes a.push('it\'sok');.
	 */
	private void writeElements(StringBuffer buf, NodeList nodes, List<Node> scripts, List<Node> nodes4Load) {
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeName().equals("script")) {
				scripts.add(node);
			} else {
				if (node instanceof Text) {
					buf.append(varName+".push('").append(node.getNodeValue().replace("'", "\\'").replace("\n", "")).append("');");
				} else {
					writeStartElement(buf, node);
					if (!nodes4Load.contains(node)) {
						writeElements(buf, node.getChildNodes(), scripts, nodes4Load);
					}
					writeEndElement(buf, node);
				}
			}

		}
	}

	/**
	 * Each attribute is written as its local name, so any prefix is lost, followed by ="value"
	 * with single quotes escaped. An element with no attributes gives just <name>.
	 */
	private void writeStartElement(StringBuffer buf, Node node) {
		StringBuffer val = new StringBuffer();
		if (node.getAttributes() != null) {
			NamedNodeMap a = node.getAttributes();
			for (int i = 0; i < a.getLength(); i++) {
				Node attr = a.item(i);
				val.append(attr.getLocalName()).append("=\"");
				val.append(attr.getNodeValue().replace("'", "\\'")).append("\" ");
			}
		}
		if ((val.toString() == null) || (val.toString().trim().equals("")))
			buf.append(varName+".push('").append("<" + node.getNodeName() + ">');");
		else
			buf.append(varName+".push('").append("<" + node.getNodeName() + " " + val.toString() + ">');");
	}

	private void writeEndElement(StringBuffer buf, Node node) {
		buf.append(varName+".push('").append("</" + node.getNodeName() + ">');");
	}

	/**
	 * Writes recursively. Start and end tags each end with CRLF, attributes come from recursing on
	 * the attribute nodes, and text passes through encoding.
	 */
	private void serialize(Node n, StringBuffer buf, XDocument doc) throws IOException {
		short type = n.getNodeType();
		String name = n.getNodeName();
		switch (type) {
		case Node.ELEMENT_NODE:
			// Only the jsp:root tags are skipped; its children are still written by the loop
			// below.
			if (jsp && name.equals("jsp:root")){
				break;
			}
			if (isIndent){
				buf.append(getIndentStr());
			}
			
			buf.append("<").append(name);
			NamedNodeMap attrs = ((Element) n).getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Node att = (Node) attrs.item(i);
				serialize(att, buf, doc);
			}
			buf.append(">\r\n");

			// Each prefixed element inserts a taglib directive at the start of the buffer, once
			// per distinct directive. A namespace beginning with urn:jsptagdir: (14 characters)
			// loses that part and is written as tagdir, so prefix t with
			// urn:jsptagdir:/WEB-INF/tags gives <%@ taglib tagdir="/WEB-INF/tags" prefix="t" %>.
			// Any other namespace is written as uri.
			if (jsp && name.indexOf(":") != -1) {
				String prefix = name.split(":")[0];
				String namespace = n.lookupNamespaceURI(prefix);
				boolean tagdir = namespace.startsWith("urn:jsptagdir:");
				if (tagdir) {
					namespace = namespace.substring(14);
				}
				String tlds = "<%@ taglib " + (tagdir ? "tagdir" : "uri") + "=\"" + namespace + "\" prefix=\"" + prefix
						+ "\" %>\r\n";
				if (buf.indexOf(tlds) == -1) {
					buf.insert(0, tlds);
				}
			}
			break;
		case Node.ATTRIBUTE_NODE:
			buf.append(" ").append(name).append("=\"");
			buf.append(encoding(n.getNodeValue())).append("\"");
			break;
		case Node.TEXT_NODE:
			buf.append(encoding(n.getNodeValue()));
			break;
		case Node.DOCUMENT_NODE:
			buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			break;
		}
		// Attributes have no children to visit. The indent level rises around each child of a
		// non-document node, but only when isIndent is set.
		if (type != Node.ATTRIBUTE_NODE) {
			int len = n.getChildNodes().getLength();
			for (int i = 0; i < len; i++) {
				if (n.getNodeType() != Node.DOCUMENT_NODE){
					if (isIndent){
						addIndent();
					}
				}
				serialize(n.getChildNodes().item(i), buf, doc);
				if (n.getNodeType() != Node.DOCUMENT_NODE){
					if (isIndent){
						removeIndent();
					}
				}
			}
		}
		if ((type == Node.ELEMENT_NODE) && (!jsp || !name.equals("jsp:root"))){
			if  (isIndent) {
				buf.append(getIndentStr());
			}
			buf.append("</").append(name).append(">\r\n");
		}
	}
	
	/**
	 * Indentation state shared across serialize calls; isIndent starts false and indentLevel
	 * tracks nesting depth.
	 */
	private boolean isIndent = false;
	private String indent = "\t";
	private int indentLevel = 0;
	private String getIndentStr() {
		String r = "";
		for (int i = 0; i < indentLevel; i++) {
			r = r + indent;
		}
		return r;
	}
	
	private void addIndent() {
		indentLevel = indentLevel + 1;
	}
	
	private void removeIndent(){
		indentLevel = indentLevel - 1;
	}

	/**
	 * Removes text nodes that are empty after trim or consist of a single char 160, which trim
	 * keeps. Text whose parent's local name is span is left in place.
	 */
	private void removeEmpty(Node n) {
		if (n instanceof Text) {
			String value = n.getNodeValue().trim();
			if (value == null
					|| value.length() == 0
					|| (value.length() == 1 && (char) value.charAt(0) == (char) 160)){
				if (!n.getParentNode().getLocalName().equals("span"))
					// span中不去除空白文本
					n.getParentNode().removeChild(n);
			}
		} else {
			Node p = n.getFirstChild();
			Node prev = p;
			// Removing p detaches it, so the next node is found through prev. If p is still
			// attached, the walk moves on. If prev was removed too, which happens when p was
			// first, it restarts at the first child. Otherwise it continues after prev. For
			// children [blank, E, blank], the first blank goes, the walk restarts at E, keeps E,
			// removes the last blank and ends.
			while (p != null) {
				removeEmpty(p);
				if (p.getParentNode() != null) {
					prev = p;
					p = p.getNextSibling();
				} else if (prev.getParentNode() == null) {
					p = n.getFirstChild();
					prev = p;
				} else {
					p = prev.getNextSibling();
				}
			}
		}
	}

	/**
	 * Escapes <, >, " and &. Every char from 160 upward becomes a decimal reference, e.g. é (233)
	 * becomes "&#233;"; chars below 160 pass through unchanged.
	 */
	private String encoding(String val) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < val.length(); i++) {
			char c = val.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			default:
				// A surrogate pair becomes one reference for the whole code point, so U+1F600
				// gives "&#128512;". An unpaired surrogate is above 160 and gets its own
				// reference.
				if (Character.isHighSurrogate(c) && i + 1 < val.length() && Character.isLowSurrogate(val.charAt(i + 1))) {
					sb.append("&#").append(val.codePointAt(i)).append(";");
					i++;
				} else if (c >= 160) {
					sb.append("&#").append((int) c).append(";");
				} else {
					sb.append((char) c);
				}
			}
		}
		return sb.toString();
	}

	
}
