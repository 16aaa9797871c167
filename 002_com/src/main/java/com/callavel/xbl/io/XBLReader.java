/*
 * Reads XBL markup from any of the usual sources into a DefaultXBLDocument. The File, URL, String,
 * stream and reader overloads only package their input as a SAX InputSource, with the configured
 * encoding if any, and pass it to read(InputSource). That method builds an XBLContentHandler via
 * createXBLContentHandler and hands it the resolver, the input and the inherited SAXReader
 * options. It then parses and wraps any failure in a DocumentException.
 */
package com.callavel.xbl.io;

import com.callavel.xbl.dom.DefaultXBLDocument;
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

public class XBLReader extends SAXReader 
{	
	public XBLReader() {
		super();
	}

	public DefaultXBLDocument read(File file) throws DocumentException 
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
			// Missing files raise XBLException CALLAVEL000048 with the absolute path rather than a
			// DocumentException.
			throw XBLException.create(e, "CALLAVEL000048", file.getAbsolutePath());
		}
	}

	public DefaultXBLDocument read(URL url) throws DocumentException {
		// The parser opens the URL itself from this system id.
		String systemID = url.toExternalForm();
		InputSource source = new InputSource(systemID);
		if (getEncoding() != null) {
			source.setEncoding(getEncoding());
		}

		return read(source);
	}

	public DefaultXBLDocument read(String systemID) throws DocumentException {
		InputSource source = new InputSource(systemID);
		if (getEncoding() != null) {
			source.setEncoding(getEncoding());
		}

		return read(source);
	}

	public DefaultXBLDocument read(InputStream in) throws DocumentException {
		InputSource source = new InputSource(in);
		if (getEncoding() != null) {
			source.setEncoding(getEncoding());
		}

		return read(source);
	}

	public DefaultXBLDocument read(Reader reader) throws DocumentException {
		InputSource source = new InputSource(reader);
		if (getEncoding() != null) {
			source.setEncoding(getEncoding());
		}

		return read(source);
	}

	/**
	 * Setting the system id lets relative entity and DTD references inside the stream resolve.
	 */
	public DefaultXBLDocument read(InputStream in, String systemID)
			throws DocumentException {
		InputSource source = new InputSource(in);
		source.setSystemId(systemID);
		if (getEncoding() != null) {
			source.setEncoding(getEncoding());
		}

		return read(source);
	}

	public DefaultXBLDocument read(Reader reader, String systemID)
			throws DocumentException {
		InputSource source = new InputSource(reader);
		source.setSystemId(systemID);
		if (getEncoding() != null) {
			source.setEncoding(getEncoding());
		}

		return read(source);
	}

	public DefaultXBLDocument read(InputSource in) throws DocumentException 
	{
		try {
			XMLReader reader = installXMLFilter(getXMLReader());
			EntityResolver resolver = getEntityResolver();
			// The resolver built from the first document's system id is saved on this reader.
			// Later reads with no resolver configured reuse it instead of getting one based on
			// their own system id.
			if (resolver == null) {
				resolver = createDefaultEntityResolver(in.getSystemId());
				setEntityResolver(resolver);
			}

			reader.setEntityResolver(resolver);
			XBLContentHandler contentHandler = createXBLContentHandler(reader);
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

			// Hands the same handler to the inherited SAXReader setup so it finishes configuring
			// the reader before parse.
			configureReader(reader, contentHandler);

			reader.parse(in);

			// A document from the factory that isn't a DefaultXBLDocument raises a
			// ClassCastException, which the catch below turns into a DocumentException.
			return (DefaultXBLDocument) contentHandler.getDocument();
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
			// Failures other than parse errors, such as I/O errors, keep their own message and are
			// wrapped as the cause.
			throw new DocumentException(ex.getMessage(), ex);
		}
	}

	/**
	 * Subclasses may override this to supply another XBLContentHandler, provided its document
	 * casts to DefaultXBLDocument.
	 */
	protected XBLContentHandler createXBLContentHandler(XMLReader reader) {
		XBLContentHandler contentHandler = new XBLContentHandler(
				getDocumentFactory(), getDispatchHandler());

		return contentHandler;
	}
}
