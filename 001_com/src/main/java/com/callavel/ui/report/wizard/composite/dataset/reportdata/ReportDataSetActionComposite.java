/*
 * Builds a form for an action-backed report data set: an action name field with a browse button,
 * and a comma-separated columns field. Each edit is written at once to the action element found
 * under the data set element's source child: the name field writes "name" and the fixed type
 * "action", and the columns field writes "columns". The browse button opens
 * ReportDataSetActionDialog with the current name and puts the dialog's result back into the name
 * field. isValid and getStateString read the two fields directly.
 */
package com.callavel.ui.report.wizard.composite.dataset.reportdata;

import com.callavel.design.model.element.Action;
import com.callavel.studio.ui.editors.action.ActionNewtDialog;
import com.callavel.studio.ui.editors.xui.XuiDataModel;
import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.studio.ui.template.engine.XuiTemplateEngine;
import com.callavel.studio.util.StudioConfig;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ReportDataSetActionComposite extends Composite {

	private Shell shell;
	private Text actionNameText;
	private Text columnsText;
	private Button browseButton;
	private XuiElement sourceElement;
	private XuiElement actionElement;
	private XuiDataModel dataModel;

	public ReportDataSetActionComposite(Composite parent, int style, XuiElement datasetElement,
			XuiDataModel dataModel) {
		super(parent, style);
		this.sourceElement = datasetElement;
		shell = getShell();
		// The data set element is expected to have a source child holding an action child, and all
		// edits go to that action element.
		this.actionElement = this.sourceElement.getChildByTagName("source").getChildByTagName("action");
		this.dataModel = dataModel;
		createControls();
		addListeners();
	}

	private void createControls() {
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		// Three grid columns: a label, a text that takes the spare width, and a composite holding
		// the browse button.
		gridLayout.numColumns = 3;
		setLayout(gridLayout);
		Label label = new Label(this, SWT.NONE);
		label.setText("Action：");
		label.setLayoutData(new GridData());

		actionNameText = new Text(this, SWT.BORDER);
		GridData gdActionNameText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		actionNameText.setLayoutData(gdActionNameText);

		Composite composite = new Composite(this, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 2;
		composite.setLayout(layout);

		browseButton = new Button(composite, SWT.NONE);
		browseButton.setText("...");
		browseButton.setToolTipText("选择Action");

		Label columnsLabel = new Label(this, SWT.NONE);
		columnsLabel.setLayoutData(new GridData());
		columnsLabel.setText("业务字段：  ");
		String columnsTooltip = "报表中显示的数据字段（逗号分隔），用于下一步报表设计";
		columnsLabel.setToolTipText(columnsTooltip);

		columnsText = new Text(this, SWT.BORDER);
		GridData gdColumnsText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Spanning two cells lets the columns field reach the right edge, past where the browse
		// button sits in the row above.
		gdColumnsText.horizontalSpan = 2;
		columnsText.setLayoutData(gdColumnsText);
		columnsText.setToolTipText(columnsTooltip);

		Label typeLabel = new Label(this, SWT.NONE);
		typeLabel.setText("数据源类型 ");
		typeLabel.setLayoutData(new GridData());
		// The hidden label still takes a grid cell in the layout.
		typeLabel.setVisible(false);
	}

	/**
	 * Removes the UI and mobile UI root paths from the new file's path and keeps everything before
	 * the last "/" as the default folder, e.g. a remainder "/sales/report.xui" gives "/sales". The
	 * name of the chosen action is copied into the field only on OK with a non-null action.
	 */
	protected void showActionDialog() {
		String uiPath = XuiTemplateEngine.getInstance().getNewFilePath();
		uiPath = uiPath.replace(StudioConfig.getUIPath(), "");
		uiPath = uiPath.replace(StudioConfig.getMobileUIPath(), "");
		String defFolder = uiPath.substring(0, uiPath.lastIndexOf("/"));
		ActionNewtDialog dlg = new ActionNewtDialog(getShell(), defFolder, "Action");
		if (dlg.open() == Dialog.OK) {
			Action act = dlg.getAction();
			if (act != null) {
				String name = act.getName();
				actionNameText.setText(name);
			}
		}
	}

	private void addListeners() {
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				ReportDataSetActionDialog actionDialog = new ReportDataSetActionDialog(shell, dataModel,
						actionNameText.getText());
				// Overrides the dialog's default 750x550 size before it opens.
				actionDialog.setSize(500, 450);
				actionDialog.open();
				// Written back after every close: on Cancel the dialog still returns the name it
				// was given, so the field keeps its value.
				actionNameText.setText(actionDialog.getActionName());
			}
		});

		actionNameText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				// Runs on every keystroke, so the element always mirrors the field.
				actionElement.setPropertyValue("name", actionNameText.getText());
				actionElement.setPropertyValue("type", "action");
			}
		});

		columnsText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				actionElement.setPropertyValue("columns", columnsText.getText());

			}
		});
	}

	/**
	 * The action name is checked before the columns field; null means both fields are filled.
	 */
	public String isValid() {
		if (actionNameText.getText() == null || actionNameText.getText().equals("")) {
			return "Action不能定义为空";
		}
		if (columnsText.getText() == null || columnsText.getText().equals("")) {
			return "业务字段不能定义为空";
		}
		return null;

	}

	/**
	 * The two texts are joined with no separator.
	 */
	public String getStateString() {
		StringBuffer temp = new StringBuffer();
		temp.append(actionNameText.getText());
		temp.append(columnsText.getText());
		return temp.toString();
	}
}
