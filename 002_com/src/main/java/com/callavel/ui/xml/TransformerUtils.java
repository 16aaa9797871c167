package com.callavel.ui.xml;

import java.util.Map;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;

/**
 * Transformer factories by class name, compiled stylesheets and the identity serializer.
 */
public class TransformerUtils {

	public static TransformerFactory getFactory(String factoryClassName) {
		return TransformerFactory.newInstance(factoryClassName, TransformerUtils.class.getClassLoader());
	}

	/**
	 * Compiles the stylesheet with the named factory; the map entries become factory attributes,
	 * and the error listener and URI resolver are used when not null.
	 */
	public static Templates getTemplates(Source source, String factoryClassName, Map<String, ?> attributes,
			ErrorListener errorListener, URIResolver uriResolver) throws TransformerConfigurationException {
		TransformerFactory factory = getFactory(factoryClassName);
		if (attributes != null) {
			for (Map.Entry<String, ?> e : attributes.entrySet())
				factory.setAttribute(e.getKey(), e.getValue());
		}
		if (errorListener != null)
			factory.setErrorListener(errorListener);
		if (uriResolver != null)
			factory.setURIResolver(uriResolver);
		return factory.newTemplates(source);
	}

	/**
	 * An identity handler of the JDK's own factory, for serializing SAX events.
	 */
	public static TransformerHandler getIdentityTransformerHandler() {
		try {
			return ((SAXTransformerFactory) TransformerFactory.newDefaultInstance()).newTransformerHandler();
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Null values leave the transformer's own default for that property.
	 */
	public static void applyOutputProperties(Transformer transformer, String method, String version,
			String publicDoctype, String systemDoctype, String encoding, boolean omitXMLDeclaration,
			Boolean standalone, boolean indent, int indentAmount) {
		if (method != null)
			transformer.setOutputProperty(OutputKeys.METHOD, method);
		if (version != null)
			transformer.setOutputProperty(OutputKeys.VERSION, version);
		if (publicDoctype != null)
			transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, publicDoctype);
		if (systemDoctype != null)
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemDoctype);
		if (encoding != null)
			transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitXMLDeclaration ? "yes" : "no");
		if (standalone != null)
			transformer.setOutputProperty(OutputKeys.STANDALONE, standalone.booleanValue() ? "yes" : "no");
		transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
		if (indent)
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(indentAmount));
	}
}
