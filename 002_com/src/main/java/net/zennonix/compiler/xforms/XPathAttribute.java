/*
 * Holds an attribute whose value is XPath. A creator chooses location or expression mode, and
 * process compiles the value against the parent element, recording errors on the shared Context.
 * compiledExpression and toScript read the compiled result, so process has to run before either of
 * them.
 */
package net.zennonix.compiler.xforms;

import net.zennonix.compiler.Context;
import net.zennonix.compiler.Creator;
import net.zennonix.compiler.XElement;
import net.zennonix.compiler.XNode;

/**
 * Atributos que contiene expresiones xpath.
 */
public class XPathAttribute extends XNode {
    private final boolean location;
    private XPath xPath;

    public XPathAttribute(String nombre, boolean location) {
        super(XNode.Type.attribute);
        this.setNodeName(nombre);
        this.location = location;
    }

    @Override
    public void process() {
        Context ctx = Context.getInstance();

        String expresion = this.getNodeValue();

        try {
            if (this.getNodeName() == "target") {
                XElement xnode = (XElement) this.getParentNode();
                if (xnode.getNodeName() == "submission" || xnode.getNodeName() == "dialog-submission") {
                    XNode instanceAttr = xnode.getAttribute("instance");
                    // An instance attribute of data and a target of a/b give instance('data')/a/b.
                    expresion = "instance('" + instanceAttr.getNodeValue() + "')/" + expresion;
                }
            }

            xPath = new XPath((XElement) this.getParentNode(), expresion, location);
            // Location mode also requires a node-producing root; this failure is recorded but not
            // thrown, unlike parse errors.
            if (location && !xPath.isLocation()) {
                ctx.addError(this, "Expression " + xPath.getExpression() + ": must be a location");
            }
        } catch (XPathException ex) {
            ctx.addError(this, "Expression " + expresion + " : " + ex.getMessage());
            // Parse and namespace errors are both recorded on the Context and then rethrown
            // unchecked, with the cause attached.
            throw new RuntimeException("表达式：" + expresion + " 不合法！", ex);
        }
    }

    public String compiledExpression() {
        return xPath.buildScript();
    }

    @Override
    public String toScript() {
        // Quotes the key form of the expression so it matches the first argument of the xf._b call
        // returned by compiledExpression.
        return "\"" + XPath.toScriptKey(xPath.getExpression()) + "\"";
    }

    public static Creator CREATOR_LOCATION = new Creator(XFormsLibrary.NAMESPACE) {
        @Override
        public XNode create(String localName) {
            return new XPathAttribute(localName, true);
        }
    };

    public static Creator CREATOR_EXPRESSION = new Creator(XFormsLibrary.NAMESPACE) {
        @Override
        public XNode create(String localName) {
            return new XPathAttribute(localName, false);
        }
    };

}
