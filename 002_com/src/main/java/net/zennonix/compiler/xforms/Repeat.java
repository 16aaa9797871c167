/*
 * Scripts a repeat control after first reshaping its children into repeat templates. Inside a
 * table the repeat moves its id to the table, copies any xblid and component attributes there, and
 * marks each tr child as a template; elsewhere all children are wrapped in one new span template.
 * toScript then emits a repeat object bound to nodeset and a repeat section object named after the
 * first template.
 */
package net.zennonix.compiler.xforms;

import java.util.List;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.ElementAnnotation;
import net.zennonix.compiler.XElement;
import net.zennonix.compiler.XNode;

@ElementAnnotation(requiredId = true, childs = "$controls, xf:switch*, xf:repeat*, $htmlbody, $actions", attributes = "[nodeset | bind], model?, appearance?, startindex?, number?")
public class Repeat extends XFormsElement implements Control {

    private boolean isInTable = false;
    /**
     * Set by init: the first template names the repeat section in the script, and the last one
     * receives the template-end class.
     */
    private XElement firstChild = null;
    private XElement lastChild = null;

    public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Repeat.class);

    public Repeat(String id) {
        super(id);
    }

    /**
     * init must run before the script is built because it sets firstChild, whose id is used both
     * as the section's variable name and as its constructor argument.
     */
    public String toScript() {
        init();

        StringBuffer ret = new StringBuffer("var ").append(getVarId()).append("=new xforms.XFRepeat(").append(toScriptParam(getId())).append(",").append(toStriptBinding("nodeset"));
        ret.append(");");

        ret.append("var ").append(firstChild.getId()).append("=new xforms.XFRepeatSection(").append(toScriptParam(firstChild.getId())).append(",").append("false" + ",").append(getVarId()).append(");");

        return ret.toString();
    }

    private void init() {
        XNode parent = getParentNode();
        if (parent.getNodeType() == XNode.Type.element) {
            XElement parentElt = (XElement) parent;
            isInTable = parentElt.getNodeName().toLowerCase().equals("table");
            if(isInTable) {
                String id = getId();
                // The repeat's id attribute is set to null and the same value is set on the table,
                // so the table element carries the repeat's id.
                setAttributeNS(null, "id", null);
                parentElt.setAttributeNS(null, "id", id);
                XNode xblidAtt = getAttribute("xblid");
                if(xblidAtt != null) {
                    parentElt.setAttributeNS(null, "xblid", xblidAtt.getNodeValue());
                }
                XNode componentAtt = getAttribute("component");
                if(componentAtt != null) {
                    parentElt.setAttributeNS(null, "component", componentAtt.getNodeValue());
                }
            }
        }
        if (isInTable) {
            List<XNode> nodes = getChildNodes();
            if (!nodes.isEmpty()) {
                firstChild = null;
                lastChild = null;
                XElement node;
                // Only tr children count. The first tr seen is kept as firstChild and the last as
                // lastChild, each gets the template class, and every child of each tr records the
                // first tr's id as its parent control.
                for (int i = 0; i < nodes.size(); i++) {
                    node = (XElement) nodes.get(i);
                    if (node.getNodeName().toLowerCase().equals("tr")) {
                        if (firstChild == null)
                            firstChild = node;
                        lastChild = node;
                        List<XNode> childs = node.getChildNodes();
                        for (XNode x : childs) {
                            ((XElement) x).setParentControlId(firstChild.getId());
                        }
                        addClass(node, "xforms-repeat-template");
                    }
                }
                firstChild.setIdIfNeeded();
            }
        } else {
            // Outside a table a new span holds all current children as one template, and each
            // moved child records the span's id as its parent control.
            XElement td = (XElement) getOwnerDocument().createElementNS(
                    "http://www.w3.org/1999/xhtml", "span");
            td.setAttributeNS(null, "class", "xforms-repeat-template");

            td.setIdIfNeeded();
            List<XNode> nodes = getChildNodes();
            if (!nodes.isEmpty()) {
                XElement node;
                for (XNode n : nodes) {
                    node = (XElement) n;
                    td.appendChild(node);
                    node.setParentControlId(td.getId());
                }
                nodes.clear();
                appendChild(td);

                firstChild = td;
                lastChild = td;
            }
        }
        addClass(lastChild, "xforms-repeat-template-end");
    }

    /**
     * Appends the name only if it is not already there as a whole word. Padding with spaces
     * prevents partial matches: for the value xforms-repeat-template-end, adding
     * xforms-repeat-template still appends.
     */
    private void addClass(XElement node, String className) {
        XNode klass = node.getAttribute("class");
        if (klass != null) {
            String value = klass.getNodeValue();
            if ((" " + value + " ").indexOf(" " + className + " ") < 0) { //尚未包含这个类名
                node.setAttributeNS(null, "class", value + " " + className);
            }
        } else
            node.setAttributeNS(null, "class", className);
    }

    public boolean isInTable() {
        return isInTable;
    }
}
