/*
 * Declares the input control, which requires an id and exactly one of ref or bind, and turns it
 * into a script call. The callee and the argument list depend on the mediatype attribute:
 * text/html selects xf._e with a shorter list, anything else selects xf._d with four extra
 * arguments. getTagType maps the node name to the input type passed as the second argument.
 */
package net.zennonix.compiler.xforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;
import net.zennonix.compiler.XNode;
import net.zennonix.compiler.tokens.Prefix;

@ElementAnnotation(
        requiredId = true,
        childs = "xf:label?, xf:help?, xf:hint?, xf:alert?, $actions",
        attributes = "[ref | bind], model?, inputmode?, appearance?, incremental?, ajx:aid-dialog?")
public class Input extends XFormsElement implements Control {
    public static final Creator CREATOR = new DefaultCreator(Prefix.xf.getNamespace(), Input.class);

    public Input(String id) {
        super(id);
    }

    public String toScript() {
        StringBuffer sb = new StringBuffer("");
        // The first argument is the id followed by a suffix that getAttrValue derives from the
        // mediatype attribute.
        sb
                .append(getJSClass()).append("(")
                .append(toScriptParam(getId() + getAttrValue(this, "mediatype","text/html", "-editor",""))).append(",")
                .append(getTagType()).append(",")
                .append(toStriptBinding("ref")).append(",");
        // A plain input yields id, type, binding, input-regex, incremental, aid-dialog, format,
        // disabled, readonly; a text/html one leaves out the middle four.
        if (!isFCKEditor()) {
            // The attribute's toScript doubles each backslash, so the regex survives inside a script
            // string literal: \d+ becomes \\d+.
            sb
                .append( toScriptParam(getAttribute("input-regex"))).append(",")
                .append( toScriptParam(getAttribute("incremental"))).append(",")
                .append( toScriptParam(getAttributeNS(Prefix.ajx.getNamespace(),"aid-dialog"))).append(",")
                .append( toScriptParam(getAttribute("format"))).append(",");
        }
        // disabled and readonly are always the last two arguments, whichever callee is used.
        sb
            .append(getAttrValue(this,"disabled", "true","true","false")).append(",")
            .append(getAttrValue(this,"readonly", "true","true","false"));
        sb.append(");");
        return sb.toString();
    }

    private boolean isFCKEditor() {
        XNode mt = this.getAttribute("mediatype");
        // True only when mediatype is present and exactly "text/html"; a value such as "text/html;
        // charset=utf-8" doesn't match.
        return (mt!= null && mt.getNodeValue().equals("text/html"));
    }

    private String getJSClass() {
        return isFCKEditor()? "xf._e" : "xf._d";
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Private methods
    // ----------------------------------------------------------------------------------------------------------------
    private String getTagType() {
        // The quotes make each result a script string literal; any name other than secret or
        // textarea, input included, gives 'text'.
        String localName = getNodeName();
        if (localName.equals("input")) {
            return "'text'";
        } else if (localName.equals("secret")) {
            return "'password'";
        } else if (localName.equals("textarea")) {
            return "'textarea'";
        } else {
            return "'text'";
        }
    }
}
