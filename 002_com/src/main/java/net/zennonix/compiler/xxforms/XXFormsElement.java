/*
 * Base for compiler elements bound to one fixed namespace, given only a local name.
 */
package net.zennonix.compiler.xxforms;

import net.zennonix.compiler.BaseElement;

public class XXFormsElement extends BaseElement {

    public XXFormsElement(String name) {
        super("http://www.callavel.com/xforms", name);
    }
}
