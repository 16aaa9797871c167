/*
 * XFormsElement subclass that adds nothing beyond passing the id to its superclass.
 */
package net.zennonix.compiler.xforms;

public class CoreElement extends XFormsElement {
    public CoreElement(String id) {
        super(id);
    }
}
