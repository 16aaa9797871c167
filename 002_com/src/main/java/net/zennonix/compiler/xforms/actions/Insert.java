/*
 * Compiles an insert element into a new xforms.XFInsert(...) expression with ten positional
 * arguments: nodeset, model, bind, at, position, origin, context, if, while, then isquiet. Every
 * attribute except isquiet goes through toScriptParam.
 */
package net.zennonix.compiler.xforms.actions;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;

/**
 * Inserta un nodo en un DataModel.
 */
@ElementAnnotation(attributes = "[nodeset | bind], model?, at?, position?, origin?, context?, $events", childs = "")
public class Insert extends AbstractAction {
	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Insert.class);

    public Insert(String nodeName) {
        super(nodeName);
    }

    public String buildAction() {
        StringBuffer sb = new StringBuffer("new xforms.XFInsert(");
        sb.append(toScriptParam(getAttribute("nodeset"))).append(",");
        sb.append(toScriptParam(getAttribute("model"))).append(",");
        sb.append(toScriptParam(getAttribute("bind"))).append(",");
        sb.append(toScriptParam(getAttribute("at"))).append(",");
        // This is the only argument here built with a second value. The literal 'after' is passed
        // along with position, already quoted so it reaches the script as a string.
        sb.append(toScriptParam(getAttribute("position"), "'after'")).append(",");
        sb.append(toScriptParam(getAttribute("origin"))).append(",");
        sb.append(toScriptParam(getAttribute("context"))).append(",");
        sb.append(toScriptParam(getAttribute("if"))).append(",");
        sb.append(toScriptParam(getAttribute("while"))).append(",");
        sb.append(getAttrValue(this, "isquiet", "false"));
        sb.append(")");

        return sb.toString();
    }
    
}
