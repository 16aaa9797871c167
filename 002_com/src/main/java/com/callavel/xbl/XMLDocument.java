/*
 * Base document contract: a root element plus a document URL that can be read and set.
 */
package com.callavel.xbl;

/**
 * XML 标准文档接口
 */
public interface XMLDocument extends XMLNode {
	public XMLElement getRootElement();

	public String getDocumentURL();

	public void setDocumentURL(String url);
}
