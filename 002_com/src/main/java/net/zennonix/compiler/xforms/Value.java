/*
 * Handles a value element. Processing may write an explicit id attribute, and toScript emits a
 * client object only when the element stands outside an item or itemset and carries ref or bind.
 */
package net.zennonix.compiler.xforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;
import net.zennonix.compiler.XNode;
import net.zennonix.compiler.xxforms.GridSelect;

@ElementAnnotation(childs = "", attributes = "[ref | bind]?, model?")
public class Value extends XFormsElement {

	public static final Creator CREATOR = new DefaultCreator(
			"http://www.callavel.com/xforms", Value.class);

	public Value(String id) {
		super(id);
	}

	public void process() {
		super.process();
		if (parentNode instanceof GridSelect)
			return;
		XNode ref = getAttribute("ref");
		XNode binding = getAttribute("bind");
		// An id attribute is written only when none exists and the element has ref or lacks bind.
		// A value bound solely through bind therefore gets no id, and inside a grid select nothing
		// is written.
		if (getAttribute("id") == null && (ref != null || binding == null)) {
			setAttributeNS(null, "id", getId());
		}
	}

	public boolean isInItem() {
		String pName = getParentNode().getNodeName();
		return (pName.equals("item") || pName.equals("itemset"));
	}

	public String toScript() {
		if (parentNode instanceof GridSelect)
			return "";
		if (!isInItem()
				&& (getAttribute("ref") != null || getAttribute("bind") != null)) {
			StringBuffer ret = new StringBuffer("var ").append(getVarId())
					.append("=new xforms.XFLabel(").append(
							toScriptParam(getId())).append(",");
			ret.append(toStriptBinding("ref")).append(");");

			return ret.toString();
		} else
			return "";
	}

}
