/*
 * Shared namespace and qualified-name constants for XHTML, XBL, the xforms namespace and the oxf
 * processors namespace. Elements elsewhere are matched against these by QName equality:
 * BindingElement recognises its template, implementation, resources and handlers children this
 * way, and DefaultXBLDocument accepts only XBL_XBL as its root. dom4j compares QNames by local
 * name and namespace URI, so a differing prefix alone does not stop a match.
 */
package com.callavel.xbl;

import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * xbl文件相关的常量定义
 */
public abstract class XMLConstant {

	/**
	 * XBL 文档中用到的有效命名空间
	 */
	public final static String XHTML_URL = "http://www.w3.org/1999/xhtml";
	/**
	 * The xhtml prefix only affects serialisation; QName matching depends on XHTML_URL.
	 */
	public final static Namespace XHTML_NS = new Namespace("xhtml", XHTML_URL);
	public final static QName XHTML_HTML = new QName("html", XHTML_NS);
	public final static QName XHTML_HEAD = new QName("head", XHTML_NS);
	public final static QName XHTML_BODY = new QName("body", XHTML_NS);
	public final static QName XHTML_SCRIPT = new QName("script", XHTML_NS);
	public final static QName XHTML_STYLE = new QName("style", XHTML_NS);
	public final static QName XHTML_DIV = new QName("div", XHTML_NS);
	public final static QName XHTML_SPAN = new QName("span", XHTML_NS);
	public final static QName XHTML_TABLE = new QName("table", XHTML_NS);
	public final static QName XHTML_INPUT = new QName("input", XHTML_NS);
	
	public final static String XBL_URL = "http://www.w3.org/ns/xbl";
	/**
	 * Every XBL QName below shares this namespace, so changing XBL_URL changes which parsed
	 * elements are recognised as XBL sections.
	 */
	public final static Namespace XBL_NS = new Namespace("xbl", XBL_URL);
	public final static QName XBL_XBL = new QName("xbl", XBL_NS);
	public final static QName XBL_BINDING = new QName("binding", XBL_NS);
	public final static QName XBL_SCRIPT = new QName("script", XBL_NS);
	public final static QName XBL_TEMPLATE = new QName("template", XBL_NS);
	public final static QName XBL_HANDLERS = new QName("handlers", XBL_NS);
	public final static QName XBL_RESOURCES = new QName("resources", XBL_NS);
	public final static QName XBL_IMPLEMENTATION = new QName("implementation", XBL_NS);
	public final static QName XBL_HANDLER = new QName("handler", XBL_NS);
	public final static QName XBL_STYLE = new QName("style", XBL_NS);
	public final static QName XBL_PREFETCH = new QName("prefetch", XBL_NS);
	public final static QName XBL_INHERITED = new QName("inherited", XBL_NS);
	public final static QName XBL_DIV = new QName("div", XBL_NS);
	public final static QName XBL_CONTENT = new QName("content", XBL_NS);
	public final static QName XBL_ATTR = new QName("attr", XBL_NS);
	public final static QName XBL_INCLUDE = new QName("include", XBL_NS);
	
	public final static String XFORMS_URL = "http://www.callavel.com/xforms";
	/**
	 * Only the instance QName is derived from this namespace here.
	 */
	public final static Namespace XFORMS_NS = new Namespace("xforms", XFORMS_URL);
	public final static QName XFORMS_INSTANCE = new QName("instance", XFORMS_NS);

	public final static String OXF_URL = "http://www.vallador.com/oxf/processors";
	/**
	 * A namespace with no QNames built from it in this class.
	 */
	public final static Namespace OXF_NS = new Namespace("oxf", OXF_URL);
}
