/*
 * Wizard page where the user picks which report fields to group by, moving them from a tree of
 * available fields into an editable table of group records. The available list is rebuilt from the
 * "reportUseFeilds" user data. Each added field becomes a record whose fname is "label(name)" and
 * whose flabel is a "dataset.group(dataset.name)" expression. The add, remove and move handlers
 * edit groupDataSet and the tree together, then updateButtonStates works out which buttons can be
 * used. In report-group mode, hide publishes the records as "reportGroupFeilds" and fires
 * "groupFeildChanged" only if their text differs from the snapshot taken in show.
 */
package com.callavel.ui.report.wizard.view;

import com.callavel.studio.StudioPlugin;
import com.callavel.studio.data.DSUtil;
import com.callavel.studio.data.DataRecord;
import com.callavel.studio.data.DataSet;
import com.callavel.studio.ui.exjface.CommonDlgOpenAction;
import com.callavel.studio.ui.exjface.DataSetTableViewer;
import com.callavel.studio.ui.template.config.model.ITemplateListener;
import com.callavel.studio.ui.template.config.model.TemplateItem;
import com.callavel.studio.ui.template.config.view.AbstractTemplateConfigPage;
import com.callavel.ui.report.wizard.composite.dataset.ITree;
import com.callavel.ui.report.wizard.composite.dataset.ReportDataFeildTree;
import com.callavel.ui.report.wizard.composite.dataset.ReportDataSourceTree;
import com.swtdesigner.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ReportGroupFeildConfigPage extends AbstractTemplateConfigPage {

	/**
	 * Group records shown in the table, with columns fname and flabel built by createGroupDataSet;
	 * hide and finishHandler publish this same object as user data.
	 */
	private DataSet groupDataSet;
	private DataSetTableViewer fieldTableViewer;
	private Table fieldTable;
	private TreeViewer availableTreeViewer;
	private Tree availableTree;
	/**
	 * Top-level entries for the tree viewer, set by loadFields to the list returned by
	 * dataSourceTree.getChildren().
	 */
	private List<Object> availableFields = new ArrayList<Object>();
	private Button addAllButton;
	private Button addButton;
	private Button removeButton;
	private Button removeAllButton;
	private ToolItem moveUpItem;
	private ToolItem moveDownItem;
	/**
	 * Lets the anonymous listeners reach the page, since inside them this names the listener.
	 */
	private ReportGroupFeildConfigPage page;
	/**
	 * Every field loaded from the use-field data; the remove handlers look entries up here by name
	 * to put them back in the tree.
	 */
	private ReportDataSourceTree dataSourceTree;
	/**
	 * Concatenated fname and flabel text from getStateString; initialState is taken in show and
	 * compared against this in isStateChanged.
	 */
	private String currentState = "";
	private String initialState = "";

	/**
	 * loadFields runs first because createControls sets availableFields as the tree input, and
	 * addListeners needs the widgets already created.
	 */
	public ReportGroupFeildConfigPage(Composite parent, TemplateItem item) {
		super(parent, item);
		page = this;
		loadFields();
		createControls();
		addListeners();
	}

	/**
	 * In report-group mode this snapshots the current records so hide can tell whether the user
	 * changed them; the field list is then reloaded from user data.
	 */
	public void show() {
		if(this.getParam("report-wizard-type").equals("report-group"))
			initialState = getStateString();
		loadFields();
	}

	public String isValidation() {
		return isValid();
	}

	/**
	 * Returning false keeps the wizard on this page; in report-grid mode, and for any other type,
	 * the page is left without saving anything.
	 */
	public boolean hide() {
		String type = this.getParam("report-wizard-type");
		if(type.equals("report-grid")){
			return true;
		}else if(type.equals("report-group")){
			String warring = isValid();
			if (warring != null) {
				showWarring(warring);
				return false;
			} else {
				if (isStateChanged()) {
					setUserData("reportGroupFeilds", groupDataSet);
					fireEvent("groupFeildChanged",null);
				}
				return true;
			}
		}else{
			return true;
		}
	}

	/**
	 * Returns null, meaning no warning, so the warning branch in hide is not taken.
	 */
	public String isValid() {
		// nothing to do
		return null;
	}
	
	/**
	 * True when the record text differs from the snapshot, so a reorder alone also counts as a
	 * change.
	 */
	private boolean isStateChanged(){
		currentState = getStateString();
		if(currentState.equals(initialState))
			return false;
		else
			return true;
	}
	
	/**
	 * Example: records ("Area(area)", "ds.group(ds.area)") then ("Year(year)",
	 * "ds.group(ds.year)") give "Area(area)ds.group(ds.area)Year(year)ds.group(ds.year)", and
	 * swapping the two records changes the text.
	 */
	public String getStateString(){
		StringBuffer buffer = new StringBuffer();
		List<DataRecord> dataRecords = groupDataSet.getDataRecords();
		for (DataRecord dr : dataRecords) {
			String feildName = dr.getString("fname");
			String feildLabel = dr.getString("flabel");
			buffer.append(feildName);
			buffer.append(feildLabel);
		}
		return buffer.toString();
	}

	/**
	 * Replaces dataSourceTree with a fresh one; each use-field record gives a node whose name is
	 * fname and whose label, display name and alias are all flabel. When "reportUseFeilds" is
	 * absent the tree stays empty.
	 */
	private void loadFields() {
		dataSourceTree = new ReportDataSourceTree();
		DataSet useFeilds = (DataSet) getUserData("reportUseFeilds");
		if (useFeilds != null) {
			List<DataRecord> records = useFeilds.getDataRecords();
			for (DataRecord dr : records) {
				String feildName = dr.getString("fname");
				String feildLabel = dr.getString("flabel");
				ReportDataFeildTree feildTree = new ReportDataFeildTree();
				feildTree.setName(feildName);
				feildTree.setLabel(feildLabel);
				feildTree.setDisplayName(feildLabel);
				feildTree.setAlias(feildLabel);
				dataSourceTree.getChildren().add(feildTree);
			}
		}
		availableFields = dataSourceTree.getChildren();
	}

	/**
	 * Four-column grid: the first row holds the two captions, an empty cell above the button
	 * column and the move toolbar; the second row holds the tree, the button column and the table
	 * spanning the last two columns.
	 */
	private void createControls() {
		// Must exist before the table viewer is bound to it further down.
		groupDataSet = createGroupDataSet();
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		setLayout(gridLayout);

		Label l = new Label(this, SWT.NONE);
		l.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		l.setText("\u53ef\u7528\u5b57\u6bb5");

		// Empty cell that keeps the second caption over the table rather than over the button
		// column.
		new Label(this, SWT.NONE);

		l = new Label(this, SWT.NONE);
		l.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		l.setText("\u5206\u7ec4\u5b57\u6bb5");

		ToolBar toolBar = new ToolBar(this, SWT.RIGHT);
		toolBar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		moveUpItem = new ToolItem(toolBar, SWT.PUSH);
		moveUpItem
				.setImage(ResourceManager.getPluginImage(StudioPlugin
						.getDefault(), "icons/xui_icons/move_up.gif"));
		moveUpItem.setText("\u4e0a\u79fb");

		moveDownItem = new ToolItem(toolBar, SWT.PUSH);
		moveDownItem
				.setImage(ResourceManager.getPluginImage(StudioPlugin
						.getDefault(), "icons/xui_icons/move_down.gif"));
		moveDownItem.setText("\u4e0b\u79fb");

		availableTreeViewer = new TreeViewer(this, SWT.BORDER | SWT.MULTI);
		availableTreeViewer.setLabelProvider(new TreeLabelProvider());
		availableTreeViewer.setContentProvider(new TreeContentProvider());
		// TreeContentProvider.getElements turns this list into the top-level rows.
		availableTreeViewer.setInput(availableFields);
		availableTree = availableTreeViewer.getTree();
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		gridData.widthHint = 200;
		availableTree.setLayoutData(gridData);

		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, false, true));
		composite.setLayout(new GridLayout());
		addAllButton = new Button(composite, SWT.NONE);
		addAllButton.setText(" >> ");
		addAllButton.setEnabled(false);
		addAllButton.setEnabled(true);
		addButton = new Button(composite, SWT.NONE);
		addButton.setText(" >  ");
		addButton.setEnabled(false);
		addButton.setEnabled(true);
		removeButton = new Button(composite, SWT.NONE);
		removeButton.setText(" <  ");
		// Removing starts disabled because the table starts empty, while adding starts enabled.
		removeButton.setEnabled(false);
		removeAllButton = new Button(composite, SWT.NONE);
		removeAllButton.setText(" << ");
		removeAllButton.setEnabled(false);

		fieldTableViewer = new DataSetTableViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
		fieldTableViewer.setDataSet(groupDataSet);
		fieldTable = fieldTableViewer.getTable();
		fieldTable.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, false, true, 2, 1));
		fieldTable.setLinesVisible(true);
		fieldTable.setHeaderVisible(true);
	}

	private void addListeners() {
		// Moves every top-level tree row into the table. Example: name "area", display name "Area"
		// and datasetName "ds" give fname "Area(area)" and flabel "ds.group(ds.area)". Only the
		// tree widget's items are cleared; the viewer's input list is left as it is.
		addAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				for (TreeItem item : availableTree.getItems()) {
					if (item.getData() instanceof ReportDataFeildTree) {
						ReportDataFeildTree tree = (ReportDataFeildTree) item.getData();
						String feildName = tree.getName();
						String feildLabel = tree.getDisplayName();
						String datasetName = (String)(page.getUserData("datasetName"));
						Object[] fd = new Object[2];
						fd[0] = feildLabel + "(" + feildName + ")";
						fd[1] = datasetName + ".group(" + datasetName + "." + feildName +")";
						groupDataSet.addRecord(fd);
					}
				}
				availableTree.removeAll();
				addAllButton.setEnabled(false);
				addButton.setEnabled(false);
				fieldTable.setFocus();
				// Selects the first record so updateButtonStates sees a selection and enables
				// removal.
				fieldTable.setSelection(0);
				updateButtonStates();
			}
		});

		// Uses the same record format as add-all but only for the selected rows; each selected row
		// is disposed from the tree, even one that is not a field node.
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				for (TreeItem item : availableTree.getSelection()) {
					if (item.getData() instanceof ReportDataFeildTree) {
						ReportDataFeildTree tree = (ReportDataFeildTree) item.getData();
						String feildName = tree.getName();
						String feildLabel = tree.getDisplayName();
						String datasetName = (String)(page.getUserData("datasetName"));
						Object[] fd = new Object[2];
						fd[0] = feildLabel + "(" + feildName + ")";
						fd[1] = datasetName + ".group(" + datasetName + "." + feildName +")";
						groupDataSet.addRecord(fd);
					}
					item.dispose();
				}
				addAllButton.setEnabled(false);
				addButton.setEnabled(false);
				removeButton.setEnabled(true);
				removeAllButton.setEnabled(true);
				fieldTable.setFocus();
				// Selects the record just appended at the end.
				fieldTable.setSelection(groupDataSet.getDataRecords().size() - 1);
				updateButtonStates();
			}
		});

		// Works on the table's selected record: it puts the record's source node back into the
		// tree, then deletes the record.
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int selectIndex = fieldTable.getSelectionIndex();
				String feildName = ((DataRecord) groupDataSet.getDataRecords()
						.get(selectIndex)).getString("fname");
				// Recovers the field name from "label(name)" by taking the text after the last
				// "(" and dropping the last character. Example: "Area(area)" gives "area". The
				// remove, remove-all and dialog paths all depend on the format built when a field
				// is added.
				if(feildName.lastIndexOf("(") != -1)
					feildName = feildName.substring(feildName.lastIndexOf("(")+1, feildName.length()-1);
				// The new tree input is the rows still shown plus the matching entries of
				// dataSourceTree, so a returned field appears at the end rather than at its first
				// position.
				List<Object> directlyParent = new ArrayList<Object>();
				for (TreeItem item : availableTree.getItems()) {
					if (item.getData() instanceof ReportDataFeildTree) {
						directlyParent.add((ReportDataFeildTree) item.getData());
					}
				}
				for (Object orig : dataSourceTree.getChildren()) {
					if (orig instanceof ReportDataFeildTree) {
						ReportDataFeildTree originalTree = (ReportDataFeildTree) orig;
						if (originalTree.getName().equals(feildName)) {
							directlyParent.add(originalTree);
						}
					}
				}
				availableTreeViewer.setInput(directlyParent);
				availableTreeViewer.refresh();
				// The record is deleted only after its name has been read and its node restored to
				// the tree.
				groupDataSet.getDataRecords().remove(selectIndex);
				fieldTableViewer.refresh();
				fieldTable.setFocus();
				// Selects the last remaining record; with none left the index is -1 and
				// updateButtonStates takes its no-selection branch.
				fieldTable.setSelection(groupDataSet.getDataRecords().size() - 1);
				updateButtonStates();
			}
		});

		// Returns every grouped field to the tree using the same name match as the single remove,
		// then clears all records.
		removeAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				List<Object> directlyParent = new ArrayList<Object>();
				for (TreeItem item : availableTree.getItems()) {
					if (item.getData() instanceof ReportDataFeildTree) {
						directlyParent.add((ReportDataFeildTree) item.getData());
					}
				}
				List<DataRecord> records = groupDataSet.getDataRecords();
				for (DataRecord record : records) {
					String feildName = record.getString("fname");
					// Parses each fname back to the plain field name, as the remove handler does.
					if(feildName.indexOf("(") != -1)
						feildName = feildName.substring(feildName.lastIndexOf("(")+1, feildName.length()-1);
					
					for (Object orig : dataSourceTree.getChildren()) {
						if (orig instanceof ReportDataFeildTree) {
							ReportDataFeildTree originalTree = (ReportDataFeildTree) orig;
							if (originalTree.getName().equals(feildName)) {
								directlyParent.add(originalTree);
							}
						}
					}
				}
				availableTreeViewer.setInput(directlyParent);
				availableTreeViewer.refresh();
				groupDataSet.getDataRecords().clear();
				// Binding the data set again makes the table pick up the cleared records.
				fieldTableViewer.setDataSet(groupDataSet);
				fieldTableViewer.refresh();
				removeButton.setEnabled(false);
				removeAllButton.setEnabled(false);
				addButton.setEnabled(true);
				addAllButton.setEnabled(true);
			}
		});

		// Swaps the selected record with the one above by copying into a new list, then refills
		// groupDataSet in that order. Example: records A, B, C with C selected (index 2) give A,
		// C, B, and the selection moves to index 1.
		moveUpItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int currentIndex = fieldTable.getSelectionIndex();
				if(currentIndex == -1){
					return ;
				}
				List dataRecords = new ArrayList<DataRecord>();
				List<DataRecord> orgDataRecords = groupDataSet.getDataRecords();
				for(int i=0;i<orgDataRecords.size();i++){
					if(i == currentIndex-1){
						dataRecords.add((DataRecord) orgDataRecords.get(i+1));
					}else if(i == currentIndex){
						dataRecords.add((DataRecord) orgDataRecords.get(i-1));
					}else{
						dataRecords.add((DataRecord) orgDataRecords.get(i));
					}
				}
				// Refilling the same DataSet keeps the object that hide and finishHandler publish.
				groupDataSet.removeAll();
				for(int i=0;i<dataRecords.size();i++){
					groupDataSet.addRecord((DataRecord) dataRecords.get(i));
				}
				fieldTableViewer.setDataSet(groupDataSet);
				fieldTableViewer.refresh();
				fieldTable.setFocus();
				fieldTable.setSelection(currentIndex-1);
				updateButtonStates();
			}
		});

		// Swaps the selected record with the one below. Example: A, B, C with A selected (index 0)
		// give B, A, C, and index 1 is then selected.
		moveDownItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int currentIndex = fieldTable.getSelectionIndex();
				if(currentIndex == -1){
					return ;
				}
				List dataRecords = new ArrayList<DataRecord>();
				List<DataRecord> orgDataRecords = groupDataSet.getDataRecords();
				for(int i=0;i<orgDataRecords.size();i++){
					if(i == currentIndex){
						dataRecords.add((DataRecord)orgDataRecords.get(i+1));
					}else if(i == currentIndex+1){
						dataRecords.add((DataRecord) orgDataRecords.get(i-1));
					}else{
						dataRecords.add((DataRecord) orgDataRecords.get(i));
					}
				}
				groupDataSet.removeAll();
				for(int i=0;i<dataRecords.size();i++){
					groupDataSet.addRecord((DataRecord) dataRecords.get(i));
				}
				fieldTableViewer.setDataSet(groupDataSet);
				fieldTableViewer.refresh();
				fieldTable.setFocus();
				fieldTable.setSelection(currentIndex+1);
				updateButtonStates();
			}
		});

		// Any table selection enables removal; updateButtonStates then sets the move buttons from
		// the row's position.
		fieldTableViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						removeButton.setEnabled(true);
						removeAllButton.setEnabled(true);
						updateButtonStates();
					}
				});

		// A row with the system gray background cannot be added. Selecting in the tree disables
		// removing and moving until a table row is selected again.
		availableTreeViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						if (availableTree.getSelection().length != 0) {
							if (availableTree.getSelection()[0].getBackground()
									.equals(page.getShell().getDisplay()
											.getSystemColor(SWT.COLOR_GRAY))) {
								addAllButton.setEnabled(false);
								addButton.setEnabled(false);
							} else {
								addAllButton.setEnabled(true);
								addButton.setEnabled(true);
							}
							removeButton.setEnabled(false);
							removeAllButton.setEnabled(false);
							moveUpItem.setEnabled(false);
							moveDownItem.setEnabled(false);
						}
					}
				});
		
		// When the data set or the chosen use fields change, the available tree is rebuilt from
		// user data and all group records are dropped, because they were built from the earlier
		// fields.
		addTemplateListener(new ITemplateListener() {
			@SuppressWarnings("unchecked")

			public void execute(String eventName, Map<String, Object> params) {
				if(eventName.equals("dataSetChanged") || eventName.equals("useFeildChanged")) {
					loadFields();
					availableTreeViewer.setInput(availableFields);
					availableTreeViewer.refresh();

					groupDataSet.removeAll();
					fieldTableViewer.refresh();
				}
			}
        });
		
	}

	/**
	 * Examples with three records: index 0 enables only down, 1 enables both, and 2 enables only
	 * up; a single record disables both. With no selection the add buttons are enabled and focus
	 * goes back to the tree.
	 */
	private void updateButtonStates() {
		int index = fieldTable.getSelectionIndex();
		if (index != -1) {
			int length = fieldTable.getItemCount();
			if (index == 0 && length > 1) {
				moveUpItem.setEnabled(false);
				moveDownItem.setEnabled(true);
			} else if (index > 0 && index < length - 1) {
				moveUpItem.setEnabled(true);
				moveDownItem.setEnabled(true);
			} else if (index == length - 1 && length > 1) {
				moveUpItem.setEnabled(true);
				moveDownItem.setEnabled(false);
			} else {
				moveUpItem.setEnabled(false);
				moveDownItem.setEnabled(false);
			}
			removeButton.setEnabled(true);
			removeAllButton.setEnabled(true);
		} else {
			moveUpItem.setEnabled(false);
			moveDownItem.setEnabled(false);
			removeButton.setEnabled(false);
			removeAllButton.setEnabled(false);
			addAllButton.setEnabled(true);
			addButton.setEnabled(true);
			availableTree.setFocus();
		}
	}

    /**
     * Returns the dialog's value, which stays null unless OK was pressed. fieldNames runs parallel
     * to availableFields, so a slot whose entry is not a field node stays null. The label is
     * passed as the dialog's fieldName and the parsed name as its defaultField.
     */
    private String openGroupFunctionDialog(String funType, String feildName, String feildLabel) {
        String[] fieldNames = new String[availableFields.size()];
        for (int i = 0; i < availableFields.size(); i++) {
    		Object com = availableFields.get(i);
    		if (com instanceof ReportDataFeildTree) {
    			fieldNames[i] = ((ReportDataFeildTree)com).getName();
    		}
    	}
        String datasetName = (String)(page.getUserData("datasetName"));
        ReportGroupFunDialog dlg = new ReportGroupFunDialog(getShell(), datasetName, funType, feildLabel, fieldNames,feildName);
    	dlg.open();
		return dlg.getReturnValue();
	} 
    
	/**
	 * The flabel column is edited through a "DialogEditor", whose "action" parameter opens the
	 * group-function dialog for the first selected record.
	 */
	private DataSet createGroupDataSet() {
		Map<String, Object> dsParams = new HashMap<String, Object>();
		dsParams.put("action", new CommonDlgOpenAction() {
			@Override
			public Object run() {
				// Parses "Area(area)" to "area" as the remove handlers do, so the dialog's field
				// combo shows the plain field name.
				String funType = "group()";
				String feildName = ((DataRecord) groupDataSet.getSelectedRecord().get(0)).getString("fname");
				if(feildName.indexOf("(") != -1)
					feildName = feildName.substring(feildName.lastIndexOf("(")+1, feildName.length()-1);
				String feildLabel = ((DataRecord) groupDataSet.getSelectedRecord().get(0)).getString("flabel");
				return openGroupFunctionDialog(funType, feildName, feildLabel);
			}
		});

		DataSet dataSet = new DataSet();
		DSUtil.createColumn(dataSet, "fname", "\u5206\u7ec4\u5b57\u6bb5", "string", false, true, 100);
		DSUtil.createColumn(dataSet, "flabel", "\u51fd\u6570\u63cf\u8ff0", "string", false, true, 150).setEditor("DialogEditor").setDsParams(dsParams);
		return dataSet;
	}

	/**
	 * Publishes the records whether or not they changed, unlike hide.
	 */
	public void finishHandler() {
		setUserData("reportGroupFeilds", groupDataSet);
	}

	/**
	 * A field node shows as "displayName(name)", the same text stored in a record's fname; any
	 * other node shows its name, and no node gets an icon.
	 */
	class TreeLabelProvider extends LabelProvider implements ILabelProvider {
		public String getText(Object element) {
			ITree tree = (ITree) element;
			String treeText = tree.getName();
			if (element instanceof ReportDataFeildTree) {
				ReportDataFeildTree feildTree = (ReportDataFeildTree) element;
				treeText = feildTree.getDisplayName() + "(" + feildTree.getName() + ")";
			}
			return treeText;
		}

		public Image getImage(Object element) {
			return null;
		}
	}

	/**
	 * Top-level elements come from a List input, and any other input gives none; children come
	 * from ITree.getChildren, where null means a leaf.
	 */
	class TreeContentProvider implements IStructuredContentProvider,
			ITreeContentProvider {
		@SuppressWarnings("unchecked")
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof List) {
				List<Object> children = (List<Object>) inputElement;
				return children.toArray();
			} else {
				return new Object[0];
			}
		}

		public Object[] getChildren(Object parentElement) {
			ITree tree = (ITree) parentElement;
			List children = tree.getChildren();
			if (children == null) {
				return new Object[0];
			}
			return children.toArray();
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			ITree tree = (ITree) element;
			List children = tree.getChildren();
			return children != null && !children.isEmpty();
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}
	}

}
