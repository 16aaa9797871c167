/*
 * Creates placeholder attributes for names that have no real implementation. Each one gets its
 * namespace and name and is immediately reported through Context as not implemented.
 */
package net.zennonix.compiler;

public class NotImplementedAttributeCreator extends Creator {
	public NotImplementedAttributeCreator() {
		this(null) ;
	}
	
	public NotImplementedAttributeCreator(String namespace) {
		super(namespace) ;
	}

	public XNode create(String localName) {
		XNode attribute = new XNode(XNode.Type.attribute) ;
		attribute.setNamespaceURI(getNamespace()) ;
		attribute.setNodeName(localName) ;
		Context.getInstance().addError(attribute,"Not implemented") ;
		return attribute ;
	}
}
