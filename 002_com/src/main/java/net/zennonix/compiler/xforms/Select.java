/*
 * Emits the script line that creates a client select object from the element's id, its binding and
 * several attributes.
 */
package net.zennonix.compiler.xforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;

@ElementAnnotation(requiredId = true, childs = "xf:label?, xf:help?, xf:hint?, xf:alert?, [xf:item | xf:itemset]+, $actions", attributes = "[ref | bind], model?, selection?, appearance?, incremental?")
public class Select extends XFormsElement implements Control {
    public static final Creator CREATOR = new DefaultCreator(
            "http://www.callavel.com/xforms", Select.class);

    public Select(String id) {
        super(id);
    }

    public String toScript() {
        StringBuffer ret = new StringBuffer("var ").append(getVarId()).append(
                "=new xforms.XFSelect(");

        // Arguments in order are: id, whether the element is named select, whether appearance
        // equals full, the ref binding, then incremental, disabled, readonly, accesskey and
        // tabindex. The appearance attribute is read directly, so the element needs one.
        ret.append(toScriptParam(getId())).append(",");
        ret.append("" + getNodeName().equals("select")).append(",");
        ret.append("" + getAttribute("appearance").getNodeValue().equals("full")).append(",");
        ret.append(toStriptBinding("ref")).append(",");

        ret.append(getAttrValue(this,"incremental", "true")).append(",");
        ret.append(getAttrValue(this,"disabled", "true", "true", "false")).append(",");
        ret.append(getAttrValue(this,"readonly", "true", "true", "false")).append(",");
        ret.append(getAttrValue(this,"accesskey", "''")).append(",");        
        ret.append(getAttrValue(this,"tabindex", "0"));

        ret.append(");");

        return ret.toString();
    }
}
