/*
 * Compiles a setvalue element into new xforms.XFSetvalue(...) with seven positional arguments: the
 * ref binding, value, index, the value of the first child node, if, while and isquiet.
 */
package net.zennonix.compiler.xforms.actions;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;
import net.zennonix.compiler.XNode;

/**
 * Cambia el valor de un nodo en el DataModel
 */
@ElementAnnotation(attributes = "[ref | bind]?, model?, value?, $events", childs = "")
public class Setvalue extends AbstractAction {
	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Setvalue.class);

    public Setvalue(String nodeName) {
        super(nodeName);
    }
  
    // TODO: controlar cuando value(attr) o the body.

    public String buildAction() { 
        StringBuffer sb = new StringBuffer("new xforms.XFSetvalue(");
        sb.append(toStriptBinding("ref")).append(",");
        sb.append(toScriptParam(getAttribute("value"))).append(",");
        sb.append(toScriptParam(getAttribute("index"))).append(",");
        // Only the first child node's value is used, so content split over several child nodes
        // loses everything after the first. With no children, the fourth argument is the literal
        // null, which keeps the argument count fixed at seven.
        if (getChildNodes().size() > 0) {
            XNode node = getChildNodes().get(0);
            sb.append(toScriptParam(node.getNodeValue())).append(",");
        } else {
            sb.append("null" + ",");
        }
        sb.append(toScriptParam(getAttribute("if"))).append(",");
        sb.append(toScriptParam(getAttribute("while"))).append(",");
        sb.append(getAttrValue(this, "isquiet", "false"));
        sb.append(")");
        
        return sb.toString();
    }

    
}
