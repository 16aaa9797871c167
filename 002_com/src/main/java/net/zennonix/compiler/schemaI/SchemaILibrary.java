/*
 * Registers the four attributes of the XML Schema instance namespace by local name: type uses the
 * creator of TypeAttribute, while nil, schemaLocation and noNamespaceSchemaLocation use string
 * creators bound to the same namespace.
 */
package net.zennonix.compiler.schemaI;

import net.zennonix.compiler.Library;
import net.zennonix.compiler.StringAttributeCreator;

/**
 * Attributes of the XML Schema instance namespace; xsi:type is resolved by TypeAttribute.
 */
public class SchemaILibrary extends Library {
	public static final String NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";

	public SchemaILibrary() {
		super(NAMESPACE);
		registerAttribute("type", TypeAttribute.CREATOR);
		registerAttribute("nil", new StringAttributeCreator(NAMESPACE, "true, false"));
		registerAttribute("schemaLocation", new StringAttributeCreator(NAMESPACE, null));
		registerAttribute("noNamespaceSchemaLocation", new StringAttributeCreator(NAMESPACE, null));
	}
}
