package net.zennonix.compiler.xxforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;

public class Context extends XXFormsElement {

    /**
     * Shared creator pairing the callavel xforms namespace with this class.
     */
    public static final Creator CREATOR = new DefaultCreator(
            "http://www.callavel.com/xforms", Context.class);

    public Context(String name) {
        super(name);
    }
}
