/*
 * Builds a plain XElement for an unsupported element name and reports a not-implemented error
 * against it.
 */
package net.zennonix.compiler;

public class NotImplementedElementCreator extends Creator {
	public NotImplementedElementCreator(String namespace) {
		super(namespace) ;
	}

	public XNode create(String localName) {
		XElement element = new XElement(getNamespace(),localName) ;
		Context.getInstance().addError(element,"Not implemented") ;
		return element ;
	}
}
