/*
 * Compiles a menu item into a script variable holding a new xforms.XFMenuItem, then adds that
 * variable to the nearest enclosing menu's variable.
 */
package net.zennonix.compiler.xxforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.XNode;

public class MenuItem extends XXFormsElement {

	public MenuItem(String name) {
		super(name);
	}

	public String toScript() {
		StringBuffer buf = new StringBuffer();
		buf.append("var " + getVarId() + " = new xforms.XFMenuItem(");
		buf.append(toScriptParam(getId())).append(","); // id
		buf.append(getParentMenuItemID()).append(","); // parentID
		buf.append(getAttrValue("label")).append(","); // label
		// Disabled is emitted as the quoted string 'true' or 'false', not as a boolean literal.
		buf.append(getAttrValue(this, "disabled", "true", "'true'", "'false'")).append(","); // disabled
		buf.append(getAttrValue("type")).append(","); // type
		buf.append(getNumber()).append(","); // position
		buf.append(toStriptBinding("ref")).append(","); // ref(选中状态绑定)
		buf.append(getAttrValue("img")).append(","); // img
		// disImg takes precedence; dis-img is read only when disImg is absent.
		if (getAttribute("disImg") != null) { // disImg
			buf.append(getAttrValue("disImg"));
		} else {
			buf.append(getAttrValue("dis-img"));
		}
		buf.append(");");
		buf.append(getMenuVarID()).append(".addItem(");
		buf.append(getVarId());
		buf.append(");");

		return buf.toString();
	}

	/**
	 * Nested items pass their parent item's id quoted, for example 'file'; a top-level item passes
	 * an empty string.
	 */
	private String getParentMenuItemID() {
		if (this.parentNode instanceof MenuItem) {
			return "'" + ((MenuItem) this.parentNode).getId() + "'";
		}
		return "''";
	}

	/**
	 * Walks up through all ancestors, not just the parent, so items nested in other items still
	 * reach their Menu.
	 */
	private String getMenuVarID() {
		XNode node = getParentNode();
		while (node != null) {
			if (node instanceof Menu) {
				return ((Menu) node).getVarId();
			}
			node = node.getParentNode();
		}
		return null;
	}

	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", MenuItem.class);

}
