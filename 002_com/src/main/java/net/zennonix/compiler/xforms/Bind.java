package net.zennonix.compiler.xforms;

import net.zennonix.compiler.BaseElement;
import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;

/**
 * Model item properties for the nodes that nodeset selects.
 */
@ElementAnnotation(requiredId = true, parent = "[xf:model | xf:bind]", childs = "xf:bind*", attributes = "nodeset, type?, readonly?, required?, relevant?, calculate?, constraint?")
public class Bind extends CoreElement {
	public static final Creator CREATOR = new DefaultCreator(
			"http://www.callavel.com/xforms", Bind.class);

	public Bind(String id) {
		super(id);
	}

	/**
	 * Arguments are id, the parent's id, nodeset, type, then the readonly, required, relevant,
	 * calculate and constraint expressions; a missing attribute gives null.
	 */
	public String toScript() {
		StringBuffer ret = new StringBuffer("new xforms.XFBind(");
		ret.append(toScriptParam(getId())).append(",");
		ret.append(toScriptParam(((BaseElement) parentNode).getId())).append(",");
		ret.append(toScriptParam(getAttribute("nodeset"))).append(",");
		ret.append(toScriptParam(getAttribute("type") == null ? null : getAttribute("type").getNodeValue())).append(",");
		ret.append(toScriptParam(getAttribute("readonly"))).append(",");
		ret.append(toScriptParam(getAttribute("required"))).append(",");
		ret.append(toScriptParam(getAttribute("relevant"))).append(",");
		ret.append(toScriptParam(getAttribute("calculate"))).append(",");
		ret.append(toScriptParam(getAttribute("constraint"))).append(");");
		return ret.toString();
	}
}
