/*
 * Compiles a grid column element, whose id is derived from the enclosing grid and its own ref
 * rather than read from the element.
 */
package net.zennonix.compiler.xxforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;

public class Column extends XXFormsElement {

    public static final Creator CREATOR = new DefaultCreator(
            "http://www.callavel.com/xforms", Column.class);

    public Column(String name) {
        super(name);
    }

    @Override
    public String getId() {
        // The parent must be a Grid and ref must be present; grid id g1 with ref name gives
        // g1_column_name.
        String gridId = ((Grid) getParentNode()).getId();
        return gridId + "_column_"
                + getAttribute("ref").getNodeValue();
    }
}
