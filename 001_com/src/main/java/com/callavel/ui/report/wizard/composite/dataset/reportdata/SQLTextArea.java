/*
 * A StyledText for SQL that always adds multi-line, both scroll bars and word wrap to whatever
 * style the caller passes.
 */
package com.callavel.ui.report.wizard.composite.dataset.reportdata;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/**
 * 报表向导SQL语句的编辑区，关键字由SQLUtils.highLight着色
 */
public class SQLTextArea extends StyledText {

	public SQLTextArea(Composite parent, int style) {
		super(parent, style | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP);
	}
}
