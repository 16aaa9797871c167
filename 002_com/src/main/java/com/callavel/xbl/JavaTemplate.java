/*
 * Contract for Java-coded templates: execute turns a binding element plus an xpath map into a
 * result Element.
 */
package com.callavel.xbl;

import com.callavel.xbl.runtime.XBLException;

import java.util.Map;

import org.dom4j.Element;

public interface JavaTemplate {

	public Element execute(Element bindingElement, Map xpath) throws XBLException;
}
