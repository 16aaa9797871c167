/*
 * Renders a property of kind 0 as an instance assignment; for example, name "size" with content
 * "3" gives "this.size = 3;\r\n".
 */
package com.callavel.xbl.dom;

public class JavascriptAttribute extends JavascriptProperty {

	public JavascriptAttribute(BindingElement owner) {
		super(owner, (short) 0);
	}


	
	public String toString() {
		StringBuffer result=new StringBuffer();
		result.append("this.");
		result.append(this.name);
		result.append(" = ");
		result.append(this.content);
		result.append(";\r\n");
		return result.toString();
	}

	
}
