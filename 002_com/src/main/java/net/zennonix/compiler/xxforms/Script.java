/*
 * Compiles an action element into a call to xf._o that carries the if and while conditions and a
 * function built from the element's text.
 */
package net.zennonix.compiler.xxforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.XNode;
import net.zennonix.compiler.xforms.actions.AbstractAction;

public class Script extends AbstractAction {

	public Script(String name) {
		super(name);
		setNamespaceURI("http://www.callavel.com/xforms");
	}

	public String buildAction() {
		StringBuffer sb = new StringBuffer("xf._o(");
		sb.append(toScriptParam(getAttribute("if"))).append(",");
		sb.append(toScriptParam(getAttribute("while"))).append(",");
		sb.append(getFunction());
		sb.append(")");

		return sb.toString();
	}

	/**
	 * The body is every child node's value joined in order, with each \n removed and \r left in
	 * place, so a();\nb(); becomes a();b();. Without children, the function body is empty.
	 */
	private String getFunction() {
		StringBuffer sb = new StringBuffer("function(element, ctx, event){");
		if (getChildNodes().size() > 0) {
			String temp = "";
			for (XNode node : getChildNodes()) {
				temp += node.getNodeValue();
			}
			sb.append(temp.replace("\n", ""));
		}
		sb.append("}");

		return sb.toString();
	}

	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Script.class);

}
