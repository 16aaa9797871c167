/*
 * Compiles an action element into an xforms.XFRun constructor call.
 */
package net.zennonix.compiler.xxforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.xforms.actions.AbstractAction;

public class Run extends AbstractAction {

	public Run(String name) {
		super(name);
		setNamespaceURI("http://www.callavel.com/xforms");
	}

	/**
	 * Arguments are positional: the ref binding, the if and while conditions, and the thisId
	 * attribute, each attribute passed through toScriptParam.
	 */
	public String buildAction() {
		StringBuffer sb = new StringBuffer("new xforms.XFRun(");
		sb.append(toStriptBinding("ref")).append(",");
		sb.append(toScriptParam(getAttribute("if"))).append(",");
		sb.append(toScriptParam(getAttribute("while"))).append(",");
		sb.append(toScriptParam(getAttribute("thisId")));
		sb.append(")");

		return sb.toString();
	}

	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Run.class);

}
