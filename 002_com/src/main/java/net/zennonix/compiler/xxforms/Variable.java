/*
 * Compiles a variable element two ways: toScript registers it under an id, and buildAction returns
 * a variable object for use inside actions.
 */
package net.zennonix.compiler.xxforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.XNode;
import net.zennonix.compiler.xforms.Model;
import net.zennonix.compiler.xforms.actions.Action;

public class Variable extends XXFormsElement {

	public Variable(String name) {
		super(name);
	}

	public String toScript() {
		// Inside an action the variable is emitted through buildAction instead, so toScript adds
		// nothing.
		if (this.parentNode instanceof Action) {
			return "";
		}

		String id;
		// A variable under a model registers under the model's id. Elsewhere an id attribute is
		// created from getId when missing, so the element and the script use the same id.
		if (this.parentNode instanceof Model) {
			id = ((Model) this.parentNode).getId();
		} else {
			if (getAttribute("id") == null) {
				XNode attr = this.getOwnerDocument().createAttributeNS("", "id",
						false);
				id = this.getId();
				attr.setNodeValue(id);
				addAttribute(attr);
			} else {
				id = getAttribute("id").getNodeValue();
			}
		}

		StringBuffer sb = new StringBuffer();
		sb.append("xforms.XXFVariable.register('");
		sb.append(id).append("',");
		sb.append(getAttrValue("name")).append(",");
		sb.append(getAttrValue("select"));
		sb.append(");");
		return sb.toString();
	}

	/**
	 * Only name and select are passed; no id is involved here.
	 */
	public String buildAction() {
		StringBuffer sb = new StringBuffer();
		sb.append("new xforms.XXFVariable.Var(");
		sb.append(getAttrValue("name")).append(",");
		sb.append(getAttrValue("select"));
		sb.append(")");
		return sb.toString();
	}

	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Variable.class);

}
