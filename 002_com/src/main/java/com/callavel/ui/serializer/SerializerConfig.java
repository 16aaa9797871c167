package com.callavel.ui.serializer;

/**
 * Output settings of a serializer: the HTTP status, content type and encoding rules, and the
 * transformer's output properties. Null values leave the default of the one that reads them.
 */
public class SerializerConfig {
	public int statusCode = 200;
	public int errorCode = 0;
	public String contentType;
	public boolean forceContentType;
	public boolean ignoreDocumentContentType;
	public String encoding;
	public boolean forceEncoding;
	public boolean ignoreDocumentEncoding;
	public boolean empty;
	public boolean cacheUseLocalCache;

	public String method;
	public String version;
	public String publicDoctype;
	public String systemDoctype;
	public boolean omitXMLDeclaration;
	public Boolean standalone;
	public boolean indent;
	public int indentAmount;
}
