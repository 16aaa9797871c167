/*
 * Turns an itemset inside a select or select1 into one line of client script. The parent's
 * appearance attribute decides between a repeat object and an itemset object. Under a grid select
 * it returns an empty string.
 */
package net.zennonix.compiler.xforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;
import net.zennonix.compiler.XElement;
import net.zennonix.compiler.XNode;
import net.zennonix.compiler.xxforms.GridSelect;

@ElementAnnotation(requiredId = false, parent = "[select | select1]", childs = "xf:label, xf:value, xf:help?, xf:hint?, xf:alert?, $actions", attributes = "[nodeset | bind], model?")
public class Itemset extends Item implements Control {
    public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Itemset.class);

    public Itemset(String id) {
        super(id);
    }

    public String toScript() {
        if (getParentNode() instanceof GridSelect)
            return "";

        XNode xnode = ((XElement) getParentNode()).getAttribute("appearance");
        StringBuffer ret = new StringBuffer("var ").append(getVarId());

        // Only the exact value full picks the repeat form, which is followed by the inherited item
        // script; a missing attribute or any other value takes the itemset form.
        if (xnode != null && "full".equals(xnode.getNodeValue())) {
            ret.append("=new xforms.XFRepeat(").append(
					toScriptParam(this.getId())).append(",").append(
					toStriptBinding("nodeset"));
            ret.append(");");
            ret.append(super.toScript());
        } else {

			XFormsElement content = null;
			XFormsElement value = null;

			// Each child named value overwrites value and every other child overwrites content, so
			// the last of each kind wins: with children label, value, hint, content ends as hint
			// and its ref becomes the content binding.
			for (XNode node : this.getChildNodes()) {
				if (node.getNodeName().equals("value")) {
					value = (XFormsElement) node;
				} else {
					content = (XFormsElement) node;
				}
			}

			ret.append("=new xforms.XFItemset(").append(
					toScriptParam(this.getId())).append(",").append(
					toStriptBinding("nodeset")).append(",")
					.append(content.toStriptBinding("ref")).append(",").append(
							value.toStriptBinding("ref"));
			ret.append(");");
		}

        return ret.toString();
    }
}
