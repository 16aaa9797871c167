/*
 * Static helpers for the engine: reading and extending the component and class attributes, finding
 * a binding through CSS rules whose -xbl-binding property names it, and linking elements to their
 * owner document or binding. That link is a marker attribute whose value is a hash-code key into
 * the shared runtime context map.
 */
package com.callavel.xbl.runtime;

import com.callavel.xbl.XBLBinding;
import com.callavel.xbl.XBLContainer;
import com.callavel.xbl.XMLConstant;
import com.callavel.xbl.dom.BindingElement;
import com.callavel.xbl.dom.DefaultXMLDocument;
import com.steadystate.css.dom.CSSStyleRuleImpl;

import java.util.Map;

import org.dom4j.Element;
import org.dom4j.QName;
import org.w3c.dom.css.CSSRuleList;

public class XBLEngineUtil {

	/**
	 * The XHTML-namespaced component attribute wins; the no-namespace one is the fallback.
	 */
	public static String getComponentAttribute(Element element) {
		QName qname = new QName("component", XMLConstant.XHTML_NS);
		String value = element.attributeValue(qname);
		if (value == null)
			value = element.attributeValue("component");
		return value;
	}

	/**
	 * Appends with a single space, so class "a" plus "b" becomes "a b"; a missing class attribute
	 * is simply created.
	 */
	public static void setClassAttribute(Element element, String value) {
		String attri = element.attributeValue("class");
		if (attri == null)
			element.addAttribute("class", value);
		else
			element.addAttribute("class", attri + " " + value);
	}

	/**
	 * Returns the owner document recorded on the element, else currentContainer.
	 */
	public static XBLContainer getXBLContainer(XBLContainer currentContainer, Element element, Map<String, Object> context) {
		DefaultXMLDocument doc = getOwnerDocument(element, context);
		if (doc != null)
			return doc;
		return currentContainer;
	}

	public static XBLBinding getXBLBinding(Element element, CSSRuleList rules) throws XBLException {
		XBLBinding xb = null;
		CSSStyleRuleImpl ruleInner;
		int rc = rules.getLength();
		// Only the first rule whose selectors match the element is used: a matching rule without
		// -xbl-binding ends the search with null.
		for (int i = 0; i < rc && xb == null; i++) {
			ruleInner = (CSSStyleRuleImpl) rules.item(i);
			if (!CSSSelectorEngine.selectorMatchesEle(ruleInner.getSelectors(), element))
				continue;
			String url = ruleInner.getStyle().getPropertyValue("-xbl-binding");
			if (url == null || "".equals(url))
				break;
			// Takes the text between the first and last quote, or else between the first "(" and
			// the last ")". For example, url('a/b.xbl.xml#grid') and url(a/b.xbl.xml#grid) both
			// give a/b.xbl.xml#grid.
			int begin = url.indexOf("'");
			if (begin < 0)
				begin = url.indexOf("(");
			int end = url.lastIndexOf("'");
			if (end < 0)
				end = url.lastIndexOf(")");
			url = url.substring(begin + 1, end);
			xb = XBLLoader.getInstance().getBinding(url);
			if (xb != null)
				break;
		}
		return xb;
	}

	/**
	 * Same space-joined append as setClassAttribute.
	 */
	public static void addClassAttribute(Element element, String value) {
		String attri = element.attributeValue("class");
		if (attri == null)
			element.addAttribute("class", value);
		else
			element.addAttribute("class", attri + " " + value);
	}

	public static void setOwnerDocument(Element element, DefaultXMLDocument doc, Map<String, Object> context) {
		// Only the first owner is recorded. A later call leaves an existing marker unchanged, and
		// the context keeps the first object stored under a key.
		String value = element.attributeValue("__owner__document__");
		if (value == null || "".equals(value)) {
			value = doc.hashCode() + "";
			element.addAttribute("__owner__document__", value);
			if (context.containsKey(value) == false)
				context.put(value, doc);
		}
	}

	public static void setOwnerBinding(Element element, BindingElement be, Map<String, Object> context) {
		String value = element.attributeValue("__owner__binding__");
		if (value == null || "".equals(value)) {
			value = be.hashCode() + "";
			element.addAttribute("__owner__binding__", value);
			if (context.containsKey(value) == false)
				context.put(value, be);
		}
	}

	public static DefaultXMLDocument getOwnerDocument(Element element, Map<String, Object> context) {
		// Null when the element has no marker or the key maps to something other than a document.
		String value = element.attributeValue("__owner__document__");
		if (value != null) {
			Object obj = context.get(value);
			if (obj != null && obj instanceof DefaultXMLDocument) {
				return (DefaultXMLDocument) obj;
			}
		}
		return null;
	}

	public static BindingElement getOwnerBinding(Element element, Map<String, Object> context) {
		// Null when the element has no marker or the key maps to something other than a binding.
		String value = element.attributeValue("__owner__binding__");
		if (value != null) {
			Object obj = context.get(value);
			if (obj != null && obj instanceof BindingElement) {
				return (BindingElement) obj;
			}
		}
		return null;
	}
}
