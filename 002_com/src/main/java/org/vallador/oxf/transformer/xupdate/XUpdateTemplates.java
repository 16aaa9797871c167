/*
 * Holds one parsed modifications document and gives that same document to each new
 * XUpdateTransformer, which only reads it. Output properties start empty on every call.
 */
package org.vallador.oxf.transformer.xupdate;

import java.util.Properties;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;

import org.dom4j.Document;

/**
 * A parsed xu:modifications document.
 */
public class XUpdateTemplates implements Templates {
	private final Document modifications;

	public XUpdateTemplates(Document modifications) {
		this.modifications = modifications;
	}

	public Transformer newTransformer() {
		return new XUpdateTransformer(modifications);
	}

	public Properties getOutputProperties() {
		return new Properties();
	}
}
