/*
 * Compiles a dispatch element into new xforms.XFDispatch(name, target, if, while, isquiet), then
 * chains context entries onto the constructed object.
 */
package net.zennonix.compiler.xforms.actions;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;

/**
 * A través de esta action se dispara cualquier tipo de evento.
 * 
 */
@ElementAnnotation(attributes = "name, target, bubbles?, cancelable?, $events", childs = "")
public class Dispatch extends AbstractAction {
	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Dispatch.class);

    public Dispatch(String nodeName) {
        super(nodeName);
    }

    public String buildAction() {
        StringBuffer sb = new StringBuffer("new xforms.XFDispatch(");
        sb.append(toScriptParam(getAttribute("name"))).append(",");
        sb.append(toScriptParam(getAttribute("target"))).append(",");
        sb.append(toScriptParam(getAttribute("if"))).append(",");
        sb.append(toScriptParam(getAttribute("while"))).append(",");
        sb.append(getAttrValue(this, "isquiet", "false"));
        sb.append(")");

        // Must follow the closing parenthesis, because each xxforms:context child adds an
        // .addContext(...) call to the finished constructor expression. With no such children,
        // nothing is appended.
        addContexts(sb);

        return sb.toString();
    }
}
