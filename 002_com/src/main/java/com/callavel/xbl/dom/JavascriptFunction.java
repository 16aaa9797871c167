/*
 * Renders a property of kind 1 as a prototype member "<ClassName>.prototype.<name> = <content>;".
 * clone builds a new function with the same owner, name and content.
 */
package com.callavel.xbl.dom;

public class JavascriptFunction extends JavascriptProperty {

	public JavascriptFunction(BindingElement owner) {
		super(owner, (short) 1);
	}

	
	public String toString() {
		StringBuffer result=new StringBuffer();
		result.append(owner.getJSClassName());
		result.append(".prototype.");
		result.append(this.name);
		result.append(" = ");
		result.append(this.content);
		result.append(";\r\n");
		return result.toString();
	}


	/**
	 * Builds a new instance through the constructor instead of super.clone, so the copy shares the
	 * owner binding and gets kind 1 afresh.
	 */
	@Override
	public JavascriptFunction clone(){
		JavascriptFunction function = new JavascriptFunction((BindingElement)this.owner);
		function.setName(this.name);
		function.setContent(this.content);
		return function;
	}
}
