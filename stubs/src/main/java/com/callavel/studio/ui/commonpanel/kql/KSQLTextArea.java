// Stand-in for the design studio's class com.callavel.studio.ui.commonpanel.kql.KSQLTextArea (the host program cannot be had).
package com.callavel.studio.ui.commonpanel.kql;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for the design studio's KSQLTextArea: a multi-line styled text for KSQL.
 */
public class KSQLTextArea extends StyledText {

	public KSQLTextArea(Composite parent, int style) {
		super(parent, style | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP);
	}
}
