/*
 * Parses XML from a file, URL, system id, stream or reader into a DefaultXMLDocument. Every
 * overload wraps its input in a SAX InputSource, applies the configured encoding when one is set,
 * and delegates to read(InputSource). That method builds an XMLContentHandler through
 * createXMLContentHandler, copies the inherited SAXReader options onto it and runs the parse. The
 * entity resolver is kept on the instance, so the first read made without one fixes it for every
 * later read.
 */
package com.callavel.xbl.io;

import com.callavel.xbl.dom.DefaultXMLDocument;
import com.callavel.xbl.runtime.XBLException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HaloXMLReader extends SAXReader 
{
	public DefaultXMLDocument read(File file) throws DocumentException 
	{
		try 
		{
			InputSource source = new InputSource(new FileInputStream(file));
			if (getEncoding() != null) {
				source.setEncoding(getEncoding());
			}

			String systemID = file.getAbsolutePath();

			if (systemID != null) {
				StringBuffer buf = new StringBuffer("file://");
				if (!systemID.startsWith(File.separator)) {
					buf.append("/");
				}
				buf.append(systemID.replace('\\', '/'));
				source.setSystemId(buf.toString());
			}

			return read(source);
		} catch (final FileNotFoundException e) {
			// A missing file is reported as XBLException code CALLAVEL000048 with the absolute path,
			// not as a DocumentException.
			throw XBLException.create(e, "CALLAVEL000048", file.getAbsolutePath());
		}
	}

	public DefaultXMLDocument read(URL url) throws DocumentException {
		String systemID = url.toExternalForm();
		InputSource source = new InputSource(systemID);
		if (getEncoding() != null) {
			source.setEncoding(getEncoding());
		}

		return read(source);
	}

	public DefaultXMLDocument read(String systemID) throws DocumentException {
		InputSource source = new InputSource(systemID);
		if (getEncoding() != null) {
			source.setEncoding(getEncoding());
		}

		return read(source);
	}

	public DefaultXMLDocument read(InputStream in) throws DocumentException {
		InputSource source = new InputSource(in);
		if (getEncoding() != null) {
			source.setEncoding(getEncoding());
		}

		return read(source);
	}

	public DefaultXMLDocument read(Reader reader) throws DocumentException {
		InputSource source = new InputSource(reader);
		if (getEncoding() != null) {
			source.setEncoding(getEncoding());
		}

		return read(source);
	}

	/**
	 * The explicit system id gives relative references a base, which the stream-only overload
	 * lacks.
	 */
	public DefaultXMLDocument read(InputStream in, String systemID)
			throws DocumentException {
		InputSource source = new InputSource(in);
		source.setSystemId(systemID);
		if (getEncoding() != null) {
			source.setEncoding(getEncoding());
		}

		return read(source);
	}

	public DefaultXMLDocument read(Reader reader, String systemID)
			throws DocumentException {
		InputSource source = new InputSource(reader);
		source.setSystemId(systemID);
		if (getEncoding() != null) {
			source.setEncoding(getEncoding());
		}

		return read(source);
	}

	public DefaultXMLDocument read(InputSource in) throws DocumentException 
	{
		try {
			XMLReader reader = installXMLFilter(getXMLReader());
			EntityResolver resolver = getEntityResolver();
			// A default resolver is built from this input's system id only when none is
			// configured. It is then stored, so later reads on this instance reuse it.
			if (resolver == null) {
				resolver = createDefaultEntityResolver(in.getSystemId());
				setEntityResolver(resolver);
			}

			reader.setEntityResolver(resolver);
			XMLContentHandler contentHandler = createXMLContentHandler(reader);
			contentHandler.setEntityResolver(resolver);
			contentHandler.setInputSource(in);

			boolean internal = isIncludeInternalDTDDeclarations();
			boolean external = isIncludeExternalDTDDeclarations();

			contentHandler.setIncludeInternalDTDDeclarations(internal);
			contentHandler.setIncludeExternalDTDDeclarations(external);
			contentHandler.setMergeAdjacentText(isMergeAdjacentText());
			contentHandler.setStripWhitespaceText(isStripWhitespaceText());
			contentHandler.setIgnoreComments(isIgnoreComments());

			reader.setContentHandler(contentHandler);

			configureReader(reader, contentHandler);

			reader.parse(in);

			// If the document factory yields another document type, the ClassCastException is
			// caught below and rethrown as a DocumentException.
			return (DefaultXMLDocument) contentHandler.getDocument();
		} 
		catch(Exception ex) 
		{
			if (ex instanceof org.xml.sax.SAXParseException) 
			{
				org.xml.sax.SAXParseException parseException = (org.xml.sax.SAXParseException) ex;
				String systemId = parseException.getSystemId();
				if (systemId == null) {
					systemId = "";
				}
				String message = "Error on line "
						+ parseException.getLineNumber() + " of document "
						+ systemId + " : " + parseException.getMessage();
				throw new DocumentException(message, ex);
			}
			throw new DocumentException(ex.getMessage(), ex);
		}
	}

	/**
	 * Override point for the handler used by every parse; its document must still cast to
	 * DefaultXMLDocument.
	 */
	protected XMLContentHandler createXMLContentHandler(XMLReader reader) {
		XMLContentHandler contentHandler = new XMLContentHandler(
				getDocumentFactory(), getDispatchHandler());

		return contentHandler;
	}
}
