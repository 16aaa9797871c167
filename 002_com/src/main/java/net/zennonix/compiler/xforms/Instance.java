package net.zennonix.compiler.xforms;

import net.zennonix.compiler.BaseElement;
import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;

/**
 * Data instance of a model. Its content is the instance data and stays in the page as written.
 */
@ElementAnnotation(requiredId = true, parent = "xf:model", attributes = "src?, srcXML?, kind?")
public class Instance extends CoreElement {
	public static final Creator CREATOR = new DefaultCreator(
			"http://www.callavel.com/xforms", Instance.class);

	public Instance(String id) {
		super(id);
	}

	/**
	 * Arguments are id, the model's id, src, srcXML and kind; a missing attribute gives null.
	 */
	public String toScript() {
		StringBuffer ret = new StringBuffer("new xforms.XFInstance(");
		ret.append(toScriptParam(getId())).append(",");
		ret.append(toScriptParam(((BaseElement) parentNode).getId())).append(",");
		ret.append(toScriptParam(getAttribute("src"))).append(",");
		ret.append(toScriptParam(getAttribute("srcXML"))).append(",");
		ret.append(toScriptParam(getAttribute("kind"))).append(");");
		return ret.toString();
	}
}
