/*
 * Makes a part element stand in for its parent in generated script, reporting the parent's id and
 * script variable as its own.
 */
package net.zennonix.compiler.xxforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.XElement;
import net.zennonix.compiler.xforms.XFormsElement;

public class Part extends XXFormsElement {

	public Part(String name) {
		super(name);
	}

	public String getId() {
		return ((XElement) this.parentNode).getId();
	}

	/**
	 * The only way to read the element's own id, since getId is redirected to the parent.
	 */
	public String getRealyId() {
		return super.getId();
	}
	
	/**
	 * Requires the parent to be an XFormsElement, or the cast fails.
	 */
	public String getVarId() {
		return ((XFormsElement) this.parentNode).getVarId();
	}

	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Part.class);

}
