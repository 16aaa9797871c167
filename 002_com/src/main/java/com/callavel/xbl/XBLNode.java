/*
 * Base contract for every XBL-specific node: an id, a short type code and the owning document. The
 * codes identify each element kind, running 0 to 14, with 99 for the document and -1 for unknown.
 * BindingElement checks its children by these codes and reports XBL_BINDING_NODE for itself, so
 * each code must stay distinct.
 */
package com.callavel.xbl;

/**
 * <code>XBLNode</code> 相关性质的的节点，如， xbl:xbl ，xbl:binding，xbl:include 等
 */
public interface XBLNode extends XMLNode {
	public static final short XBL_XBL_NODE = 0;
	public static final short XBL_BINDING_NODE = 1;
	public static final short XBL_SCRIPT_NODE = 2;
	public static final short XBL_IMPLEMENTATION_NODE = 3;
	public static final short XBL_TEMPLATE_NODE = 4;
	public static final short XBL_CONTENT_NODE = 5;
	public static final short XBL_INHERITED_NODE = 6;
	public static final short XBL_ATTR_NODE = 7;
	public static final short XBL_PSEUDO_NODE = 8;
	public static final short XBL_HANDLERS_NODE = 9;
	public static final short XBL_HANDLER_NODE = 10;
	public static final short XBL_RESOURCES_NODE = 11;
	public static final short XBL_STYLE_NODE = 12;
	public static final short XBL_PREFETCH_NODE = 13;
	public static final short XBL_DOCUMENT_NODE = 99;
	public static final short XBL_UNKOWN_NODE = -1;
	public static final short XBL_INCLUDE_NODE = 14;

	public String getId();

	public short getXBLType();
	
	public XMLDocument getDocument();
}
