/*
 * Emits the script line that creates a client trigger object from its id, ref binding and
 * attributes; Submit builds on this line and appends its own handler after it.
 */
package net.zennonix.compiler.xforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;

@ElementAnnotation(requiredId = true, childs = "xf:label?, xf:help?, xf:hint?, xf:alert?, $actions", attributes = "[ref | bind]?, model?, appearance?")
public class Trigger extends XFormsElement implements Control {

    public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Trigger.class);

    public Trigger(String id) {
        super(id);
    }

    /**
     * Ten positional arguments in this order: id, ref binding, src, dis-src, disabled, readonly, a
     * fixed literal false, operation-owner, operation and icon-class.
     */
    public String toScript() {
        StringBuffer ret = new StringBuffer("var " + getVarId() + "=new xforms.XFTrigger(");
        ret.append(toScriptParam(getId())).append(",");
        ret.append(toStriptBinding("ref")).append(",");
        ret.append(toScriptParam(getAttribute("src"))).append(",");
		ret.append(toScriptParam(getAttribute("dis-src"))).append(",");
		ret.append(getAttrValue(this, "disabled", "true", "true", "false"))
				.append(",");
		ret.append(getAttrValue(this, "readonly", "true", "true", "false"))
				.append(",");

        ret.append("false,");
        
        ret.append(toScriptParam(getAttribute("operation-owner"))).append(",");
        ret.append(toScriptParam(getAttribute("operation"))).append(",");
        
        ret.append(toScriptParam(getAttribute("icon-class")));
        ret.append(");");
        return ret.toString();
    }
}
