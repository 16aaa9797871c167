/*
 * Declares an element class in the extension namespace that adds no behaviour of its own to
 * XXFormsElement.
 */
package net.zennonix.compiler.xxforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;

public class XPathExpr extends XXFormsElement {

	public XPathExpr(String name) {
		super(name);
	}

	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", XPathExpr.class);

}
