/*
 * Wraps JAXP SAX parsing: each entry point builds an InputSource, gets a fresh namespace-aware
 * parser from newSAXParser and feeds events to the caller's ContentHandler. The handler is also
 * wired in for lexical, DTD, entity and error events when it implements those interfaces. Checked
 * SAX and I/O failures are rethrown unchecked. The class also streams bytes into a handler as
 * Base64 text, and classifies content-type strings as XML or text by their media type alone.
 */
package com.callavel.ui.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;

/**
 * Parsing helpers: every input goes through a namespace-aware SAX parser into a content handler.
 */
public class XMLUtils {

	/**
	 * A namespace-aware parser; validating and XInclude handling as asked.
	 */
	public static SAXParser newSAXParser(boolean validating, boolean handleXInclude) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness is always on, so handlers get URIs and local names in
			// startElement rather than only qualified names.
			factory.setNamespaceAware(true);
			factory.setValidating(validating);
			factory.setXIncludeAware(handleXInclude);
			return factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		}
	}

	public static SAXParser newSAXParser() {
		return newSAXParser(false, false);
	}

	public static void inputStreamToSAX(InputStream is, String systemId, ContentHandler handler, boolean validating,
			boolean handleXInclude) {
		InputSource source = new InputSource(is);
		// The system id lets the parser resolve relative references and report error locations.
		source.setSystemId(systemId);
		inputSourceToSAX(source, handler, validating, handleXInclude);
	}

	public static void readerToSAX(Reader reader, String systemId, ContentHandler handler, boolean validating,
			boolean handleXInclude) {
		InputSource source = new InputSource(reader);
		source.setSystemId(systemId);
		inputSourceToSAX(source, handler, validating, handleXInclude);
	}

	/**
	 * The handler also receives lexical, DTD, entity and error events when it implements those
	 * interfaces. Parse and read failures are thrown as RuntimeException.
	 */
	public static void inputSourceToSAX(InputSource source, ContentHandler handler, boolean validating,
			boolean handleXInclude) {
		try {
			// Each parse gets its own parser and reader, so handlers set here do not carry over to
			// later calls.
			XMLReader reader = newSAXParser(validating, handleXInclude).getXMLReader();
			reader.setContentHandler(handler);
			if (handler instanceof LexicalHandler)
				reader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
			if (handler instanceof DTDHandler)
				reader.setDTDHandler((DTDHandler) handler);
			if (handler instanceof EntityResolver)
				reader.setEntityResolver((EntityResolver) handler);
			if (handler instanceof ErrorHandler)
				reader.setErrorHandler((ErrorHandler) handler);
			reader.parse(source);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sends the stream's bytes as Base64 text to the handler's characters.
	 */
	public static void inputStreamToBase64Characters(InputStream is, ContentHandler handler) {
		try {
			// 3072 is a multiple of 3, so each full chunk encodes to Base64 without padding and
			// the chunks join into one valid Base64 text; e.g. 3072 bytes give 4096 characters.
			byte[] buffer = new byte[3 * 1024];
			int length;
			int filled = 0;
			// Each read continues from 'filled', so short reads accumulate until a full chunk is
			// ready.
			while ((length = is.read(buffer, filled, buffer.length - filled)) != -1) {
				filled += length;
				if (filled == buffer.length) {
					char[] chars = java.util.Base64.getEncoder().encodeToString(buffer).toCharArray();
					handler.characters(chars, 0, chars.length);
					filled = 0;
				}
			}
			// Only this final partial chunk can carry '=' padding; e.g. 4 leftover bytes give 8
			// characters ending in '=='.
			if (filled > 0) {
				// Copied to an exact-length array because encoding the whole buffer would include
				// stale bytes from the previous chunk.
				byte[] rest = new byte[filled];
				System.arraycopy(buffer, 0, rest, 0, filled);
				char[] chars = java.util.Base64.getEncoder().encodeToString(rest).toCharArray();
				handler.characters(chars, 0, chars.length);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * text/xml, application/xml and any type ending in +xml; parameters after ';' are ignored.
	 */
	public static boolean isXMLMediatype(String mediatype) {
		if (mediatype == null)
			return false;
		String type = getContentTypeMediaType(mediatype);
		return type.equals("text/xml") || type.equals("application/xml") || type.endsWith("+xml");
	}

	/**
	 * Any text/* type.
	 */
	public static boolean isTextContentType(String contentType) {
		return contentType != null && getContentTypeMediaType(contentType).startsWith("text/");
	}

	private static String getContentTypeMediaType(String contentType) {
		int semicolon = contentType.indexOf(';');
		// Example: ' Application/XML; charset=UTF-8' becomes 'application/xml'.
		String type = semicolon == -1 ? contentType : contentType.substring(0, semicolon);
		return type.trim().toLowerCase();
	}
}
