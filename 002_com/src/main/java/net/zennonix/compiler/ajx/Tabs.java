/*
 * Compiles an ajx:tabs element into a script line that declares a variable holding an XFTabBar,
 * built from the element's id and its ref binding. Each child tab passes that variable, so this
 * line must come before the tabs' own lines.
 */
package net.zennonix.compiler.ajx;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;
import net.zennonix.compiler.xforms.Control;
import net.zennonix.compiler.xforms.XFormsElement;

/**
 * Tab set; its tabs pass the variable declared here.
 */
@ElementAnnotation(requiredId = true, childs = "ajx:tab+", attributes = "[ref | bind]?, model?")
public class Tabs extends XFormsElement implements Control {

	public Tabs(String name) {
		super(name);
	}

	public static final Creator CREATOR = new DefaultCreator(AjxLibrary.NAMESPACE, Tabs.class);

	public String toScript() {
		StringBuffer sb = new StringBuffer();
		sb.append("var ").append(getVarId()).append("=new xforms.XFTabBar(");
		sb.append(toScriptParam(getId())).append(",");
		sb.append(toStriptBinding("ref")).append(");");
		return sb.toString();
	}
}
