/*
 * Turns an xu:modifications document, given either as a Source or as SAX events, into
 * XUpdateTemplates, whose transformers do the actual work. readDocument is shared with
 * XUpdateTransformer, which uses it to read the document being changed. The TransformerHandler and
 * XMLFilter routes, features and attributes all throw, and the resolver and error listener are
 * only stored and handed back.
 */
package org.vallador.oxf.transformer.xupdate;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TemplatesHandler;
import javax.xml.transform.sax.TransformerHandler;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.SAXContentHandler;
import org.dom4j.io.SAXReader;
import org.xml.sax.XMLFilter;

/**
 * Factory of XUpdate "stylesheets": an xu:modifications document becomes Templates whose
 * transformer applies the modifications to a copy of its source document. Only the templates
 * routes are offered.
 */
public class TransformerFactoryImpl extends SAXTransformerFactory {
	private URIResolver uriResolver;
	private ErrorListener errorListener;

	/**
	 * Collects the modifications document from SAX events.
	 */
	public TemplatesHandler newTemplatesHandler() {
		// The handler builds a dom4j document from the events it receives, and getTemplates wraps
		// that document, so it is called once the parse has ended.
		return new ModificationsHandler();
	}

	public Templates newTemplates(Source source) throws TransformerConfigurationException {
		return new XUpdateTemplates(readDocument(source));
	}

	/**
	 * A DocumentSource hands back its own document without parsing. Any other source is parsed by
	 * SAXReader from the input source that SAXSource.sourceToInputSource derives, and a parse
	 * error becomes a TransformerConfigurationException.
	 */
	static Document readDocument(Source source) throws TransformerConfigurationException {
		if (source instanceof DocumentSource)
			return ((DocumentSource) source).getDocument();
		try {
			return new SAXReader().read(javax.xml.transform.sax.SAXSource.sourceToInputSource(source));
		} catch (DocumentException e) {
			throw new TransformerConfigurationException(e);
		}
	}

	private static class ModificationsHandler extends SAXContentHandler implements TemplatesHandler {
		private String systemId;

		ModificationsHandler() {
			super(DocumentFactory.getInstance());
		}

		public Templates getTemplates() {
			return new XUpdateTemplates(getDocument());
		}

		public void setSystemId(String systemID) {
			this.systemId = systemID;
		}

		public String getSystemId() {
			return systemId;
		}
	}

	/**
	 * Builds fresh templates on every call, so the modifications are parsed again each time;
	 * keeping the templates from newTemplates parses them once.
	 */
	public Transformer newTransformer(Source source) throws TransformerConfigurationException {
		return newTemplates(source).newTransformer();
	}

	/**
	 * No transformer can be built without a modifications document, so this form always throws.
	 */
	public Transformer newTransformer() throws TransformerConfigurationException {
		throw new TransformerConfigurationException("XUpdate needs modifications");
	}

	public TransformerHandler newTransformerHandler(Source src) throws TransformerConfigurationException {
		throw new TransformerConfigurationException("Not supported");
	}

	public TransformerHandler newTransformerHandler(Templates templates) throws TransformerConfigurationException {
		throw new TransformerConfigurationException("Not supported");
	}

	public TransformerHandler newTransformerHandler() throws TransformerConfigurationException {
		throw new TransformerConfigurationException("Not supported");
	}

	public XMLFilter newXMLFilter(Source src) throws TransformerConfigurationException {
		throw new TransformerConfigurationException("Not supported");
	}

	public XMLFilter newXMLFilter(Templates templates) throws TransformerConfigurationException {
		throw new TransformerConfigurationException("Not supported");
	}

	/**
	 * No associated stylesheet is ever found; null is returned for every source.
	 */
	public Source getAssociatedStylesheet(Source source, String media, String title, String charset) {
		return null;
	}

	public void setURIResolver(URIResolver resolver) {
		this.uriResolver = resolver;
	}

	public URIResolver getURIResolver() {
		return uriResolver;
	}

	public void setFeature(String name, boolean value) throws TransformerConfigurationException {
		// Every feature name is rejected when set and reads as false when read.
		throw new TransformerConfigurationException("Unknown feature " + name);
	}

	public boolean getFeature(String name) {
		return false;
	}

	public void setAttribute(String name, Object value) {
		// Every attribute name is rejected with IllegalArgumentException, both when setting and
		// when reading.
		throw new IllegalArgumentException(name);
	}

	public Object getAttribute(String name) {
		throw new IllegalArgumentException(name);
	}

	public void setErrorListener(ErrorListener listener) {
		this.errorListener = listener;
	}

	public ErrorListener getErrorListener() {
		return errorListener;
	}
}
