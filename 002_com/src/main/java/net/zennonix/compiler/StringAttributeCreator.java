/*
 * Produces StringAttribute instances that share one namespace and one allowed-value list. It can
 * also produce an attribute already filled with a default value.
 */
package net.zennonix.compiler;

public class StringAttributeCreator extends Creator {
	private String posiblesValues ;
	
	private String defaultValue ;
	
	public StringAttributeCreator(String posibles) {
		this(null,posibles,null) ;
	}
	
	public StringAttributeCreator(String namespace,String posibles) {
		this(namespace,posibles,null) ;
	}
	
	public StringAttributeCreator(String namespace,String posibles,String defaultValue) {
		// The second argument tells Creator whether a default value exists, which is only when
		// defaultValue is non-null.
		super(namespace,defaultValue != null) ;
		this.posiblesValues = posibles ;  
		this.defaultValue = defaultValue ;
	}

	public XNode create(String localName) {
		return new StringAttribute(getNamespace(),localName,posiblesValues) ;
	}
	
	public XNode createDefault(String localName) {
		XNode attribute = create(localName) ;
		attribute.setNodeValue(defaultValue) ;
		return attribute ;
	}

	/**
	 * A shared creator with no namespace and no list, so the attributes it makes accept any value.
	 */
	public static final Creator INSTANCE = new StringAttributeCreator(null) ;
}
