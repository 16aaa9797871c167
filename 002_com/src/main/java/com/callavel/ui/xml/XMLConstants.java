/*
 * Shared dom4j Namespace and QName constants: the XHTML and xui namespaces of window files, and
 * the XML Schema built-in type names, all built on one xs-prefixed schema namespace.
 */
package com.callavel.ui.xml;

import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Namespaces of the window files and the XML Schema type names that property files use.
 */
public class XMLConstants {
	public static final Namespace XHTML_NAMESPACE = new Namespace("xhtml", "http://www.w3.org/1999/xhtml");
	public static final Namespace XUI_NAMESPACE = new Namespace("xui", "http://www.callavel.com/xui");

	/**
	 * The raw schema URI, also wrapped by XSD_NAMESPACE just below.
	 */
	public static final String XSD_URI = "http://www.w3.org/2001/XMLSchema";
	public static final Namespace XSD_NAMESPACE = new Namespace("xs", XSD_URI);

	/**
	 * Each QName pairs a schema built-in type's local name with XSD_NAMESPACE, keeping the
	 * schema's exact case, e.g. dateTime and NCName.
	 */
	public static final QName XS_STRING_QNAME = new QName("string", XSD_NAMESPACE);
	public static final QName XS_BOOLEAN_QNAME = new QName("boolean", XSD_NAMESPACE);
	public static final QName XS_INTEGER_QNAME = new QName("integer", XSD_NAMESPACE);
	public static final QName XS_DATE_QNAME = new QName("date", XSD_NAMESPACE);
	public static final QName XS_DATETIME_QNAME = new QName("dateTime", XSD_NAMESPACE);
	public static final QName XS_QNAME_QNAME = new QName("QName", XSD_NAMESPACE);
	public static final QName XS_ANYURI_QNAME = new QName("anyURI", XSD_NAMESPACE);
	public static final QName XS_NONNEGATIVEINTEGER_QNAME = new QName("nonNegativeInteger", XSD_NAMESPACE);
	public static final QName XS_NCNAME_QNAME = new QName("NCName", XSD_NAMESPACE);
	public static final QName XS_NMTOKEN_QNAME = new QName("NMTOKEN", XSD_NAMESPACE);
}
