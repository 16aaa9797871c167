/*
 * Compiles a menu element into a script variable that holds a new xforms.XFMenu, plus optional
 * setup calls on that variable.
 */
package net.zennonix.compiler.xxforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.XElement;

public class Menu extends XXFormsElement {

	public Menu(String name) {
		super(name);
	}

	public String toScript() {
		StringBuffer buf = new StringBuffer();
		buf.append("var " + getVarId() + " = new xforms.XFMenu(");
		buf.append(toScriptParam(getId())).append(",");
		buf.append(getAttrValue("appearance"));
		buf.append(");");

		// A context menu is bound to targetID, else to the quoted id of the parent element, else
		// to an empty string. A body click handler is attached to hide it; the parent must be an
		// XElement for the cast.
		if (testAttrValue(this, "appearance", "context")) {
			buf.append(getVarId()).append(".menu.addContextZone(");
			if (getAttribute("targetID") != null) {
				buf.append(getAttrValue("targetID"));
			} else if (((XElement) this.parentNode).getAttribute("id") != null) {
				buf.append("'" + ((XElement) this.parentNode).getAttribute("id").getNodeValue() + "'");
			} else {
				buf.append("''");
			}
			buf.append(");");
			buf.append("xforms.Event.attach(document.body, \"click\", function(){");
			buf.append(getVarId());
			buf.append(".hide()});");
		}

		// setOpenMode is emitted only when open-mode is present.
		if (getAttribute("open-mode") != null) {
			buf.append(getVarId()).append(".menu.setOpenMode(");
			buf.append(getAttrValue("open-mode"));
			buf.append(");");
		}

		return buf.toString();
	}

	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Menu.class);

}
