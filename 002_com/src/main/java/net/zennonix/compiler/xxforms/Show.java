/*
 * Compiles a show-style action into an xforms.XFShow constructor call whose first argument tells
 * whether this element shows.
 */
package net.zennonix.compiler.xxforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.xforms.actions.AbstractAction;

public class Show extends AbstractAction {

	public Show(String name) {
		super(name);
		setNamespaceURI("http://www.callavel.com/xforms");
	}

	/**
	 * The dialog attribute goes last, after the if and while conditions.
	 */
	public String buildAction() {
		StringBuffer sb = new StringBuffer("new xforms.XFShow(");
		sb.append(isShow() ? "true" : "false").append(",");
		sb.append(toScriptParam(getAttribute("if"))).append(",");
		sb.append(toScriptParam(getAttribute("while"))).append(",");
		sb.append(toScriptParam(getAttribute("dialog")));
		sb.append(")");
		return sb.toString();
	}

	/**
	 * True only for the node name show; any other name this class is created for yields false.
	 */
	private boolean isShow() {
		return getNodeName().equals("show");
	}

	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Show.class);

}
