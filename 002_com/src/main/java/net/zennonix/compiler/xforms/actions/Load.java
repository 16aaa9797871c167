/*
 * Compiles a load element into new xforms.XFLoad(...) from the ref binding, resource, show, if,
 * while and isquiet, in that order.
 */
package net.zennonix.compiler.xforms.actions;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;

/**
 * Carga una pestaña (window).
 */
@ElementAnnotation(attributes = "[ref | bind]?, model?, resource?, show?, $events", childs = "")
public class Load extends AbstractAction {
	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Load.class);

    public Load(String nodeName) {
        super(nodeName);
    }

    public String buildAction() {
        StringBuffer sb = new StringBuffer("new xforms.XFLoad(");
        // The binding comes from toStriptBinding, which is given the attribute name rather than
        // the attribute node. CloseDialog, Message and Setvalue do the same.
        sb.append(toStriptBinding("ref")).append(",");
        sb.append(toScriptParam(getAttribute("resource"))).append(",");
        sb.append(toScriptParam(getAttribute("show"))).append(",");
        sb.append(toScriptParam(getAttribute("if"))).append(",");
        sb.append(toScriptParam(getAttribute("while"))).append(",");
        sb.append(getAttrValue(this, "isquiet", "false"));
        sb.append(")");
        
        return sb.toString();
    }
    
}
