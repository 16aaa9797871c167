/*
 * An attribute whose value, when an allowed list is given, must equal one of the list's entries.
 */
package net.zennonix.compiler;

public class StringAttribute extends XNode {
	private final String[] posiblesValues ;
	
	public StringAttribute(String localName,String posibles) {
		this(null,localName,posibles) ;
	}
	
	public StringAttribute(String namespace,String localName,String posibles) {
		super(Type.attribute) ;
		setNamespaceURI(namespace) ;
		setNodeName(localName) ;
		// The list is split on a comma followed by a space, so "get, post" gives two values but
		// "get,post" gives one. A null list or a null value skips the check.
		posiblesValues = posibles != null ? posibles.split(", ") : null ; 
	}

	public void process() {
		String value = getNodeValue() ;
		if (value != null && posiblesValues != null) {
			boolean found = false ;
			for(String posible : posiblesValues ) {
				if (value.equals(posible)) {
					found = true ;
					break ;
				}            
			}
			if (!found)
				Context.getInstance().addError(this,"Value not valid: " + value) ;
		}
	}
}
