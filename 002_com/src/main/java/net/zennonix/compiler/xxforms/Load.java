/*
 * Compiles an action element into an xforms.XFLoad2 constructor call.
 */
package net.zennonix.compiler.xxforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.xforms.actions.AbstractAction;

public class Load extends AbstractAction {

	public Load(String name) {
		super(name);
		setNamespaceURI("http://www.callavel.com/xforms");
	}

	/**
	 * Arguments are positional: the target attribute value, then the if and while attribute nodes
	 * passed through toScriptParam.
	 */
	public String buildAction() {
		StringBuffer sb = new StringBuffer("new xforms.XFLoad2(");
		sb.append(getAttrValue("target")).append(",");
		sb.append(toScriptParam(getAttribute("if"))).append(",");
		sb.append(toScriptParam(getAttribute("while")));
		sb.append(")");
		return sb.toString();
	}

	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Load.class);

}
