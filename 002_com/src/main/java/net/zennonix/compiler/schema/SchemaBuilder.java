/*
 * Produces script from an exported schema document by running a stylesheet loaded from the
 * classpath. The stylesheet is compiled once into Templates by the private constructor of the
 * single shared instance; each createScript call first walks the document to collect the namespace
 * prefixes used in type references, then gives them and the filename to a fresh Transformer as
 * stylesheet parameters.
 */
package net.zennonix.compiler.schema;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SchemaBuilder {
	public static SchemaBuilder INSTANCE = new SchemaBuilder();
	private static final String XSLT_FILE = "net/zennonix/compiler/schema/xsd.xsl";
	/**
	 * Compiled stylesheet; Templates may be shared, while a new Transformer is made per call
	 * because a Transformer is not meant to be used by several threads at once.
	 */
	private Templates templates;

	private SchemaBuilder() {
		TransformerFactory factory;
		try {
			ClassLoader classLoader = SchemaBuilder.class.getClassLoader();
			StreamSource source = new StreamSource(classLoader
					.getResourceAsStream(XSLT_FILE));
			factory = TransformerFactory.newInstance();
			templates = factory.newTemplates(source);
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException(e);
		} catch (TransformerFactoryConfigurationError e) {
			throw new RuntimeException(e);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public String createScript(String filename, Document document)
			throws TransformerException {
		StringWriter writer = new StringWriter();
		StreamResult ret = new StreamResult(writer);
		Map<String, String> namespaces = new HashMap<String, String>();
		collectNamespaces(document, namespaces);
		StringBuffer nsBuffer = new StringBuffer();
		nsBuffer.append("{");
		// The comma goes after every entry except the last: with two entries, i becomes 1 after
		// the first (2 > 1, comma added) and 2 after the second (no comma), giving
		// {"xs":"uri1","my":"uri2"}. Entry order follows the HashMap and is not fixed.
		int i = 0, size = namespaces.size();
		for (Map.Entry<String, String> entry : namespaces.entrySet()) {
			nsBuffer.append("\"").append(entry.getKey()).append("\":\"");
			nsBuffer.append(entry.getValue()).append("\"");
			if (size > ++i) {
				nsBuffer.append(",");
			}
		}
		nsBuffer.append("}");
		Transformer trans = templates.newTransformer();
		trans.setParameter("filename", filename);
		trans.setParameter("namespaces", nsBuffer.toString());
		trans.transform(new DOMSource(document), ret);
		return writer.toString();
	}

	/**
	 * Walks the tree depth-first from node, recording each prefix the first time it is seen and
	 * resolving it against the element holding the attribute; a prefix with no binding in scope
	 * throws a RuntimeException, which createScript does not catch.
	 */
	public void collectNamespaces(Node node, Map<String, String> namespaces) {
		if (node instanceof Element) {
			Element element = (Element) node;
			NamedNodeMap attributes = element.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Attr attr = (Attr) attributes.item(i);
				String name = attr.getName();

				if (name.equals("base") || name.equals("itemType")
						|| name.equals("memberTypes")) {
					// Each space-separated type contributes the text before its colon. "xs:int my:t"
					// gives "xs" and "my", and an unprefixed "string" contributes nothing.
					for (String type : attr.getNodeValue().trim().split("\\s+")) {
						int colon = type.indexOf(':');
						if (colon < 0) {
							continue;
						}
						String prefix = type.substring(0, colon);
						if (!namespaces.containsKey(prefix)) {
							String namespace = element.lookupNamespaceURI(prefix);
							if (namespace != null) {
								namespaces.put(prefix, namespace);
							} else {
								throw new RuntimeException("Prefix " + prefix
										+ " don't defined");
							}
						}
					}
				}
			}
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			collectNamespaces(children.item(i), namespaces);
		}
	}
}
