/*
 * Label element whose processing may request an id and whose script, a client label object built
 * from its ref binding, is emitted only outside items and only when ref or bind is present; inside
 * a grid select no id is requested and no script emitted.
 */
package net.zennonix.compiler.xforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;
import net.zennonix.compiler.XNode;
import net.zennonix.compiler.xxforms.GridSelect;

/**
 * XForms标签元素
 */
@ElementAnnotation(childs = "xf:output*, $htmlbody", attributes = "[ref | bind]?, model?")
public class Label extends XFormsElement implements Control {

    public static final Creator CREATOR = new DefaultCreator(
            "http://www.callavel.com/xforms", Label.class);

    public Label(String id) {
        super(id);
    }

    public void process() {
        super.process();
		if (parentNode instanceof GridSelect)
			return;
		XNode ref = getAttribute("ref");
		XNode binding = getAttribute("bind");
		// setIdIfNeeded runs when ref is present or bind is absent, so only a label bound solely
		// through bind skips it.
		if (ref != null || binding == null) {
			setIdIfNeeded();
		}
	}

    public boolean isInItem() {
        XNode parent = getParentNode();
        String pName = parent.getNodeName();
        // An itemset parent always counts, while an item parent counts only when the item's own
        // parent is not named tree.
        return pName.equals("itemset")
                || (pName.equals("item") && !parent.getParentNode().getNodeName().equals("tree"));
    }

    public String toScript() {
        if (parentNode instanceof GridSelect)
			return "";
        if (!isInItem() && (getAttribute("ref") != null || getAttribute("bind") != null)) {
        	StringBuffer ret = new StringBuffer("var ").append(getVarId());
            ret.append("=new xforms.XFLabel(").append(toScriptParam(getId())).append(",");
            ret.append(toStriptBinding("ref")).append(");");
            return ret.toString();
		} else
			return "";
    }

}
