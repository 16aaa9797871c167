/*
 * Maps the suffix characters ?, + and * to occurrence bounds; the unsuffixed case is one, with
 * bounds 1..1, and 999 is the upper bound used by + and *.
 */
package net.zennonix.compiler.tokens;

public enum Modifier {
    one(null, 1,1),
    oneornone('?', 0,1),
    oneormore('+', 1,999),
    zeroormore('*', 0,999);

    private Character symbol;
    private int min;
    private int max;

    Modifier(Character symbol, int min, int max) {
        this.symbol = symbol;
        this.min = min;
        this.max = max;
    }

    public Character getSymbol() {
        return symbol;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    /**
     * Returns null when c is no suffix; one has no symbol, so find never returns it.
     */
    public static Modifier find(char c) {
        for (Modifier m : Modifier.values()) {
            Character s = m.getSymbol();
            if (s!=null && s.charValue()==c)
                return m;
        }
        return null;
    }
}
