/*
 * Represents an alternation token: the text "ref | bind" becomes the Items ref and bind, and
 * validate succeeds when any one of them accepts the node, adding one to the inherited match
 * count.
 */
package net.zennonix.compiler.tokens;

import java.util.HashSet;
import java.util.Set;

public class Choices extends Expr {
    private Set<Item> items = new HashSet<Item>();

    private String str;

    public Choices(Modifier modifier, String choices) {
        super(modifier);
        this.str = choices;
        boolean sep = true;
        StringBuffer buf = new StringBuffer("[");
        // Only the exact separator space, bar, space splits the text; "ref|bind" stays a single
        // Item.
        for (String choice : choices.split(" \\| ")) {
            items.add(new Item(choice));
            if (!sep)
                buf.append(", ");
            else
                sep = false;
            buf.append(choice);
        }
        buf.append("]");
    }

    public boolean validate(String namespace, String name) {
        for (Item item : items) {
            if (item.validate(namespace, name)) {
                this.increment();
                return true;
            }
        }
        return false;
    }

    @Override
    public Expr clone() {
        // Re-parses the kept text, so the copy starts with a zero count.
        return new Choices(modifier, str);
    }

    @Override
    public String toString() {
        return str;
    }
}
