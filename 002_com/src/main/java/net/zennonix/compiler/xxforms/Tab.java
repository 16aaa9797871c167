/*
 * Compiles a tab element into an xforms.XFTab constructor call that is tied to its parent's script
 * variable.
 */
package net.zennonix.compiler.xxforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.xforms.Control;

public class Tab extends XXFormsElement implements Control {
	
	public Tab(String name) {
		super(name);
	}
	
	public String toScript() {
		StringBuffer sb = new StringBuffer("new xforms.XFTab(");
		sb.append(toScriptParam(getId())).append(",");			// id
		sb.append(toScriptParam(getAttribute("label"))).append(",");		// label
		// The parent must be an XXFormsElement; its variable must already be declared in the
		// script, as Tabbar's toScript does.
		sb.append(((XXFormsElement)this.getParentNode()).getVarId()).append(",");		// tabbar实例
		sb.append(toStriptBinding("ref")).append(",");			// binding
		// Width defaults to * when the attribute is absent.
		sb.append(toScriptParam(getAttrValue(this, "width", "*"))).append(",");		// width
		sb.append(toScriptParam(getAttribute("level")));			// level
		sb.append(");");
		
		return sb.toString();
	}
	
	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Tab.class);

}
