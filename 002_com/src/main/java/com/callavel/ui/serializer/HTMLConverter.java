/*
 * Serializes a dom4j Document as HTML text and returns a new Document whose single "document"
 * element holds that text as character content. A static SerializerConfig holds the output
 * settings, and execute sets its version and doctype for HTML5 or HTML 4.01 on each call. An
 * identity transformer then writes the input as HTML to a writer, which passes those characters
 * into a SAX handler that builds the result. Namespace prefix mappings from the input are not
 * passed to the transformer.
 */
package com.callavel.ui.serializer;

import com.callavel.ui.UIProperties;
import com.callavel.ui.exception.UIException;
import com.callavel.ui.util.ContentHandlerWriter;
import com.callavel.ui.util.NetUtils;
import com.callavel.ui.xml.TransformerUtils;
import com.callavel.ui.xml.XMLConstants;
import com.callavel.ui.xml.XMLUtils;
import com.callavel.ui.xml.dom4j.LocationSAXContentHandler;

import java.io.Writer;

import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.dom4j.Document;
import org.dom4j.io.DocumentSource;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * 将XML转换为HTML的转换器。
 */
public class HTMLConverter {

  public static final int HTML5 = 5;

  public static final int HTML4 = 4;

  public static final String DEFAULT_ENCODING = "utf-8";
  public static final String DEFAULT_CONTENT_TYPE = "text/html";
  			      		     
  private static final String DEFAULT_TEXT_DOCUMENT_ELEMENT = "document";

  public static final String DEFAULT_METHOD = "html";
  
  /**
   * Shared by all calls. execute rewrites its version and doctype fields before each
   * serialization, and execute is synchronized so that two calls cannot mix their settings.
   */
  private static final SerializerConfig config = new SerializerConfig();
  static {//系统默认配置
	  config.statusCode = 200;
	  config.errorCode = 0;
	  config.contentType = null;
	  config.forceContentType = false;
	  config.ignoreDocumentContentType = false;
	  config.encoding = DEFAULT_ENCODING;
	  config.forceEncoding = false;
	  config.ignoreDocumentEncoding = false;
	  config.empty = false;
	  config.cacheUseLocalCache = true;
	  
	  config.method = null;
	  config.version = "4.01";
	  config.publicDoctype = "-//W3C//DTD HTML 4.01//EN";
	  config.systemDoctype = "http://www.w3.org/TR/html4/strict.dtd";
	  config.omitXMLDeclaration = false;
	  config.standalone = null;

	  config.indent = false;
	  config.indentAmount = 1;
  }
  
  /**
   * The encoding is chosen in this order: the config encoding if forced, then a charset found in
   * contentType unless the config ignores it, then the config encoding, then defaultEncoding.
   */
  static String getEncoding(SerializerConfig config, String contentType, String defaultEncoding) {
    if (config.forceEncoding)
      return config.encoding;
    String charset = NetUtils.getContentTypeCharset(contentType);
    if (!config.ignoreDocumentEncoding && charset != null) {
      return charset;
    } else if (config.encoding != null) {
      return config.encoding;
    } else {
      return defaultEncoding;
    }
  }

  /**
   * Follows the same order as getEncoding: a forced config type, then the media type from
   * contentType unless ignored, then the config type, then defaultContentType. With this class's
   * config the config type is null, so the default applies when contentType gives no media type.
   */
  protected static String getContentType(SerializerConfig config, String contentType, String defaultContentType) {
    if (config.forceContentType)
      return config.contentType;
    String mediaType = NetUtils.getContentTypeMediaType(contentType);
    if (!config.ignoreDocumentContentType && mediaType != null) {
      return mediaType;
    } else if (config.contentType != null) {
      return config.contentType;
    } else {
      return defaultContentType;
    }
  }
    
  public static synchronized Document execute(Document doc, int version) {
	  LocationSAXContentHandler contentHandler = new LocationSAXContentHandler();
	  ContentHandlerWriter writer = new ContentHandlerWriter(contentHandler);
      
	  // Any version other than HTML5, including HTML4, gets the HTML 4.01 strict doctype.
	  if (version == HTML5) {
		  config.version = "5.0";
		  config.systemDoctype = null;
		  config.publicDoctype = null;
	  } else {
		  config.version = "4.01";
		  config.publicDoctype = "-//W3C//DTD HTML 4.01//EN";
		  config.systemDoctype = "http://www.w3.org/TR/html4/strict.dtd";
	  }
        
      String outputEncoding = getEncoding(config, null, DEFAULT_ENCODING);
      String contentType = getContentType(config, null, DEFAULT_CONTENT_TYPE);
      
      try {
      	AttributesImpl attributes = new AttributesImpl();
    	// The wrapper element is typed as a string with xsi:type and gets a content-type attribute
    	// such as "text/html; charset=utf-8".
    	attributes.addAttribute("http://www.w3.org/2001/XMLSchema-instance", "type", "xsi:type", "CDATA", XMLConstants.XS_STRING_QNAME.getQualifiedName());
  	   	if (contentType != null)  attributes.addAttribute("", "content-type", "content-type" , "CDATA", contentType + "; charset=" + outputEncoding);

        contentHandler.startDocument();
    	// These mappings declare the prefixes used by the xsi:type attribute and its value.
    	contentHandler.startPrefixMapping("xsi", "http://www.w3.org/2001/XMLSchema-instance");
    	contentHandler.startPrefixMapping("xs", "http://www.w3.org/2001/XMLSchema");
      	contentHandler.startElement("", DEFAULT_TEXT_DOCUMENT_ELEMENT, DEFAULT_TEXT_DOCUMENT_ELEMENT, attributes);

        // The serialized HTML reaches the handler as character events inside the document element,
        // through the writer.
        readInput(doc, config, writer);

      	contentHandler.endElement("", DEFAULT_TEXT_DOCUMENT_ELEMENT, DEFAULT_TEXT_DOCUMENT_ELEMENT);
      	contentHandler.endDocument();
	  } catch (SAXException e) {
		  throw new UIException(e);
	  }
      return contentHandler.getDocument();
  }
  
  private static void readInput(Document doc, SerializerConfig config, Writer stringWriter) {
    TransformerHandler identityTransformerHandler = TransformerUtils.getIdentityTransformerHandler();
    // The method defaults to "html", and the settings change by execute decide the version and
    // doctype.
    TransformerUtils.applyOutputProperties(identityTransformerHandler.getTransformer(),
            config.method != null ? config.method : DEFAULT_METHOD, config.version != null ? config.version : null,
            config.publicDoctype != null ? config.publicDoctype : null,
            config.systemDoctype != null ? config.systemDoctype : null,
            getEncoding(config, null, DEFAULT_ENCODING),
            config.omitXMLDeclaration, config.standalone,
            config.indent, config.indentAmount);

    identityTransformerHandler.setResult(new StreamResult(stringWriter));
    // Input events pass through the namespace-stripping handler before they reach the transformer,
    // which writes the HTML into the writer.
    readInputAsSAX(doc, new StripNamespaceContentHandler(identityTransformerHandler, stringWriter, isSerializeXML11()));
  }

  /**
   * Prefix-mapping events are swallowed, so the transformer receives no namespace declarations
   * from the input.
   */
  protected static class StripNamespaceContentHandler extends SerializerContentHandler {

    public StripNamespaceContentHandler(ContentHandler contentHandler, Writer lexicalWriter, boolean isSerializeXML11) {
      super(contentHandler, lexicalWriter, isSerializeXML11);
    }

    public void startPrefixMapping(String s, String s1) throws SAXException {
    }

    public void endPrefixMapping(String s) throws SAXException {
    }
  }

  private static void readInputAsSAX(Document doc, ContentHandler contentHandler) {
    XMLUtils.inputSourceToSAX(new DocumentSource(doc).getInputSource(), contentHandler, false, false);
  }
  
  /**
   * Reads the "serialize-xml-11" UI property, which is false when it is not set.
   */
  protected static boolean isSerializeXML11() {
    return UIProperties.instance().getBoolean("serialize-xml-11", false);
  }

}
