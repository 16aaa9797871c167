/*
 * Checks and scripts an output control. Processing rejects an output placed in the label of an
 * item or itemset whose select uses a minimal or compact appearance. toScript emits a line
 * creating a client output object from its id, ref binding, mediatype and format.
 */
package net.zennonix.compiler.xforms;

import net.zennonix.compiler.Context;
import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;
import net.zennonix.compiler.XElement;
import net.zennonix.compiler.XNode;

@ElementAnnotation(requiredId = true, childs = "xf:label?, xf:help?, xf:hint?, xf:alert?, $actions", attributes = "[ref | bind | value], model?, appearance?, mediatype?")
public class Output extends XFormsElement implements Control {
    public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Output.class);

    public Output(String id) {
        super(id);
    }

    /**
     * The variable lable climbs three levels: output to label, label to item or itemset, then that
     * element's parent, whose appearance decides. For example, an output in a label in an item
     * under a select1 with appearance compact records an error on this output through the shared
     * context.
     */
    public void process() {
        super.process();
        XNode lable = getParentNode();
        if (lable instanceof Label) {
            lable = lable.getParentNode();
            if (lable instanceof Item || lable instanceof Itemset) {
                XNode appearance = ((XElement)lable.getParentNode()).getAttribute("appearance");
                if (appearance != null) {
                    String value = appearance.getNodeValue();
                    if ("minimal".equals(value) || "compact".equals(value)) {
                        Context.getInstance().addError(this, "Item with appearance minimal or compact can't have a output descendent");
                    }
                }
            }
        }
    }

    @Override
    public String toScript() {
        StringBuffer sb = new StringBuffer("var ").append(getVarId())
                .append("=new xforms.XFOutput(").append(toScriptParam(getId()))
                .append(",").append(toStriptBinding("ref")).append(",")
                .append(getAttrValue("mediatype")).append(",").append(getAttrValue("format")).append(");");
        return sb.toString();
    }
}
