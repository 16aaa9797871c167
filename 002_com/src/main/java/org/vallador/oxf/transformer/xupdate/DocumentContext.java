package org.vallador.oxf.transformer.xupdate;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;

/**
 * Holds a set of in-memory documents. Given an URI, provides the document with
 * this URI. The documents can change for a given URI.
 */
public class DocumentContext {

    private Map uriToDocument = new HashMap();

    public void addDocument(String uri, Document document) {
        // Re-adding a URI replaces its document; getDocument returns null for URIs never added.
        uriToDocument.put(uri, document);
    }

    public Document getDocument(String uri) {
        return (Document) uriToDocument.get(uri);
    }

}
