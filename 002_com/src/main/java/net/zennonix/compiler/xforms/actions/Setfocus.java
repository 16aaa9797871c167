/*
 * Compiles a setfocus element into a dispatch of xforms-focus. The control attribute is its
 * target, followed by if, while and isquiet.
 */
package net.zennonix.compiler.xforms.actions;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;

/**
 * Establece el foco del control seleccionado en el atributo control.
 */
@ElementAnnotation(attributes = "control, $events", childs = "")
public class Setfocus extends AbstractAction {
	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Setfocus.class);

	public Setfocus(String nodeName) {
		super(nodeName);
	}

	public String buildAction() {
		StringBuffer sb = new StringBuffer(
				"new xforms.XFDispatch('xforms-focus',");
		sb.append(toScriptParam(getAttribute("control"))).append(",");
		sb.append(toScriptParam(getAttribute("if"))).append(",");
		sb.append(toScriptParam(getAttribute("while"))).append(",");
		sb.append(getAttrValue(this, "isquiet", "false"));
		sb.append(")");

		return sb.toString();
	}
}
