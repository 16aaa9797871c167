/*
 * Holds the parsed form of a rule string such as "xf:label?, $actions, [ref | bind]" and checks an
 * element against it. The constructor splits on comma-space and turns each piece into a Token, a
 * Choices, or clones of a variable's Exprs. validate feeds the parent, the child elements or the
 * attributes to the Exprs, each counting its own matches, and then asks the Exprs to report count
 * errors. Counts live on the Expr objects, so they add up across validate calls on the same
 * TokenSet.
 */
package net.zennonix.compiler.tokens;

import java.util.HashSet;
import java.util.Set;

import net.zennonix.compiler.Context;
import net.zennonix.compiler.ElementAnnotation;
import net.zennonix.compiler.XElement;
import net.zennonix.compiler.XNode;

public class TokenSet {
    public enum Type {parent, child, attribute};

    /**
     * A HashSet, so the order in which Exprs are tried is unspecified.
     */
    private final Set<Expr> items = new HashSet<Expr>();

    public TokenSet(String tokens) {
        // Pieces must be separated by comma and one space; "a,b" stays a single token.
        String[] p = tokens.split(", ");
        for (String token : p)
            create(token);
    }

    public Set<Expr> getItems() {
        return this.items;
    }

    public void validate(XElement element, Type type) {
        Context context = Context.getInstance();
        boolean validChilds = true;
        if (type==Type.parent) {
            XNode parent = element.getParentNode();
            String name = parent.getNodeName();
            String namespace = parent.getNamespaceURI();
            boolean validToken = false;
            // Stops at the first Expr that accepts the parent, so only that one is counted; when
            // several would accept, set order decides which.
            for (Expr t : this.items) {
                if (t.validate(namespace, name)) {
                    validToken = true;
                    break;
                }
                else
                    validToken = false;
            }
            // An unmatched parent also leaves every count at zero, so createErrors later adds a
            // needed error for each Expr with a minimum of 1.
            if (!validToken)
                context.addError(element, "Parent " + name + " not valid");
        }
        else if (type==Type.child) {
            for (XNode n : element.getChildNodes()){
                // Only element children are checked; text and other node kinds are skipped.
                if (n instanceof XElement) {
                    boolean validToken = false;
                    String name = n.getNodeName();
                    String namespace = n.getNamespaceURI();
                    for (Expr t : this.items) {
                        if (t.validate(namespace, name)) {
                            validToken = true;
                            break;
                        }
                    }
                    if (!validToken)
                        context.addError(element, "Child " + name + " not valid");
                }
            }
        }
        else if (type==Type.attribute) {
            for (XNode n : element.getAttributes()){
                // Reads the annotation of the element's runtime class; indexOf is a substring test
                // on the whole attributes text, so "ref" is found inside "[ref | bind]?".
                ElementAnnotation ea = element.getClass().getAnnotation(ElementAnnotation.class);
                if (ea.attributes().indexOf(n.getNodeName())>=0) {
                    String ns = n.getNamespaceURI();
                    // An unprefixed attribute is judged by its element's namespace when deciding
                    // whether to skip it.
                    if (ns==null)
                        ns = element.getNamespaceURI();
                    // Attributes in namespaces the owner document doesn't recognize are passed
                    // over without an error.
                    if (!n.getOwnerDocument().isRecognized(ns))
                        continue;
                    else {
                        boolean validToken = false;
                        String name = n.getNodeName();
                        // Matching uses the attribute's own namespace, not ns, so an unprefixed
                        // attribute can only match Items written without a prefix.
                        String namespace = n.getNamespaceURI();
                        for (Expr t : this.items) {
                            if (t.validate(namespace, name)) {
                                validToken = true;
                                break;
                            }
                        }
                        if (!validToken)
                            context.addError(element, "Attribute " + name + " not valid");
                    }
                }
                else
                    validChilds = false;
            }
        }
        // validChilds turns false only when some attribute's name isn't found in the annotation
        // text; then no count errors are reported for that call, while parent and child checks
        // always reach this step.
        if (validChilds) {
            for (Expr t : this.items) {
                t.createErrors(element, type);
            }
        }
    }

    private void create(String token) {
        Modifier modifier = null;
        // A trailing ?, + or * sets the modifier and is cut off, e.g. "selected?" becomes Token
        // selected with bounds 0..1; an empty token makes charAt throw
        // StringIndexOutOfBoundsException.
        Modifier m = Modifier.find(token.charAt(token.length()-1));
        if (m!=null) {
            token = token.substring(0, token.length() - 1);
            modifier = m;
        }
        if (token.indexOf("[")==0) {
            // Drops the first and last characters: "[ref | bind]?", after the suffix cut, gives
            // "ref | bind".
            Choices choices = new Choices(modifier, token.substring(1, token.length() - 1));
            this.items.add(choices);
        } else if (token.indexOf("$")==0) {
            String varName = token.substring(1);
            // A variable may hold a TokenSet, whose Exprs are all cloned in, or a single Expr; a
            // suffix written on the $ reference is cut off but not applied, since clones keep
            // their own modifiers. Cloning gives this set counters separate from the variable's.
            Object tokens = Context.getInstance().getVar(varName);
            if (tokens == null)
                throw new RuntimeException("Variable " + varName + " not found in "+token);
            if (tokens instanceof TokenSet)
                for (Expr t : ((TokenSet)tokens).items) {
                    items.add(t.clone());
                }
            else
                items.add(((Expr)tokens).clone());
        } else
            this.items.add(new Token(modifier, token));
    }
}
