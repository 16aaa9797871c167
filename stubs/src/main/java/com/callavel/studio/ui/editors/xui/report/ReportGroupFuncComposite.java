// Stand-in for the design studio's class com.callavel.studio.ui.editors.xui.report.ReportGroupFuncComposite (the host program cannot be had).
package com.callavel.studio.ui.editors.xui.report;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Stand-in for the design studio's group-function editor: builds a grouping expression
 * "ds.group(ds.field)" (or grouph, for column groups) from the chosen field.
 */
public class ReportGroupFuncComposite extends Composite {
	private String datasetName;
	private String funName;
	private Combo combo_feild;

	/**
	 * @param funType "group()" or "grouph()"
	 * @param function the expression being edited
	 * @param fieldNames the fields to choose from (null entries are skipped)
	 */
	public ReportGroupFuncComposite(Composite parent, int style, String datasetName, String funType, String function,
			String[] fieldNames) {
		super(parent, style);
		this.datasetName = datasetName;
		this.funName = funType.substring(0, funType.indexOf('('));
		setLayout(new GridLayout(2, false));
		new Label(this, SWT.NONE).setText("函数：");
		new Label(this, SWT.NONE).setText(datasetName + "." + funName + "(...)");
		new Label(this, SWT.NONE).setText("分组字段：");
		combo_feild = new Combo(this, SWT.READ_ONLY);
		combo_feild.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		List<String> names = new ArrayList<String>();
		for (String name : fieldNames) {
			if (name != null) {
				names.add(name);
			}
		}
		combo_feild.setItems(names.toArray(new String[0]));
		String current = function == null ? "" : function;
		for (int i = 0; i < names.size(); i++) {
			if (current.endsWith("." + names.get(i) + ")")) {
				combo_feild.select(i);
			}
		}
	}

	public Combo getCombo_feild() {
		return combo_feild;
	}

	/**
	 * The expression for the chosen field, or null when none is chosen.
	 */
	public String getReturnValue() {
		if (combo_feild.getSelectionIndex() == -1) {
			return null;
		}
		return datasetName + "." + funName + "(" + datasetName + "." + combo_feild.getText() + ")";
	}
}
