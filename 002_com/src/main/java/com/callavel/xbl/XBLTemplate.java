/*
 * Template section of a binding. getTemplateType yields its kind, whose named values are xslt,
 * xbl, xpl and java, and both getSrc and getSourcePath may throw XBLException.
 */
package com.callavel.xbl;

import com.callavel.xbl.runtime.XBLException;

public interface XBLTemplate extends XBLNode {
	static final String TEMPLATETYPE_XSLT = "xslt";
	static final String TEMPLATETYPE_XBL = "xbl";
	static final String TEMPLATETYPE_XPL = "xpl";
	static final String TEMPLATETYPE_JAVA = "java";
	
	public String getAllowSelectorsThrough();

	public String getApplyAuthorSheets();

	public String getTemplateType();

	public String getSrc() throws XBLException;
	public String getSourcePath() throws XBLException;
}
