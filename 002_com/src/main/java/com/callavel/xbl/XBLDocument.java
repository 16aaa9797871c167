/*
 * Narrows XMLDocument so that the root element is typed as XBLXbl.
 */
package com.callavel.xbl;

/**
 * 文档组件元素
 */
public interface XBLDocument extends XMLDocument {
	public XBLXbl getRootElement();
}
