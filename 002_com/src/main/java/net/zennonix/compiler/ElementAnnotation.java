package net.zennonix.compiler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Grammar of an element class: whether it needs an id, and the token lists (TokenSet syntax) of
 * its allowed parent, children and attributes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ElementAnnotation {
	boolean requiredId() default false;

	String parent() default "";

	String childs() default "";

	String attributes() default "";
}
