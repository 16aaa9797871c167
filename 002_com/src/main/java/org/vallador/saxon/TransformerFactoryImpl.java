package org.vallador.saxon;

/**
 * The XSLT 2.0 factory that the code names; Saxon-HE does the work.
 */
public class TransformerFactoryImpl extends net.sf.saxon.TransformerFactoryImpl {
}
