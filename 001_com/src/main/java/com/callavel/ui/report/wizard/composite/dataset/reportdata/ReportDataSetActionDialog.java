/*
 * Shows a modal dialog for choosing an action from the current module's model. Actions are grouped
 * in a tree under one folder record per owner model. At construction, getHasActionDatasource
 * builds the tree data set and marks each action that some process references through a HasAction.
 * applyFilter hides actions that do not match the selector's filter text, and shows unreferenced
 * actions only when the show-all box is checked. Selecting a tree record copies its name into a
 * read-only field, and OK stores that name for getActionName.
 */
package com.callavel.ui.report.wizard.composite.dataset.reportdata;

import com.callavel.design.model.Model;
import com.callavel.design.model.element.Action;
import com.callavel.design.model.element.HasAction;
import com.callavel.design.model.element.Process;
import com.callavel.studio.data.DataRecord;
import com.callavel.studio.data.DataSet;
import com.callavel.studio.data.DataSetChangedEvent;
import com.callavel.studio.data.DataSetChangedListener;
import com.callavel.studio.model.ModelManager;
import com.callavel.studio.ui.commonpanel.CommonSelectorComposite;
import com.callavel.studio.ui.editors.xui.XuiDataModel;
import com.callavel.studio.ui.editors.xui.XuiDataSourceManager;
import com.callavel.studio.util.StudioConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ReportDataSetActionDialog extends Dialog {

	/**
	 * Default size, used by getInitialSize unless setSize is called before open.
	 */
	private int width = 750;
	private int height = 550;
	private CommonSelectorComposite selectorComposite;
	private Button showAllButton;
	private Text valueText;
	private DataSet dataSet;
	private String selectedAction;
	private String defaultFilter;

	public ReportDataSetActionDialog(Shell shell, XuiDataModel dataModel, String selectedAction) {
		super(shell);
		this.dataSet = getHasActionDatasource(dataModel);
		this.selectedAction = selectedAction;
	}

	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE | SWT.MAX | SWT.MIN;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText("选择Action");
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);

		selectorComposite = new CommonSelectorComposite(composite, SWT.NONE, false, true);
		TreeViewer treeViewer = selectorComposite.getTreeViewer();
		treeViewer.getTree().setLinesVisible(false);
		treeViewer.getTree().setHeaderVisible(false);

		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
		selectorComposite.setLayoutData(data);

		if (dataSet != null) {
			selectorComposite.setDataSet(dataSet);
			selectorComposite.getTreeViewer().expandAll();
			// This first pass runs before showAllButton exists, so only actions marked hasAction
			// are shown at first.
			applyFilter();
		}

		Composite buttonsContainer = new Composite(composite, SWT.NONE);
		GridData gdButtonsContainer = new GridData(SWT.FILL, SWT.FILL, true, false);
		buttonsContainer.setLayoutData(gdButtonsContainer);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		buttonsContainer.setLayout(gridLayout);

		showAllButton = new Button(buttonsContainer, SWT.CHECK);
		showAllButton.setText("显示所有");
		showAllButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				applyFilter();
			}
		});

		Label lblTip = new Label(buttonsContainer, SWT.NONE);
		lblTip.setText("属性值");
		valueText = new Text(buttonsContainer, SWT.BORDER);
		GridData gdValueText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		valueText.setLayoutData(gdValueText);
		// Starts with the name passed in; the field is read-only, so only tree selection changes
		// it.
		valueText.setText(selectedAction);
		valueText.setEditable(false);

		dataSet.addDataSetChangedListener(new DataSetChangedListener() {

			@Override
			public void dataSetChanged(DataSetChangedEvent dataSetChangedEvent) {
				int eventType = dataSetChangedEvent.getEventType();
				// Only events of type 2 or 5 update the field. The name comes from the first
				// selected record, or is "" when nothing is selected, and the value UNCHANGED
				// leaves the field as it is.
				if (eventType == 2 || eventType == 5) {
					String name = getSelectedRecordName(dataSet);
					if ("UNCHANGED".equals(name)) {
						return;
					}

					valueText.setText(name);
				}
			}
		});

		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	};

	@Override
	protected void buttonPressed(int buttonId) {
		// OK with an empty value does nothing, and the dialog stays open.
		if (IDialogConstants.OK_ID == buttonId) {
			String text = valueText.getText();
			if (text == null || text.equals("")) {
			} else {
				selectedAction = text;
				okPressed();
			}
		} else if (IDialogConstants.CANCEL_ID == buttonId) {
			cancelPressed();
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(width, height);
	}

	/**
	 * Parses the module's model and builds a tree data set with a hidden hasAction column that
	 * defaults to "false". Action names are grouped by owner model in first-seen order through the
	 * LinkedHashMap. When the model is null, the set has its columns but no records.
	 */
	public DataSet getHasActionDatasource(XuiDataModel dataModel) {
		String moduleName = dataModel.getModuleName();
		Model model = ModelManager.parseModel(StudioConfig.getBizSrcPath(), moduleName);
		DataSet ds = XuiDataSourceManager.createTreeDataSet();
		ds.addColumn("hasAction", "false", "string").setVisible(false);
		if (model != null) {
			List<Process> processList = model.getProcessList();
			// 获取已定义的Action名称
			List<String> hasActionNames = new ArrayList<String>();
			// Collects every action name referenced by any process; the same name may appear more
			// than once.
			for (Process process : processList) {
				List<HasAction> processHasActions = process.getHasActionList();
				for (HasAction hasAction : processHasActions) {
					hasActionNames.add(hasAction.getAction());
				}
			}
			List<Action> actionList = model.getActionList();
			// Map<modulename,List<actionname>>
			Map<String, List<String>> actionModuleMap = new LinkedHashMap<String, List<String>>();
			for (Action action : actionList) {
				String ownerModelName = action.getOwnerModelName();
				List<String> value = actionModuleMap.get(ownerModelName);
				if (value != null) {
					value.add(action.getName());
				} else {
					value = new ArrayList<String>();
					value.add(action.getName());
					actionModuleMap.put(ownerModelName, value);
				}
			}

			Iterator<String> iterator = actionModuleMap.keySet().iterator();
			while (iterator.hasNext()) {
				String moduleString = (String) iterator.next();
				// Creates one folder record per owner model, holding the module name twice.
				DataRecord moduleDataRecord = ds.addRecord(
						new Object[] { "module", moduleString, moduleString, "true", "folder.gif" });
				List<String> actionStringList = actionModuleMap.get(moduleString);
				for (String actionString : actionStringList) {
					// The module record is passed as the parent; applyFilter later reaches action
					// records through that record's child list.
					DataRecord actionDataRecord = new DataRecord(new Object[] { "action", actionString, actionString },
							moduleDataRecord);
					actionDataRecord.setValue("image", "relation.gif");
					// Marks the action when its name equals any collected reference; duplicates in
					// the list just set "true" again.
					for (String hasAction : hasActionNames) {
						if (actionString.equals(hasAction)) {
							actionDataRecord.setValue("hasAction","true");
						}
					}
				}

			}

		}
		return ds;

	}

	public String getActionName() {
		return selectedAction;
	}

	private void applyFilter() {
		// On the first call the checkbox does not exist yet, so show-all counts as false.
		boolean showAll = showAllButton == null ? false : showAllButton.getSelection();
		String filterString = selectorComposite.getFilterText();
		if (filterString == null) {
			filterString = defaultFilter;
		}
		filterString = filterString.toLowerCase();
		List dataRecords = dataSet.getDataRecords();
		for (Object object : dataRecords) {
			DataRecord moduleDataRecord = (DataRecord) object;
			List childList = moduleDataRecord.getChildList();
			boolean hasVisibleChild = false;
			for (Object dataRecordobject : childList) {
				DataRecord actionDataRecord = (DataRecord) dataRecordobject;
				String name = actionDataRecord.getString("name");
				name = name.toLowerCase();
				String hasAction = actionDataRecord.getString("hasAction");
				// A name matches when the lower-cased filter text is a substring, e.g. filter
				// "ord" matches "CreateOrder". An empty filter matches every name, and a matching
				// action shows only if it is referenced or show-all is on.
				boolean isFilter = name.indexOf(filterString) != -1 && (hasAction.equals("true") || showAll);
				actionDataRecord.setVisible(isFilter);
				actionDataRecord.setMatch(isFilter);
				hasVisibleChild = isFilter || hasVisibleChild;
			}
			// A module folder stays visible only while at least one of its actions is visible.
			moduleDataRecord.setVisible(hasVisibleChild);
			moduleDataRecord.setMatch(hasVisibleChild);
		}
		selectorComposite.getTreeViewer().refresh();
		selectorComposite.getTreeViewer().expandAll();
	}

	/**
	 * Returns the name of the first selected record, or "" when nothing is selected.
	 */
	private String getSelectedRecordName(DataSet dataSet) {
		List selectedRecord = dataSet.getSelectedRecord();
		if (selectedRecord.size() > 0) {
			DataRecord dataRecord = (DataRecord) selectedRecord.get(0);
			return dataRecord.getString("name");
		}
		return "";
	}

}
