/*
 * Turns a submission element inside a model into one expression constructing a client submission
 * object. Unlike the controls, it is not assigned to a var declaration.
 */
package net.zennonix.compiler.xforms;

import net.zennonix.compiler.BaseElement;
import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;

@ElementAnnotation(parent = "xf:model", childs = "$actions", attributes = "ref?, action, method, version?, mediatype?, encoding?, "
        + "cdata-section-elements?, replace?, separator?, includenamespaceprefixes?, "
        + "indent?, omit-xml-declaration?, instance?, target?, validate?, ajx:synchronized?")
public class Submission extends CoreElement {
    public static final Creator CREATOR = new DefaultCreator(
            "http://www.callavel.com/xforms", Submission.class);

    public Submission(String id) {
        super(id);
    }

    /**
     * Builds twenty positional arguments. The second is the parent's id, read through a cast that
     * expects the parent to be a BaseElement. The remaining arguments are the submission
     * attributes in a fixed order, ending with synchronized and isquiet.
     */
    public String toScript() {
        StringBuffer ret = new StringBuffer("new xforms.XFSubmission(");

        ret.append(toScriptParam(getId())).append(",");
        ret.append(toScriptParam(((BaseElement) parentNode).getId())).append(
                ",");
        ret.append(toScriptParam(getAttribute("ref"))).append(",");
        ret.append(toScriptParam(getAttribute("bind"))).append(",");
        ret.append(toScriptParam(getAttribute("target"))).append(",");
        ret.append(toScriptParam(getAttribute("action"))).append(",");
        ret.append(toScriptParam(getAttribute("method"))).append(",");
        ret.append(toScriptParam(getAttribute("version"))).append(",");
        ret.append(toScriptParam(getAttribute("indent"))).append(",");
        ret.append(toScriptParam(getAttribute("mediatype"))).append(",");
        ret.append(toScriptParam(getAttribute("encoding"))).append(",");
        ret.append(toScriptParam(getAttribute("omit-xml-declaration"))).append(
                ",");
        ret.append(toScriptParam(getAttribute("cdata-section-elements")))
                .append(",");
        ret.append(toScriptParam(getAttribute("replace"))).append(",");

        ret.append(toScriptParam(getAttribute("instance"))).append(",");
        // separator, validate and synchronized go through the two-argument form of toScriptParam
        // with a script literal as the extra value.
        ret.append(toScriptParam(getAttribute("separator"),"'&'")).append(",");
        ret.append(toScriptParam(getAttribute("includenamespaceprefixes")))
                .append(",");
        ret.append(toScriptParam(getAttribute("validate"),"true")).append(",");
         
        // synchronized is looked up in its own namespace, so an unqualified attribute of that name
        // is not read; Submit reads the same namespaced attribute to build its synchronous flag.
        ret.append(
                toScriptParam(getAttributeNS("http://www.zennonix.net/2006/ajx",
                        "synchronized"),"true")).append(",");
        ret.append(getAttrValue(this,"isquiet", "false"));
        
        ret.append(");");

        return ret.toString();

    }
}
