/*
 * Base for this package's elements: it fixes their namespace and derives a parent control id by
 * walking up the tree when none is set.
 */
package net.zennonix.compiler.xforms;

import net.zennonix.compiler.BaseElement;
import net.zennonix.compiler.XElement;
import net.zennonix.compiler.XNode;
import net.zennonix.compiler.ajx.Tab;
import net.zennonix.compiler.ajx.Tabs;

/**
 * XForms基础类
 */
public class XFormsElement extends BaseElement {

    public XFormsElement(String name) {
        super("http://www.callavel.com/xforms", name);
    }
    
    /**
     * Climbs the ancestors and stops with null at a Case, Tab or Tabs. The first XFormsElement
     * reached supplies its var id; failing that, the first element with its own parent control id
     * supplies that id. Either value is stored through setParentControlId.
     */
    public String getParentControlId() {
        String pcid =  super.getParentControlId();
        if(pcid == null) {
            XNode pn = getParentNode();
            while(pn != null && !(pn instanceof Case ||  pn instanceof Tab || pn instanceof Tabs)) {
                if(pn instanceof XFormsElement && !(pn instanceof Case)) {
                    XFormsElement f = (XFormsElement)pn;
                    setParentControlId(f.getVarId());
                    return f.getVarId();
                } else if(pn instanceof XElement) {
                    String id = ((XElement)pn).getParentControlId();
                    if(id != null) {
                        setParentControlId(id);
                        return id;
                    }
                }
                pn = pn.getParentNode();
            }
            return null;
        }
        return pcid;
    }
}
