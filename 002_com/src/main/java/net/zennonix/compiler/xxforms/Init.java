/*
 * Defines an action element in the extension namespace whose buildAction contributes no script.
 */
package net.zennonix.compiler.xxforms;

import net.zennonix.compiler.Creator;
import net.zennonix.compiler.DefaultCreator;
import net.zennonix.compiler.xforms.actions.AbstractAction;

public class Init extends AbstractAction {

	public Init(String name) {
		super(name);
		setNamespaceURI("http://www.callavel.com/xforms");
	}

	/**
	 * The empty string means the action adds nothing to the generated code.
	 */
	public String buildAction() {
		return "";
	}

	public static final Creator CREATOR = new DefaultCreator("http://www.callavel.com/xforms", Init.class);

}
