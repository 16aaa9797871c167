/*
 * Declares the item element found under select, select1 or tree. Except under tree it must have a
 * value child, checked in process, and toScript turns it into a var assignment of a new
 * xforms.XFItem. It shares its simple name with the Item class in the tokens package.
 */
package net.zennonix.compiler.xforms;

import net.zennonix.compiler.Context;
import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;
import net.zennonix.compiler.XNode;
import net.zennonix.compiler.tokens.Prefix;

@ElementAnnotation(requiredId = true,
    parent = "[xf:select | xf:select1 | xf:tree]",
    childs = "xf:label, xf:value?, xf:help?, xf:hint?, xf:alert?, $actions")
public class Item extends XFormsElement implements Control {
    public static final Creator CREATOR = new DefaultCreator(Prefix.xf.getNamespace(), Item.class);

    public Item(String id) {
        super(id);
    }

	public void process() {
        super.process();
        XNode parent = getParentNode();
        boolean isValue = false ;
        // Only the parent's node name is compared, so any parent named tree skips the check,
        // whatever its namespace.
        if (!"tree".equals(parent.getNodeName())) {
            for (XNode node: getChildNodes()) {
                if (node.getNodeName().equals("value")) {
                    isValue = true;
                }
            }
            if (!isValue) {
            	Context.getInstance().addError(Item.this, "Required child value");
            }
        }
	}
	public String toScript() {
		XNode parent = getParentNode();
        if (parent.getNodeName().equals("tree"))
        	return "";
        XFormsElement value = null;
        XFormsElement select = null;
        // The child named value goes to value; every other child overwrites select, so the last
        // non-value child supplies the binding, e.g. children label, value, hint give hint.
        for (XNode node: getChildNodes()) {
           if (node.getNodeName().equals("value")) {
               value = (XFormsElement)node;
           } else {
               select = (XFormsElement)node;
           }
        }
		StringBuffer sb = new StringBuffer("var ");
        sb.append(this.getVarId());
		sb.append("=new xforms.XFItem(");
        String id = getId();
        // Nodes named other than item get an id built from getNumber, e.g. number 3 gives
        // xf-itemset-item-3.
        if (!this.getNodeName().equals("item")) {
            id = "xf-itemset-item-" + this.getNumber();
        }
	    // With no value child the third argument is an empty string, so nothing follows the last
	    // comma.
	    sb.append(toScriptParam(id)).append(",")
          .append(select.toStriptBinding("ref")).append(",")
          .append(value!=null?value.toStriptBinding("ref"):"");
        sb.append(");");
		return sb.toString();
	}
}
