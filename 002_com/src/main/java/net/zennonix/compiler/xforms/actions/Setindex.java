/*
 * Compiles a setindex element into new xforms.XFSetindex(repeat, index, if, while, isquiet). The
 * first four go through toScriptParam in that order, and isquiet comes from getAttrValue with
 * "false" as its fallback.
 */
package net.zennonix.compiler.xforms.actions;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;

/**
 * Cambia el current index de un nodeset repeat.
 */
@ElementAnnotation(attributes = "repeat, index, $events", childs = "")
public class Setindex extends AbstractAction {
	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Setindex.class);

	public Setindex(String nodeName) {
		super(nodeName);
	}

	public String buildAction() {
		StringBuffer sb = new StringBuffer("new xforms.XFSetindex(");
		sb.append(toScriptParam(getAttribute("repeat"))).append(",");
		sb.append(toScriptParam(getAttribute("index"))).append(",");
		sb.append(toScriptParam(getAttribute("if"))).append(",");
		sb.append(toScriptParam(getAttribute("while"))).append(",");
		sb.append(getAttrValue(this, "isquiet", "false"));
		sb.append(")");

		return sb.toString();
	}
}
