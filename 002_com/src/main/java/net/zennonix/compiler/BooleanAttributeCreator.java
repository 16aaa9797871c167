/*
 * Creator that builds BooleanAttribute nodes in its namespace; the shared INSTANCE uses a null
 * namespace. Each attribute's script form is its raw value, so "true" is emitted as the bare
 * literal true, not a quoted string.
 */
package net.zennonix.compiler;

public class BooleanAttributeCreator extends Creator {
	
	public static final Creator INSTANCE = new BooleanAttributeCreator();

	public BooleanAttributeCreator() {
		this(null);
	}

	/**
	 * @param namespace
	 */
	public BooleanAttributeCreator(String namespace) {
		super(namespace);
	}

	
	/* (non-Javadoc)
	 * @see net.zennonix.compiler.Creator#create(java.lang.String)
	 */
	@Override
	public XNode create(String name) {
		return new BooleanAttribute(getNamespace(), name);
	}
	
	class BooleanAttribute extends StringAttribute {

		/**
		 * @param namespaceURI
		 * @param localName
		 */
		public BooleanAttribute(String namespaceURI, String localName) {
			// Passes "true, false" as StringAttribute's third argument.
			super(namespaceURI, localName, "true, false");
		}

		/* (non-Javadoc)
		 * @see net.zennonix.compiler.XNode#toScript()
		 */
		@Override
		public String toScript() {
			return getNodeValue();
		}
		
	}
};
