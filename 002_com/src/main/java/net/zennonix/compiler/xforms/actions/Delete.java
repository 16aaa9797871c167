/*
 * Turns a delete element into a new xforms.XFDelete(...) expression. The eight arguments are
 * positional: nodeset, model, bind, at, context, if, while, then isquiet. This order differs from
 * the order of attributes in the element annotation.
 */
package net.zennonix.compiler.xforms.actions;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;

/**
 * Elimina un nodo en un DataModel.
 */
@ElementAnnotation(attributes = "[nodeset | bind], model?, context?, at, $events", childs = "")
public class Delete extends AbstractAction {
	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Delete.class);

    public Delete(String nodeName) {
        super(nodeName);
    }

    /**
     * The order of these appends must match the parameters of the script constructor. Moving one
     * shifts every later value into the wrong slot.
     */
    public String buildAction() {
        StringBuffer sb = new StringBuffer("new xforms.XFDelete(");
        sb.append(toScriptParam(getAttribute("nodeset"))).append(",");
        sb.append(toScriptParam(getAttribute("model"))).append(",");
        sb.append(toScriptParam(getAttribute("bind"))).append(",");
        sb.append(toScriptParam(getAttribute("at"))).append(",");
        sb.append(toScriptParam(getAttribute("context"))).append(",");
        sb.append(toScriptParam(getAttribute("if"))).append(",");
        sb.append(toScriptParam(getAttribute("while"))).append(",");
        sb.append(getAttrValue(this, "isquiet", "false"));
        sb.append(")");
        
        return sb.toString();
    }
    
}
