/*
 * Binds the prefixes used in token patterns to namespace URIs; xf and xxf carry the same URI, so
 * patterns with either prefix match the same nodes.
 */
package net.zennonix.compiler.tokens;

public  enum Prefix {
    xf("http://www.callavel.com/xforms"),
    xhtml("http://www.w3.org/1999/xhtml"),
    xxf("http://www.callavel.com/xforms"),
    ajx("http://www.zennonix.net/2006/ajx"),
    ev("http://www.w3.org/2001/xml-events");

    private final String namespace;

    private Prefix(String namespace) {
        this.namespace=namespace;
    }

    public String getNamespace() {
        return this.namespace;
    }
}
