package com.callavel.xbl.dom;

/**
 * A named piece of a binding's JavaScript class: an attribute (type 0) or a prototype function
 * (type 1), with its source text as content.
 */
public abstract class JavascriptProperty {
	protected BindingElement owner;
	protected short type;
	protected String name;
	protected String content;

	public JavascriptProperty(BindingElement owner, short type) {
		this.owner = owner;
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
