/*
 * Compiles a group action into one xf._n(...) expression. Its if, while, target, thisId and
 * isquiet come from its own attributes, followed by one .add(...) per child in document order.
 * Action children contribute their own buildAction, and any other child is built as a Variable.
 * The group reports a synchronous send when any nested action does.
 */
package net.zennonix.compiler.xforms.actions;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;
import net.zennonix.compiler.XNode;
import net.zennonix.compiler.xxforms.Variable;

/**
 * Va a ejecutar las actions que contenga por orden
 * 
 */
@ElementAnnotation(attributes = "$events", childs = "$actions")
public class Action extends AbstractAction {
	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Action.class);

    public Action(String nodeName) {
        super(nodeName);
    }
   
    public String buildAction() {
        StringBuffer sb = new StringBuffer();
        
    	sb.append("xf._n(");
        sb.append(toScriptParam(getAttribute("if"))).append(",");
    	sb.append(toScriptParam(getAttribute("while"))).append(",");
        sb.append(toScriptParam(getAttribute("target"))).append(",");
        sb.append(toScriptParam(getAttribute("thisId"))).append(",");
        sb.append(getAttrValue(this, "isquiet", "false"));
        sb.append(")");
        
        // Each child node is cast: a child that is not an action must be a Variable, or the cast
        // throws ClassCastException. For example, two children give xf._n(...).add(a).add(b).
        for (XNode item : getChildNodes()) {
            sb.append(".add(");
            
            if (item instanceof AbstractAction) {
                sb.append(((AbstractAction) item).buildAction());
            }else {
                sb.append(((Variable) item).buildAction());
            }
            sb.append(")");
        }
        
        return sb.toString();
    }

    /**
     * ORs over the direct action children, and each nested Action repeats this, so a synchronous
     * Send at any depth counts. Once the result is true, the short-circuit stops querying later
     * children.
     */
    public boolean hasSendSynchronous(){
    	boolean result = false;
        for (XNode item : getChildNodes()) {
            if (item instanceof AbstractAction) {
                result = result || ((AbstractAction) item).hasSendSynchronous();
            }
        }
    	return result;
    }
    
}
