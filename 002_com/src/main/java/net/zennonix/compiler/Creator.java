/*
 * Base for factories that build an XNode for a given name within one namespace, carrying a boolean
 * default flag read through isDefaultValue. createDefault returns null unless a subclass overrides
 * it.
 */
package net.zennonix.compiler;

public abstract class Creator {

	private String namespace;
	private boolean defaultValue; 

	public Creator(String namespace) {
		super();
		this.namespace = namespace;
	}

	public Creator(String namespace, boolean def) {
		super();
		this.namespace = namespace;
		this.defaultValue = def;
	}
	
	public boolean isDefaultValue() {
		return this.defaultValue;
	}
	
	/**
	 * @return the namespace
	 */
	public String getNamespace() {
		return namespace;
	}

	/**
	 * @param name
	 * @return
	 */
	public abstract XNode create(String name);
	
	
	public XNode createDefault(String name) {
		return null;
	}
	
	

}
