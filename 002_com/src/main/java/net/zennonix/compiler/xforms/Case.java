/*
 * Declares the case element: an id is required, the parent must be xf:switch, selected is an
 * optional attribute, and CREATOR pairs the xf namespace URI with this class.
 */
package net.zennonix.compiler.xforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;
import net.zennonix.compiler.tokens.Prefix;

@ElementAnnotation(
        requiredId = true,
        parent = "xf:switch",
        childs = "$htmlbody, $controls, xf:tree*, xf:switch*, ajx:tabs*, xf:repeat*, xf:group*",
        attributes = "selected?")
public class Case extends XFormsElement {
	 public static final Creator CREATOR = new DefaultCreator(Prefix.xf.getNamespace(), Case.class);

    public Case(String id) {
        super(id);
    }
}
