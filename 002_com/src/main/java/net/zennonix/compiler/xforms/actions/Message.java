/*
 * Compiles a message into new xforms.XFMessage(...). It passes the element's id first, then two
 * bindings, ref and value, then level, if, while and isquiet.
 */
package net.zennonix.compiler.xforms.actions;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;

/**
 * Muestra un mensaje
 */
@ElementAnnotation(requiredId = true, childs = "xf:output*", attributes = "[ref | bind]?, model?, level, $events")
public class Message extends AbstractAction {
	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Message.class);

    public Message(String nodeName) {
        super(nodeName);
    }
    
    public String buildAction() {
        StringBuffer sb = new StringBuffer("new xforms.XFMessage(");
        // The id goes first, and the element annotation marks it as required, so every message has
        // one to pass here.
        sb.append(toScriptParam(getAttribute("id"))).append(",");
        sb.append(toStriptBinding("ref")).append(",");
        sb.append(toStriptBinding("value")).append(",");
        sb.append(toScriptParam(getAttribute("level"))).append(",");
        sb.append(toScriptParam(getAttribute("if"))).append(",");
        sb.append(toScriptParam(getAttribute("while"))).append(",");
        sb.append(getAttrValue(this, "isquiet", "false")); 
        sb.append(")");

        return sb.toString();
    }
}
