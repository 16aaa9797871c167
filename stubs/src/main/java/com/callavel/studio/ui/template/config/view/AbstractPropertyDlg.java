// Stand-in for the design studio's class com.callavel.studio.ui.template.config.view.AbstractPropertyDlg (the host program cannot be had).
package com.callavel.studio.ui.template.config.view;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.callavel.studio.ui.editors.xui.PropertyItem;

/**
 * Stand-in for the design studio's property dialog: edits one property of a window element;
 * OK passes the values (the property's name to its new text) to doApply.
 */
public abstract class AbstractPropertyDlg extends Dialog {
	private PropertyItem propertyItem;
	private Text valueText;
	private Map<String, String> values = new HashMap<String, String>();

	public AbstractPropertyDlg(Shell shell) {
		super(shell);
	}

	public void setPropertyItem(PropertyItem propertyItem) {
		this.propertyItem = propertyItem;
	}

	protected Control createDialogArea(Composite parent) {
		getShell().setText(propertyItem.getName());
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		new Label(area, SWT.NONE).setText(propertyItem.getName() + "：");
		valueText = new Text(area, SWT.BORDER);
		valueText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		valueText.setText(propertyItem.getValue());
		return area;
	}

	protected void okPressed() {
		values.put(propertyItem.getName(), valueText.getText());
		doApply(values);
		super.okPressed();
	}

	public abstract void doApply(Map<String, String> map);
}
