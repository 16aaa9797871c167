/*
 * Declares a submission element placed under xf:model and turns it into a script statement that
 * constructs xforms.XFDialogSubmission. toScript passes the id, the parent's script variable and
 * then one argument per attribute, in a fixed order. The rule makes action, method and level
 * required and the other listed attributes optional, with synchronized read from the ajx
 * namespace.
 */
package net.zennonix.compiler.xforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;
import net.zennonix.compiler.tokens.Prefix;

@ElementAnnotation(
        parent = "xf:model",
        childs = "$actions",
        attributes = "ref?, action, method, level, version?, mediatype?," +
                " encoding?, cdata-section-elements?, replace?, separator?," +
                " includenamespaceprefixes?, indent?, omit-xml-declaration?, instance?," +
                " target?, validate?, ajx:synchronized?")
public class DialogSubmission extends Submission {
    public static final Creator CREATOR = new DefaultCreator(Prefix.xf.getNamespace(), DialogSubmission.class);

    public DialogSubmission(String id) {
        super(id);
    }

    public String toScript() {
        StringBuffer sb = new StringBuffer("new xforms.XFDialogSubmission(");
        // Every argument is appended unconditionally and by position, so adding, dropping or
        // reordering a slot shifts the later arguments the script constructor receives. The
        // parent, which the rule requires to be xf:model, is cast to XFormsElement to read its
        // script variable id; another node type throws ClassCastException. The two-argument
        // toScriptParam calls carry fallback literals: '&' for separator and true for validate and
        // ajx:synchronized.
        sb
                .append(toScriptParam(getId())).append(",")
                .append(((XFormsElement) parentNode).getVarId()).append(",")
                .append(toScriptParam(getAttribute("ref"))).append(",")
                .append(toScriptParam(getAttribute("bind"))).append(",")
                .append(toScriptParam(getAttribute("action"))).append(",")
                .append(toScriptParam(getAttribute("method"))).append(",")
                .append(toScriptParam(getAttribute("level"))).append(",")
                .append(toScriptParam(getAttribute("style"))).append(",")
                .append(toScriptParam(getAttribute("version"))).append(",")
                .append(toScriptParam(getAttribute("indent"))).append(",")
                .append(toScriptParam(getAttribute("mediatype"))).append(",")
                .append(toScriptParam(getAttribute("encoding"))).append(",")
                .append(toScriptParam(getAttribute("omit-xml-declaration"))).append(",")
                .append(toScriptParam(getAttribute("cdata-section-elements"))).append(",")
                .append(toScriptParam(getAttribute("replace"))).append(",")
                .append(toScriptParam(getAttribute("instance"))).append(",")
                .append(toScriptParam(getAttribute("separator"),"'&'")).append(",")
                .append(toScriptParam(getAttribute("includenamespaceprefixes"))).append(",")
                .append(toScriptParam(getAttribute("validate"), "true")).append(",")
                .append(toScriptParam(getAttributeNS(Prefix.ajx.getNamespace(), "synchronized"),"true")).append(",")
				.append(toScriptParam(getAttribute("target")));

        sb.append(");");
        return sb.toString();
    }
}
