/*
 * Turns an XML Schema element into script during processing: it exports itself into a fresh
 * namespace-aware DOM document, hands that document and a "#"-prefixed id to the shared
 * SchemaBuilder, and keeps the resulting text for toScript. Configuration and transformation
 * failures are reported to the Context rather than thrown, leaving the stored script null.
 */
package net.zennonix.compiler.schema;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.zennonix.compiler.Context;
import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;
import net.zennonix.compiler.XElement;

import org.w3c.dom.Document;

@ElementAnnotation(requiredId = true)
public class Schema extends XElement {
	private String script;

	public Schema(String name) {
		super("http://www.w3.org/2001/XMLSchema", name);
	}

	public static final Creator CREATOR = new DefaultCreator(
			"http://www.w3.org/2001/XMLSchema", Schema.class);

	public void process() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Context context = Context.getInstance();
		factory.setNamespaceAware(true);
		try {
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			export(doc);

			script = SchemaBuilder.INSTANCE.createScript("#" + getId(), doc);
		} catch (ParserConfigurationException e) {
			context.addError(this, e.toString());
		} catch (TransformerException e) {
			context.addError(this, e.toString());
		}
	}

	/**
	 * Returns null until process has run and completed without error.
	 */
	public String toScript() {
		return this.script;
	}
}
