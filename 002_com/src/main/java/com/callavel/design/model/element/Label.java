package com.callavel.design.model.element;

/**
 * A label text of the element that holds it, in the language of its lang attribute.
 */
public class Label extends BaseMElement {
	public String getLang() {
		return getAttribute("lang");
	}
}
