/*
 * Declares the group element, with a required id, an optional label, nested controls and actions,
 * and at most one of ref or bind; toScript emits a new xforms.XFGroup statement.
 */
package net.zennonix.compiler.xforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;
import net.zennonix.compiler.tokens.Prefix;

@ElementAnnotation(
        requiredId = true,
        childs = "xf:label?, $htmlbody, $controls, xf:switch*, " +
                "ajx:tabs*, xf:repeat*, xf:group*, $actions",
        attributes = "[ref | bind]?, model?, appearance?")
public class Group extends XFormsElement implements Control{
    public static final Creator CREATOR = new DefaultCreator(Prefix.xf.getNamespace(), Group.class);

    public Group(String id) {
        super(id);
    }

    public String toScript() {
        StringBuffer sb = new StringBuffer("new xforms.XFGroup(");
        // Passes only the id and the result of toStriptBinding for ref, and assigns the object to
        // no variable.
        sb.append(toScriptParam(getId())).append(",")
            .append(toStriptBinding("ref")).append(");");
        return sb.toString();
    }
}
