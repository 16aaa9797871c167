/*
 * Holds a schema type reference of the form prefix:local and, when processed, resolves its prefix
 * to a namespace URI in scope so toScriptType can emit a registerPrefix call for it. CREATOR makes
 * instances in the XML Schema instance namespace, while CREATOR_BIND leaves the namespace unset.
 * Under an Instance parent processing stops early, leaving prefix and namespace null.
 */
package net.zennonix.compiler.schemaI;

import net.zennonix.compiler.Context;
import net.zennonix.compiler.Creator;
import net.zennonix.compiler.XNode;
import net.zennonix.compiler.xforms.Instance;

public class TypeAttribute extends XNode {
	private String prefix;
	private String namespace;
	
	public TypeAttribute() {
		super(Type.attribute);
		setNodeName("type");
	}
	
	public static Creator CREATOR = new Creator("http://www.w3.org/2001/XMLSchema-instance") {
		@Override
		public XNode create(String localName) {
			TypeAttribute typeAttr = new TypeAttribute();
			typeAttr.setNamespaceURI("http://www.w3.org/2001/XMLSchema-instance");
			return typeAttr;
		}
	};
	
	public static Creator CREATOR_BIND = new Creator("http://www.callavel.com/xforms") {
		@Override
		public XNode create(String localName) {
			return (new TypeAttribute());
		}
	};

	@Override
	public void process() {
		/** xsi:type不作为有效shadow属性,但针对它做了特殊判断*/
		if (parentNode instanceof Instance) {
			return;
		}
		
		Context context = Context.getInstance();
		String type = getNodeValue();
		String[] ns_uri = type.split(":");
		if (ns_uri.length != 2) {
			context.addError(this, "Type " + type + " don't valid");
		}
		prefix = ns_uri[0];
		
		String namespaceUri = lookupNamespaceURI(prefix);
		if (namespaceUri == null) {
			context.addError(this, "Prefix " + prefix + " don't defined");
		}
		namespace = namespaceUri;
	}
	
	public String getPrefix() {
		return prefix;
	}
	
	/**
	 * For the value "xs:string" with xs bound to uri U, this yields
	 * xforms.Schema.registerPrefix('xs', 'U');.
	 */
	public String toScriptType() {
		return "xforms.Schema.registerPrefix(" + "'" + prefix + "', '" + namespace + "');";
	}

}
