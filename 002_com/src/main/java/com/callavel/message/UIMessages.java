package com.callavel.message;

import java.util.ListResourceBundle;

/**
 * Messages of the UI server, keyed by the codes that its callers pass.
 */
public class UIMessages extends ListResourceBundle {
	@Override
	protected Object[][] getContents() {
		return new Object[][] {
		};
	}
}
