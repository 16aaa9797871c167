/*
 * A modal JFace dialog that hosts a KSQLDataSourceWizard built from the statement and model names
 * it is given, and hands back the statement the user accepts. OK runs the wizard composite's
 * validation first. A message keeps the dialog open and is shown in an information box, and only a
 * valid, non-empty statement replaces the stored text before the dialog closes. Cancel closes
 * without touching it, so getKSQLText then returns the text passed in.
 */
package com.callavel.ui.report.wizard.composite.dataset.reportdata;

import com.callavel.studio.StudioPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ReportDataSetKSQLWizardDialog extends Dialog {
	private int width = 750;
	private int height = 550;
	private String ksqlText;
	private String dataModelName;
	private String functionModelName;
	private KSQLDataSourceWizard ksqlWizard;

	public ReportDataSetKSQLWizardDialog(Shell parentShell, String ksqlText,
			String dataModelName, String functionModelName) {
		super(parentShell);
		this.ksqlText = ksqlText;
		this.dataModelName = dataModelName;
		this.functionModelName = functionModelName;
	}

	@Override
	protected int getShellStyle() {
		// Adds resizing, maximise and minimise to JFace's default dialog shell style.
		return super.getShellStyle() | SWT.RESIZE | SWT.MAX | SWT.MIN;
	}
	
	/**
	 * Takes effect only if called before open, because getInitialSize reads these fields when the
	 * shell is first sized.
	 */
	public void setSize(int width,int height){
		this.width = width;
		this.height = height;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// FillLayout makes the wizard, the single child, take the whole dialog area.
		composite.setLayout(new FillLayout());

		ksqlWizard = new KSQLDataSourceWizard(composite, SWT.NONE, this.ksqlText, this.dataModelName, this.functionModelName);
		getShell().setText("KSQL向导");
		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID,IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID,IDialogConstants.CANCEL_LABEL, false);
	}

	protected void buttonPressed(int buttonid) {
		if (IDialogConstants.OK_ID == buttonid) {
			String isValidate = ksqlWizard.getKsqlComposite().isValid();
			// A null or empty result from isValid counts as valid.
			if(isValidate == null || isValidate.equals("")) {				
				String ksql = ksqlWizard.getKsqlComposite().getKSQL().toString();
				// An empty generated statement returns without closing and shows no message.
				if(ksql == null || ksql.equals("")){
					return;
				}
				this.ksqlText = ksql;
				okPressed();
			}else {
				MessageDialog.openInformation(StudioPlugin.getShell(), "提示", isValidate);
			}
		} else if (IDialogConstants.CANCEL_ID == buttonid) {
			cancelPressed();
		}
	}

	protected Point getInitialSize() {
		return new Point(width, height);
	}
	
	public String getKSQLText() {
		return ksqlText;
	}
}
