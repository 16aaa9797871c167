package net.zennonix.compiler.xforms;

/**
 * Raise an exception when evaluate an invalid xPath.
 */
public class XPathException extends Exception {
    /**
     * The failing expression is kept apart from the message.
     */
    private String expression;

    public XPathException(String message, String expression) {
        super(message);
        this.expression = expression;
    }

    public String getExpression() {
        return expression;
    }
}
