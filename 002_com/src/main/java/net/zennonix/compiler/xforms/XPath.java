/*
 * Parses an XPath expression with Jaxen's DOMXPath and translates its expression tree into a
 * JavaScript string of xf._* helper calls. The constructor parses first, then build walks the tree
 * recursively and collects every name-step and function prefix into prefijos. Only after that walk
 * can the constructor resolve those prefixes against the owning element and append prefix and
 * namespace pairs. The result is an xf._b call keyed by toScriptKey of the source text, read back
 * through buildScript, while isLocation classifies the parsed root as node-producing or not.
 */
package net.zennonix.compiler.xforms;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.zennonix.compiler.XElement;

import org.jaxen.JaxenException;
import org.jaxen.dom.DOMXPath;
import org.jaxen.expr.AdditiveExpr;
import org.jaxen.expr.AllNodeStep;
import org.jaxen.expr.BinaryExpr;
import org.jaxen.expr.CommentNodeStep;
import org.jaxen.expr.EqualityExpr;
import org.jaxen.expr.Expr;
import org.jaxen.expr.FunctionCallExpr;
import org.jaxen.expr.LiteralExpr;
import org.jaxen.expr.LocationPath;
import org.jaxen.expr.LogicalExpr;
import org.jaxen.expr.MultiplicativeExpr;
import org.jaxen.expr.NameStep;
import org.jaxen.expr.NumberExpr;
import org.jaxen.expr.PathExpr;
import org.jaxen.expr.Predicate;
import org.jaxen.expr.ProcessingInstructionNodeStep;
import org.jaxen.expr.RelationalExpr;
import org.jaxen.expr.TextNodeStep;
import org.jaxen.expr.UnaryExpr;
import org.jaxen.expr.UnionExpr;
import org.jaxen.expr.VariableReferenceExpr;
import org.jaxen.saxpath.Axis;

/**
 * Servicio de lanalisis y traduccion de una expresion xpath a objetos y funciones javascript.
 */
public class XPath {
    private String expresion;
    private String jsExpr;
    private DOMXPath xpath;
    /**
     * Holds the prefixes seen during build; as a set, a prefix used many times yields one
     * namespace pair, and as a HashSet the pairs come out in no fixed order.
     */
    private Set<String> prefijos = new HashSet<String>();

    public XPath(XElement xnodo, String expresion, boolean ubicacion) throws XPathException {
        // An empty non-location expression becomes the literal '' so it still compiles to a string
        // value; an empty location stays empty and takes the early return below, leaving no parsed
        // xpath and an empty script.
        if (expresion != null && expresion.equals("") && !ubicacion)
            expresion = "''";
        this.expresion = expresion;
        if (this.expresion != null && this.expresion.equals("")) {
            xpath = null;
            jsExpr = "";
            return;
        }

        if (ubicacion
                && expresion.indexOf("/") != 0
                && expresion.indexOf(".") != 0
                && expresion.indexOf("instance(") != 0
                && expresion.indexOf("current(") != 0
                && expresion.indexOf("invoke(") != 0
                && expresion.indexOf("call(") != 0
                && expresion.indexOf("eval(") != 0
                && expresion.indexOf("$") != 0
                && expresion.indexOf("'") != 0
                && expresion.indexOf("if(") != 0
                && expresion.indexOf("str2node") != 0
                && expresion.indexOf("nodeindex(") != 0) {
        }

        // Parse errors are rethrown as XPathException carrying the source text, so the caller can
        // report which expression failed.
        try {
            xpath = new DOMXPath(this.expresion);
        } catch (JaxenException e) {
            throw new XPathException(e.getLocalizedMessage(), this.expresion);
        }

        // build has to run before the namespace loop, because the walk is what fills prefijos.
        StringBuffer sb = build(xpath.getRootExpr());
        // The source text sits inside a double-quoted script string, so its backslashes are doubled
        // and its double quotes become single quotes. The call stays open until the namespace pairs
        // are appended.
        jsExpr = "xf._b(\"" + toScriptKey(this.expresion) + "\"," + sb.toString();

        // An unprefixed XPath under the XHTML default namespace needs no namespace arguments
        boolean onlyLocalPrefixAccess = false;
        // Under an element whose default namespace is XHTML, a/b collects only the empty prefix
        // and gets no pairs, while xf:a/b collects two prefixes and every one, the empty one
        // included, gets a pair.
        if (prefijos.size() == 1) {

            String prefix = prefijos.iterator().next();

            if ("".equals(prefix) && "http://www.w3.org/1999/xhtml".equals(xnodo.lookupNamespaceURI(prefix))) {
                onlyLocalPrefixAccess = true;
            }

        }

        if (!onlyLocalPrefixAccess) {

            for (String prefix : prefijos) {
                String ns = xnodo.lookupNamespaceURI(prefix);
                // Every collected prefix must resolve on the owning element; a single unresolved
                // one aborts the whole translation.
                if (ns == null) {
                    throw new XPathException("Namespace \"" + prefix + "\" no encontrado en \"" + this.expresion + "\"", this.expresion);
                }

                jsExpr += ",'" + prefix + "','" + ns + "'";
            }
        }

        // Closes the xf._b call and ends the statement; e.g. @x = 'y' under an XHTML default
        // namespace becomes xf._b("@x = 'y'",xf._l(xf._h(false,
        // xf._k("attribute",xf._j(null,'x'))), '=',xf._i("y")));
        jsExpr += ");";
    }

    /**
     * The expression as the text of a double-quoted script string, the form that xf._b keys it by:
     * backslashes doubled, double quotes turned into single quotes.
     */
    public static String toScriptKey(String expression) {
        // Must stay in step with XPathAttribute.toScript, which emits this same key for the same
        // expression.
        return expression.replace("\\", "\\\\").replace("\"", "'");
    }

    public String getExpression() {
        return expresion;
    }

    public DOMXPath getXpath() {
        return xpath;
    }

    public String buildScript() {
        return jsExpr;
    }

    public boolean isLocation() {
        // Returns true when the root yields nodes: unions, location paths, filter paths, variable
        // references and calls of the listed functions. An empty expression has no parsed xpath
        // and counts as a non-location, as does count(a), whose root is an unlisted function.
        if (xpath == null)
            return false;
        Expr e = xpath.getRootExpr();
        return e instanceof UnionExpr
                || e instanceof LocationPath
                || e instanceof VariableReferenceExpr
                || e instanceof PathExpr
                || (e instanceof FunctionCallExpr && (((FunctionCallExpr) e).getFunctionName().equals("instance")
                || ((FunctionCallExpr) e).getFunctionName().equals("invoke")
                || ((FunctionCallExpr) e).getFunctionName().equals("call")
                || ((FunctionCallExpr) e).getFunctionName().equals("eval")
                || ((FunctionCallExpr) e).getFunctionName().equals("if")
                || ((FunctionCallExpr) e).getFunctionName().equals("str2node")
                || ((FunctionCallExpr) e).getFunctionName().equals("nodeindex")));
    }

    private StringBuffer build(Expr e) {
        return build(e, false);
    }

    @SuppressWarnings("unchecked")
    private StringBuffer build(Expr e, boolean seSilent) {
        StringBuffer sb = new StringBuffer();
        // Binary nodes other than unions become xf._l(lhs, 'op', rhs) with Jaxen's operator text
        // quoted; unions become xf._m(lhs,rhs) with no operator.
        if (e instanceof BinaryExpr) {
            BinaryExpr bexp = (BinaryExpr) e;
            if (e instanceof UnionExpr) {
                sb.append("xf._m(").
                        append(build(bexp.getLHS())).
                        append(",").
                        append(build(bexp.getRHS())).
                        append(')');
            } else {
                sb.append("xf._l(").
                        append(build(bexp.getLHS())).
                        append(", '");
                if (e instanceof AdditiveExpr)
                    sb.append(((AdditiveExpr) e).getOperator());
                else if (e instanceof EqualityExpr)
                    sb.append(((EqualityExpr) e).getOperator());
                else if (e instanceof LogicalExpr)
                    sb.append(((LogicalExpr) e).getOperator());
                else if (e instanceof MultiplicativeExpr)
                    sb.append(((MultiplicativeExpr) e).getOperator());
                else if (e instanceof RelationalExpr)
                    sb.append(((RelationalExpr) e).getOperator());
                sb.append("',").
                        append(build(bexp.getRHS())).
                        append(')');
            }
        } else if (e instanceof UnaryExpr) {
            sb.append("new xforms.UnaryMinusExpr(").
                    append(build(((UnaryExpr) e).getExpr()))
                    .append(')');
        } else if (e instanceof LiteralExpr) {
            // Literals are written inside a double-quoted script string, so backslashes are
            // doubled and double quotes get a backslash; the literal a"b becomes xf._i("a\"b").
            sb.append("xf._i(\"").
                    append(((LiteralExpr) e).getLiteral().replace("\\", "\\\\").replace("\"", "\\\"")).
                    append("\")");
        } else if (e instanceof NumberExpr) {
            sb.append("xf._i(").
                    append(e.getText()).
                    append(")");
        } else if (e instanceof FunctionCallExpr) {
            FunctionCallExpr fce = (FunctionCallExpr) e;
            // Function prefixes join the name-step prefixes so they get namespace pairs too; each
            // argument is translated recursively and appended in order.
            this.prefijos.add(fce.getPrefix());
            Iterator it = fce.getParameters().iterator();
            sb.append("xf._f('").
                    append(fce.getFunctionName()).
                    append("'");
            while (it.hasNext()) {
                sb.append(",").
                        append(build((Expr) it.next()));
            }
            sb.append(')');
        } else if (e instanceof LocationPath) {
            LocationPath path = (LocationPath) e;
            Iterator it = path.getSteps().iterator();

            // Each step becomes xf._k("axis", nodeTest, predicates...) inside xf._h(absolute,
            // steps...), with the axis written by its Jaxen name.
            sb.append("xf._h(").append(path.isAbsolute());
            while (it.hasNext()) {
                org.jaxen.expr.Step step = (org.jaxen.expr.Step) it.next();
                sb.append(", xf._k(\"").
                        append(Axis.lookup(step.getAxis())).
                        append("\",");
                if (step instanceof NameStep) {
                    String prefix = ((NameStep) step).getPrefix();
                    this.prefijos.add(prefix);
                    sb.append("xf._j(");
                    // Under XPath rules unprefixed attribute names are in no namespace, so they
                    // get a null namespace test, while unprefixed element names keep the empty
                    // prefix.
                    if (step.getAxis() == org.jaxen.saxpath.Axis.ATTRIBUTE && prefix.length() == 0) {
                        sb.append("null");
                    } else {
                        sb.append("'").append(prefix).append("'");
                    }
                    sb.append(",'").
                            append(((NameStep) step).getLocalName()).
                            append("')");
                } else if (step instanceof AllNodeStep) {
                    sb.append("new xforms.NodeTestAny()");
                } else if (step instanceof CommentNodeStep) {
                    sb.append("new xforms.NodeTestType(8)");
                } else if (step instanceof TextNodeStep) {
                    sb.append("new xforms.NodeTestType(3)");
                } else if (step instanceof ProcessingInstructionNodeStep) {
                    // A processing-instruction test with a target name passes that name as the
                    // only argument; without one the constructor is called with no arguments.
                    String piName = ((ProcessingInstructionNodeStep) step).getName();
                    sb.append("new xforms.NodeTestPI(");
                    if (piName != null && piName.length() > 0) {
                        sb.append("'").append(piName).append("'");
                    }
                    sb.append(")");
                } else {
                    sb.append("error " + e.getClass());
                }

                if (step.getPredicates().size() != 0) {
                    Iterator it2 = step.getPredicates().iterator();
                    while (it2.hasNext()) {
                        sb.append(", new xforms.PredicateExpr(").
                                append(build(((Predicate) it2.next()).getExpr())).
                                append(")");
                    }
                }
                sb.append(")");
            }
            sb.append(')');
        } else if (e instanceof PathExpr) {
            PathExpr pexp = (PathExpr) e;
            // A filter followed by a path, such as instance('d')/a, becomes xf._g(filter, path),
            // with the filter translated first.
            sb.append("xf._g(").
                    append(build(pexp.getFilterExpr())).
                    append(",").
                    append(build(pexp.getLocationPath(), true)). // silentError
                    append(")");
        } else if (e instanceof VariableReferenceExpr) {
            VariableReferenceExpr vre = (VariableReferenceExpr) e;
            // Variable references keep only their name and add nothing to prefijos, so they never
            // cause namespace pairs.
            sb.append("new xforms.VarExpr('").
                    append(vre.getVariableName()).
                    append("')");
        } else {
            // Any other expression kind is written as the text error plus its class name rather
            // than raising an exception.
            sb.append("error " + e.getClass());
        }
        return sb;

    }
}
