/*
 * Modal editor for a report function expression; it picks the input composite from the function
 * type. select() and selecth() use ReportSelectFuncComposite, while group() and grouph() use
 * ReportGroupFuncComposite with its field combo locked to the single default field. On OK the
 * composite's value is copied into returnValue before the dialog closes, and callers read it with
 * getReturnValue after open returns.
 */
package com.callavel.ui.report.wizard.view;

import com.callavel.studio.ui.editors.xui.report.ReportGroupFuncComposite;
import com.callavel.studio.ui.editors.xui.report.ReportSelectFuncComposite;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ReportGroupFunDialog extends Dialog{
	
	private String returnValue;
	private Composite funComposite;
	private String datasetName;
	private String funType;
	private String fieldName;
	private String[] fieldNames;
	/**
	 * Initial size read by getInitialSize; createDialogArea changes it for known function types,
	 * and other types keep 720 by 520.
	 */
	private int dialogWidth = 720;
	private int dialogHeight = 520;
	private String defaultField;

	protected ReportGroupFunDialog(Shell parentShell, String datasetName, String funType, String fieldName, String[] fieldNames,String defaultField) {
		super(parentShell);
		this.datasetName = datasetName;
		this.funType = funType;
		this.fieldName = fieldName;
		this.fieldNames = fieldNames;
		this.defaultField = defaultField;
	}

	/**
	 * Has effect only before the shell is sized; JFace builds the dialog area before it asks
	 * getInitialSize, so the calls made in createDialogArea take effect.
	 */
	public void setSize(int width,int height)
	{
		dialogWidth = width;
		dialogHeight = height;
	}
	protected Control createDialogArea(Composite parent){
		
		Composite container =(Composite) super.createDialogArea(parent);
		container.setLayout(new FillLayout());
		
		if(funType.equalsIgnoreCase("select()")||funType.equalsIgnoreCase("selecth()"))
		{
			funComposite = new ReportSelectFuncComposite(container,SWT.NONE,datasetName,funType, fieldName, fieldNames);
			setSize(500,290);
		}else if(funType.equalsIgnoreCase("group()")||funType.equalsIgnoreCase("grouph()"))
		{
			// The combo is refilled with a single entry, the field name passed as defaultField,
			// and that entry is selected.
			funComposite = new ReportGroupFuncComposite(container,SWT.NONE,datasetName,funType, fieldName, fieldNames);
			((ReportGroupFuncComposite)funComposite).getCombo_feild().setItems(new String[]{defaultField});
			((ReportGroupFuncComposite)funComposite).getCombo_feild().select(0);
			setSize(500,350);
		}
		
		getShell().setText("\u51fd\u6570\u7f16\u8f91\u5668");
		return container;
	}
	
	protected void createButtonsForButtonBar(Composite parent){
		
		createButton(parent,IDialogConstants.OK_ID,IDialogConstants.OK_LABEL,true);
		createButton(parent,IDialogConstants.CANCEL_ID,IDialogConstants.CANCEL_LABEL,false);
	}
	
	/**
	 * The value is read here while the composite still exists; Cancel leaves returnValue null.
	 */
	protected void buttonPressed(int buttonId) {
		
		if (IDialogConstants.OK_ID == buttonId) {
			
			if(funType.equalsIgnoreCase("select()")||funType.equalsIgnoreCase("selecth()"))
				returnValue=((ReportSelectFuncComposite)funComposite).getReturnValue();
			else if(funType.equalsIgnoreCase("group()")||funType.equalsIgnoreCase("grouph()"))
				returnValue=((ReportGroupFuncComposite)funComposite).getReturnValue();
			
			okPressed();
		}else if (IDialogConstants.CANCEL_ID == buttonId) {
			cancelPressed();
		}
	}
	
	protected Point getInitialSize(){
		return new Point(dialogWidth,dialogHeight);
	}

	/**
	 * Null when the dialog was cancelled or closed without OK, or when funType matched neither
	 * family.
	 */
	public String getReturnValue() {
		return returnValue;
	}

	public Composite getFunCompsite() {
		return funComposite;
	}

	public void setFunCompsite(Composite funComposite) {
		this.funComposite = funComposite;
	}
}
