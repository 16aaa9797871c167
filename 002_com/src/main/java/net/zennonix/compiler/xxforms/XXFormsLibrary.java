/*
 * Extends the XForms library's registry with extra element and attribute names. The constructor
 * does all the work: it maps each element name to a creator and each attribute name to an XPath or
 * string attribute creator.
 */
package net.zennonix.compiler.xxforms;

import net.zennonix.compiler.StringAttributeCreator;
import net.zennonix.compiler.xforms.XFormsLibrary;
import net.zennonix.compiler.xforms.XPathAttribute;

public class XXFormsLibrary extends XFormsLibrary {
    public XXFormsLibrary() {
        registerElement("grid", Grid.CREATOR);
        registerElement("column", Column.CREATOR);
        registerElement("script", Script.CREATOR);
        registerElement("tabbar", Tabbar.CREATOR);
        registerElement("tab", Tab.CREATOR);
        // Four names, single- and multi-select grid and tree variants, share the GridSelect
        // creator, so one element type handles all of them.
        registerElement("gridselect1", GridSelect.CREATOR);
        registerElement("treeselect1", GridSelect.CREATOR);
        registerElement("gridselect", GridSelect.CREATOR);
        registerElement("treeselect", GridSelect.CREATOR);

        registerElement("ext-value", Code.CREATOR);
        registerElement("run", Run.CREATOR);
        registerElement("dialog", Dialog.CREATOR);
        registerElement("show", Show.CREATOR);
        // "hide" reuses the Show creator rather than having its own.
        registerElement("hide", Show.CREATOR);
        registerElement("init", Init.CREATOR);
        registerElement("context", Context.CREATOR);
        
        registerElement("load-part", LoadPart.CREATOR);
        registerElement("part", Part.CREATOR);
        registerElement("menu", Menu.CREATOR);
        registerElement("menuitem", MenuItem.CREATOR);
        registerElement("variable", Variable.CREATOR);

        // These three use the location-path XPath creator, while select, the label defaults, if
        // and while use the expression creator.
        registerAttribute("ref", XPathAttribute.CREATOR_LOCATION);
        registerAttribute("label-ref", XPathAttribute.CREATOR_LOCATION);
        registerAttribute("ext-ref", XPathAttribute.CREATOR_LOCATION);
        registerAttribute("select", XPathAttribute.CREATOR_EXPRESSION);
        registerAttribute("default-label-ref", XPathAttribute.CREATOR_EXPRESSION);
        registerAttribute("all-selected-label-ref", XPathAttribute.CREATOR_EXPRESSION);
        // These attributes use the string creator rather than an XPath one.
        registerAttribute("format", StringAttributeCreator.INSTANCE);
        registerAttribute("lazy", StringAttributeCreator.INSTANCE);
        registerAttribute("depend", StringAttributeCreator.INSTANCE);
        registerAttribute("partial", StringAttributeCreator.INSTANCE);
        registerAttribute("if", XPathAttribute.CREATOR_EXPRESSION);
        registerAttribute("while", XPathAttribute.CREATOR_EXPRESSION);

        registerElement("xpath", XPathExpr.CREATOR);
    }
}
