/*
 * Lookup surface over a set of bindings. It matches a binding to an HTML element under a filter
 * context, lists visible and inline bindings, and fetches a binding by id, inline id or URL.
 * initialize may raise DocumentException or XBLException, and CSS rule lists can be added to the
 * container.
 */
package com.callavel.xbl;

import com.callavel.xbl.runtime.XBLException;

import java.util.Collection;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.w3c.dom.css.CSSRuleList;

public interface XBLContainer {
	
	public XBLBinding findMatchedBinding(Element htmlElement, Map<String, Object> filterCtx) throws XBLException;
	
	public Collection getAllVisibleBindings();
	
	public Collection getInlineBindings();
	
	public XBLBinding getBindingById(String bindingId) throws XBLException;
	
	public XBLBinding getInlineBindingById(String bindingId);
	
	public XBLBinding getBindingByURL(String bindingURL) throws XBLException;
	
	public void initialize() throws DocumentException,XBLException;

	public void addCSSRuleList(CSSRuleList slst);
}
