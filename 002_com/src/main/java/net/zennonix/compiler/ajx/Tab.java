package net.zennonix.compiler.ajx;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;
import net.zennonix.compiler.xforms.Control;
import net.zennonix.compiler.xforms.XFormsElement;

/**
 * One tab of an ajx:tabs; like a case, its content is a control scope of its own.
 */
@ElementAnnotation(requiredId = true, parent = "ajx:tabs", childs = "$htmlbody, $controls, xf:switch*, ajx:tabs*, xf:repeat*, xf:group*", attributes = "label?, selected?")
public class Tab extends XFormsElement implements Control {

	public Tab(String name) {
		super(name);
	}

	public static final Creator CREATOR = new DefaultCreator(AjxLibrary.NAMESPACE, Tab.class);

	/**
	 * The parent tabs' script declares the variable passed here, so it must run first.
	 */
	public String toScript() {
		StringBuffer sb = new StringBuffer("new xforms.XFTab(");
		sb.append(toScriptParam(getId())).append(",");
		sb.append(toScriptParam(getAttribute("label"))).append(",");
		sb.append(((XFormsElement) getParentNode()).getVarId()).append(",");
		sb.append(toStriptBinding("ref")).append(");");
		return sb.toString();
	}
}
