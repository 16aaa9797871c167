/*
 * Compiles a toggle element into new xforms.XFToggle(case, if, while, isquiet). The case attribute
 * goes first, and all but isquiet go through toScriptParam.
 */
package net.zennonix.compiler.xforms.actions;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;

/**
 * Alterna los casos
 * 
 */
@ElementAnnotation(attributes = "case, $events", childs = "")
public class Toggle extends AbstractAction {
	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Toggle.class);

    public Toggle(String nodeName) {
        super(nodeName);
    }

    public String buildAction() {
        StringBuffer sb = new StringBuffer("new xforms.XFToggle(");
        sb.append(toScriptParam(getAttribute("case"))).append(",");
        sb.append(toScriptParam(getAttribute("if"))).append(",");
        sb.append(toScriptParam(getAttribute("while"))).append(",");
        sb.append(getAttrValue(this, "isquiet", "false"));
        sb.append(")");

        return sb.toString();
    }

}
