/*
 * Compiles a tab bar element into a script variable holding a new xforms.XFTabBar, which child
 * tabs reference through getVarId.
 */
package net.zennonix.compiler.xxforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.xforms.Control;

public class Tabbar extends XXFormsElement implements Control {

	public Tabbar(String name) {
		super(name);
	}

	public String toScript() {
		StringBuffer sb = new StringBuffer();
		sb.append("var " + getVarId() + " = new xforms.XFTabBar(");
		sb.append(toScriptParam(getId())).append(",");
		sb.append(toStriptBinding("ref")).append(",");
		sb.append(getAttrValue("skin")).append(",");
		sb.append(getAttrValue("skin-colors")).append(",");
		// Mode defaults to top; skin and skin-colors are appended without toScriptParam.
		sb.append(toScriptParam(getAttrValue(this, "mode", "top")));
		sb.append(");");

		return sb.toString();
	}

	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Tabbar.class);

}
