// Stand-in for the design studio's class com.callavel.studio.ui.dialog.CommonSelectorDialog (the host program cannot be had).
package com.callavel.studio.ui.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import com.callavel.studio.data.DataRecord;
import com.callavel.studio.data.DataSet;
import com.callavel.studio.ui.commonpanel.CommonSelectorComposite;

/**
 * Stand-in for the design studio's CommonSelectorDialog: picks rows of a tree data set.
 */
public class CommonSelectorDialog extends Dialog {
	private boolean multi;
	private boolean showFilter;
	private String title;
	private DataSet dataSet;
	private List<DataRecord> selections = new ArrayList<DataRecord>();

	public CommonSelectorDialog(Shell shell, boolean multi, boolean showFilter, String title) {
		super(shell);
		this.multi = multi;
		this.showFilter = showFilter;
		this.title = title;
	}

	public void setDataSet(DataSet dataSet) {
		this.dataSet = dataSet;
	}

	protected Control createDialogArea(Composite parent) {
		getShell().setText(title);
		Composite area = (Composite) super.createDialogArea(parent);
		CommonSelectorComposite selector = new CommonSelectorComposite(area, 0, multi, showFilter);
		selector.setLayoutData(new GridData(GridData.FILL_BOTH));
		selector.setDataSet(dataSet);
		selector.getTreeViewer().expandAll();
		return area;
	}

	protected void okPressed() {
		selections = new ArrayList<DataRecord>(dataSet.getSelectedRecord());
		super.okPressed();
	}

	protected Point getInitialSize() {
		return new Point(400, 450);
	}

	/**
	 * The rows selected when OK was pressed.
	 */
	public List<DataRecord> getSelections() {
		return selections;
	}
}
