/*
 * One class serves several element names. The node name is spliced into the event name, so an
 * element named "reset" compiles to new xforms.XFDispatch('xforms-reset', model, if, while).
 */
package net.zennonix.compiler.xforms.actions;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;

/**
 * Es algo asi como un alias de action: dispara el evento
 * xforms-<nombre del nodo> sobre el modelo.
 * 
 */
@ElementAnnotation(attributes = "model?, $events", childs = "")
public class ModelAction extends AbstractAction {
	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", ModelAction.class);

    public ModelAction(String nodeName) {
        super(nodeName);
    }

    public String buildAction() {
        StringBuffer sb = new StringBuffer("new xforms.XFDispatch('xforms-");
        sb.append(getNodeName()).append("',");
        // The literal xforms.defaultModel goes along with the model attribute. It is unquoted, so
        // it stays a script reference rather than a string.
        sb.append(toScriptParam(getAttribute("model"), "xforms.defaultModel")).append(",");
        sb.append(toScriptParam(getAttribute("if"))).append(",");
        sb.append(toScriptParam(getAttribute("while")));
        sb.append(")");
        return sb.toString();
    }

}
