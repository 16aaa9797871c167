/*
 * Emits the script line that creates a client model from its id and schema attribute, unless the
 * element carries a partial attribute, in which case nothing is emitted.
 */
package net.zennonix.compiler.xforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;

/**
 * XForms数据模型类
 */
@ElementAnnotation(requiredId = true, parent = "head", childs = "xf:instance+, xf:submission*, xf:bind*, xxf:part*,"
        + "xf:dialog-submission*, $actions", attributes = "functions?, schema?")
public class Model extends XFormsElement {

    public static final Creator CREATOR = new DefaultCreator(
            "http://www.callavel.com/xforms", Model.class);

    public Model(String id) {
        super(id);
    }

    public String toScript() {
    	if (getAttribute("partial") != null)
    		return "";

        StringBuffer ret = new StringBuffer("var ").append(getVarId()).append(
                " = new xforms.XFModel(");

        ret.append(toScriptParam(getId())).append(",");
        ret.append(toScriptParam(getAttribute("schema"))).append(");");

        return ret.toString();
    }

    /**
     * A non-empty partial value replaces the id, so every caller of getId, including toScript's
     * variable naming, sees it; an empty or absent partial falls back to the base id.
     */
    public String getId() {
		if (getAttribute("partial") != null && !getAttribute("partial").getNodeValue().equals(""))
			return getAttribute("partial").getNodeValue();
		return super.getId();
	}
}
