/*
 * Builds the script call that closes a dialog: new xforms.XFCloseDialog with the ref binding,
 * level, if and while, in that order. Unlike most actions here, it passes no isquiet argument.
 */
package net.zennonix.compiler.xforms.actions;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;

/**
 * Cierra el dialogo.
 */
@ElementAnnotation(attributes = "ref, level, $events", childs = "")
public class CloseDialog extends AbstractAction {
	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", CloseDialog.class);

    public CloseDialog(String nodeName) {
        super(nodeName);
    }

    public String buildAction() {
        StringBuffer sb = new StringBuffer("new xforms.XFCloseDialog(");
        sb.append(toStriptBinding("ref")).append(",");
        sb.append(toScriptParam(getAttribute("level"))).append(",");
        sb.append(toScriptParam(getAttribute("if"))).append(",");
        sb.append(toScriptParam(getAttribute("while")));
        sb.append(")");
        
        return sb.toString();
    }

    /**
     * Gives the same answer as the inherited method: closing a dialog never counts as a
     * synchronous send.
     */
    public boolean hasSendSynchronous(){
    	return false;
    }
    
}
