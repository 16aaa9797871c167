/*
 * Matches a single name pattern through one Item and adds one to the inherited count on each
 * successful validate.
 */
package net.zennonix.compiler.tokens;

public class Token extends Expr {
    private Item item;

    public Token(Modifier modifier, String item) {
        super(modifier);
        this.item = new Item(item);
    }

    public Token(Modifier modifier, Item item) {
        super(modifier);
        this.item = item;
    }

    public String getName() {
        return this.item.getName();
    }

    @Override
    public boolean validate(String namespace, String name) {
        if (this.item.validate(namespace, name)) {
            this.increment();
            return true;
        }
        return false;
    }

    @Override
    public Expr clone() {
        // The copy shares the Item, which has no setters here, and starts with a zero count.
        return new Token(modifier, item);
    }

    @Override
    public String toString() {
        return this.item.toString();
    }
}
