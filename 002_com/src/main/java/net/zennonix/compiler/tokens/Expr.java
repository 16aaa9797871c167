/*
 * Base for the matchers a TokenSet holds. Each one keeps a count of its successful matches, and
 * createErrors compares that count with the modifier's min and max to report missing or surplus
 * occurrences.
 */
package net.zennonix.compiler.tokens;

import net.zennonix.compiler.Context;
import net.zennonix.compiler.XNode;

public abstract class Expr {
    protected Modifier modifier;

    private int count = 0;

    public Expr(Modifier modifier) {
        // A token written without a suffix gets exactly-one bounds.
        this.modifier = modifier==null?Modifier.one:modifier;
    }

    abstract public boolean validate(String namespace, String name);

    public void increment() {
        this.count++;
    }

    public void createErrors(XNode node, TokenSet.Type type) {
        Context context = Context.getInstance();
        // With oneornone (0..1), two matches exceed max 1 and give the surplus error; zero matches
        // pass.
        if (this.count < this.modifier.getMin()) {
            context.addError(node, type.name()+" "+this+" needed");
        } else if (this.count > this.modifier.getMax())
            context.addError(node, "More than 1 "+type.name()+" "+this+" founded: " + this.count);
    }

    public Modifier getModifier() {
        return modifier;
    }

    abstract public Expr clone();
}
