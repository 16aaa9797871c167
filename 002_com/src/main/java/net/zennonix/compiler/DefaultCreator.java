/*
 * Builds nodes by reflection: the class's public (String) constructor is looked up once, so a
 * class without one fails when the creator is built rather than on first use, and each create call
 * invokes it with the node name.
 */
package net.zennonix.compiler;

import java.lang.reflect.Constructor;

/**
 * Builds element nodes of one class through its (String name) constructor.
 */
public class DefaultCreator extends Creator {
	private final Constructor<? extends XElement> constructor;

	public DefaultCreator(String namespace, Class<? extends XElement> elementClass) {
		super(namespace);
		try {
			this.constructor = elementClass.getConstructor(String.class);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	public XNode create(String name) {
		try {
			return constructor.newInstance(name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
