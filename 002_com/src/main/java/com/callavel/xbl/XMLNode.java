/*
 * Base for all nodes, with category codes grouped by tens: 0s for plain XML, 10s for XBL, 20s for
 * XHTML and 30s for XSLT. Within each group, node, document and element sit at offsets 0, 1 and 2.
 */
package com.callavel.xbl;

/**
 * 最基本的xml 节点相关的常量和接口定义
 */
public interface XMLNode {
	public static final short XML_NODE = 0;
	public static final short XML_DOCUMENT = 1;
	public static final short XML_ELEMENT = 2;

	public static final short XBL_NODE = 10;
	public static final short XBL_DOCUMENT = 11;
	public static final short XBL_ELEMENT = 12;

	public static final short XHTML_NODE = 20;
	public static final short XHTML_DOCUMENT = 21;
	public static final short XHTML_ELEMENT = 22;

	public static final short XSLT_NODE = 30;
	public static final short XSLT_DOCUMENT = 31;
	public static final short XSLT_ELEMENT = 32;
}
