/*
 * Wizard page where the user picks, for each report group, which fields to aggregate and with
 * which function, and passes the result on as the "reportGroupAggregationFeilds" user data.
 * refreshGroups turns the "reportGroupFeilds" and "reportUseFeilds" user data into groupFeildList,
 * headed by a grand-total group, and into a tree of the used fields that are not group fields. The
 * constructor must run it before createControls, which reads groupItems and fieldItems;
 * addListeners then needs the widgets createControls built. The combo chooses currentGroup, the
 * buttons move fields between the left tree and the right table, and a data set listener copies
 * table rows back into currentGroup unless syncing is set. show rebuilds the groups but keeps the
 * fields already chosen, and hide or finishHandler publish groupFeildList.
 */
package com.callavel.ui.report.wizard.view;

import com.callavel.studio.data.DSUtil;
import com.callavel.studio.data.DataRecord;
import com.callavel.studio.data.DataSet;
import com.callavel.studio.data.DataSetChangedEvent;
import com.callavel.studio.data.DataSetChangedListener;
import com.callavel.studio.ui.exjface.DataSetTableViewer;
import com.callavel.studio.ui.template.config.model.ITemplateListener;
import com.callavel.studio.ui.template.config.model.TemplateItem;
import com.callavel.studio.ui.template.config.view.AbstractTemplateConfigPage;
import com.callavel.ui.report.wizard.composite.dataset.ITree;
import com.callavel.ui.report.wizard.composite.dataset.ReportDataFeildTree;
import com.callavel.ui.report.wizard.composite.dataset.ReportDataSourceTree;
import com.callavel.ui.report.wizard.convertor.ReportFeild;

import java.util.ArrayList;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ReportGroupAggregationFeildConfigPage extends AbstractTemplateConfigPage{

	private Combo groupCombo;
	/**
	 * Combo texts; entry 0 is the grand-total item and entry i+1 is the raw "fname" of group
	 * record i, so the combo index lines up with the groupFeildList index.
	 */
	private String[] groupItems;
	
	private DataSet aggregationDataSet;
	private DataSetTableViewer aggregationViewer;
	private Table aggregationTable;
	
	private TreeViewer fieldViewer;
	private Tree fieldTree;
	/**
	 * After refreshGroups this is the same list object as sourceTree's children, not a copy.
	 */
	private List<Object> fieldItems = new ArrayList<>();
	private Button addAllButton,addButton,removeButton,removeAllButton;
	
	/**
	 * Entry 0 is always the grand-total group built by refreshGroups; the others follow the order
	 * of the group records.
	 */
	private ArrayList<ReportFeild> groupFeildList = new ArrayList<>();	
	/**
	 * The group whose aggregation fields the right-hand table shows and edits; the data set
	 * listener writes into it.
	 */
	private ReportFeild currentGroup;
	
	//为true时数据集的变化不回写到当前分组
	private boolean syncing;
	
	/**
	 * Holds the outer instance so anonymous listeners can reach getShell().
	 */
	private ReportGroupAggregationFeildConfigPage page;
	private ReportDataSourceTree sourceTree;
	
	/**
	 * stateString is the latest snapshot from getStateString; initialState is the snapshot taken
	 * when show runs for the "report-group" template, and hide compares the two.
	 */
	private String stateString = "";
	private String initialState = "";
	
	
	public ReportGroupAggregationFeildConfigPage(Composite parent, TemplateItem template) {
		super(parent, template);
		
		page = this;
		
		refreshGroups();
		createControls();
		addListeners();
	}
	
	/**
	 * Snapshots the table for the change check, then rebuilds the groups from the current user
	 * data. Groups whose name survives the rebuild keep their earlier aggregation fields, and the
	 * previously selected group is found again by name; if it is gone, currentGroup stays the
	 * fresh grand-total group that refreshGroups created.
	 */
	@Override
	public void show() {
		if (template.getId().equals("report-group")) {
			initialState = getStateString();
		}
		// Copy taken before refreshGroups clears groupFeildList, since the old groups would
		// otherwise be lost.
		List<ReportFeild> previousGroups = new ArrayList<>(groupFeildList);
		String selectedName = currentGroup == null ? null : currentGroup.getName();
		refreshGroups();
		// The rebuilt groups take over the aggregation fields already chosen, and the group shown
		// in the combo stays the current one.
		for(ReportFeild group : groupFeildList) {
			for(ReportFeild old : previousGroups) {
				if (old.getName().equals(group.getName())) {
					group.getAggregationFeildList().addAll(old.getAggregationFeildList());
					break;
				}
			}
			if (group.getName().equals(selectedName)) {
				currentGroup = group;
			}
		}
	}

	/**
	 * Returns null when the page is valid, otherwise a message; isValid always returns null at
	 * present.
	 */
	public String isValidation(){
		return isValid();
	}

	/**
	 * Returning false keeps the wizard on this page. Only the "report-group" template validates
	 * and publishes; groupFeildList is stored only when the table differs from the snapshot taken
	 * in show.
	 */
	public boolean hide() {
		if (template.getId().equals("report-grid")) {
			return true;
		} else if (template.getId().equals("report-group")) {
			String valid = isValid();
			if (valid != null) {
				showWarring(valid);
				return false;
			}
			if (isStateChanged()) {
				setUserData("reportGroupAggregationFeilds", groupFeildList);
			}
			return true;
		} else {
			return true;
		}
	}
	
	public String isValid() {
		return null;
	}
	
	/**
	 * Compares only the rows of the group shown in the table, so edits to another group, with the
	 * shown rows unchanged, count as no change.
	 */
	private boolean isStateChanged() {
		stateString = getStateString();
		if (stateString.equals(initialState)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Concatenates each row's field text and function with no separator; for example rows
	 * ("Amount(amt)", "SUM") and ("Qty(q)", "MAX") give "Amount(amt)SUMQty(q)MAX".
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String getStateString() {
		StringBuffer buffer = new StringBuffer();
		
		List<DataRecord> records = (List<DataRecord>) (List) aggregationDataSet.getDataRecords();
		for(DataRecord record : records) {
			String fname = record.getString("fname");
			String flabel = record.getString("flabel");
			buffer.append(fname);
			buffer.append(flabel);
		}
		return buffer.toString();
	}
	
	/**
	 * Rebuilds groupFeildList, groupItems and the available-field tree from user data and resets
	 * currentGroup to a new grand-total group, so every earlier aggregation choice is dropped.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void refreshGroups() {
		//字段树重新定义
		sourceTree = new ReportDataSourceTree();
		
		groupFeildList.clear();
		// The grand-total group's name is exactly the text inside the parentheses of combo entry
		// 0, so the combo listener's "last '(' to last character" extraction finds it.
		currentGroup = new ReportFeild();
		currentGroup.setName("针对所有记录进行统计");
		currentGroup.setLabel("总计组");
		currentGroup.setFunStr("");
		currentGroup.getAggregationFeildList().clear();
		groupFeildList.add(currentGroup);
		
		// Without group fields only the grand-total entry exists and sourceTree gets no children,
		// so the left tree is empty.
		DataSet groupDataSet = (DataSet)getUserData("reportGroupFeilds");		
		if (groupDataSet != null) {
			List<DataRecord> groupRecords = (List<DataRecord>) (List) groupDataSet.getDataRecords();
			groupItems = new String[groupRecords.size() + 1];
			groupItems[0] = "总计组(针对所有记录进行统计)";
			for(int i=0;i<groupRecords.size();i++) {
				String fname = groupRecords.get(i).getString("fname");
				groupItems[i + 1] = fname;
				
				// A text such as "Customer(cust)" becomes "cust"; the last character is assumed to
				// be ')'. Text without '(' is used whole.
				if (fname.indexOf("(") != -1) {
					fname = fname.substring(fname.lastIndexOf("(") + 1, fname.length() - 1);
				} 
				
				ReportFeild group = new ReportFeild();
				group.setName(fname);
				
				boolean found = false;
				// The group's label comes from the matching used field, or is empty when none
				// matches; this data set is read without a null check, so it must be set whenever
				// group fields are.
				DataSet useFeildDt = (DataSet)getUserData("reportUseFeilds");
				List<DataRecord> useRecords = (List<DataRecord>) (List) useFeildDt.getDataRecords();
				for(DataRecord ur : useRecords) {
					if (ur.getString("fname").equals(fname)) {
						group.setLabel(ur.getString("flabel"));
						found = true;
						break;
					}
				}
				if (!found) {
					group.setLabel("");
				}
				// The group record's "flabel" column is kept as the group's function text.
				group.setFunStr(groupRecords.get(i).getString("flabel"));
				group.getAggregationFeildList().clear();
				groupFeildList.add(group);
			}	
			
			//未用作分组的字段作为可统计字段
			DataSet useFeildDt = (DataSet)getUserData("reportUseFeilds");
			List<DataRecord> useRecords = (List<DataRecord>) (List) useFeildDt.getDataRecords();
			// Each used field that does not match an extracted group name becomes a leaf in the
			// available tree, with its label used for display name and alias.
			for(DataRecord ur : useRecords) {
				String name = ur.getString("fname");
				
				boolean bFound = false;
				for(DataRecord record : groupRecords) {
					String fieldName = record.getString("fname");
					if (fieldName.indexOf("(") != -1) {
						fieldName = fieldName.substring(fieldName.lastIndexOf("(") + 1, fieldName.length() - 1);
					}
					if (name.equals(fieldName)) {
						bFound = true;
						break;
					}
				}
				
				if (!bFound) {
					String label = ur.getString("flabel");
					ReportDataFeildTree groupFieldTree = new ReportDataFeildTree();
					groupFieldTree.setName(name);
					groupFieldTree.setLabel(label);
					groupFieldTree.setDisplayName(label);
					groupFieldTree.setAlias(label);
					sourceTree.getChildren().add(groupFieldTree);
				}
			}
		
		} else {
			groupItems = new String[1];
			groupItems[0] = "总计组(针对所有记录进行统计)";
		}	
		
		
		//字段树数据重置
		fieldItems = sourceTree.getChildren();
	}	
	
	/**
	 * Widgets are added in GridLayout order on three columns: a full-width prompt, the group row,
	 * a separator, a header row, then tree, button column and table.
	 */
	private void createControls() {
		
		aggregationDataSet = createAggregationDataSet();
		
		GridLayout layout = new GridLayout();
		layout.marginTop = 5;
		layout.numColumns = 3;
		this.setLayout(layout);
		
		
		Label label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false,3,1));
		label.setText("选择在那个分组上进行统计");
		
		Composite top = new Composite(this, SWT.NONE);
		top.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false,false,3,1));
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.numColumns = 2;
		top.setLayout(layout);
		
		
		Label separator;
		Label groupLabel = new Label(top, SWT.NONE);
		groupLabel.setText("分组：");
		groupCombo = new Combo(top, SWT.NONE);
		groupCombo.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		groupCombo.setItems(groupItems);
		groupCombo.select(0);
		
		separator = new Label(this,SWT.HORIZONTAL|SWT.SEPARATOR);
		separator.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false,false,3,1));
		
		
		Label fieldLabel = new Label(this,SWT.NONE);
		fieldLabel.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		fieldLabel.setText("可用字段");
		
		// Empty cell that keeps the middle column blank above the buttons.
		Label fillerLabel = new Label(this,SWT.NONE);
		
		Label currentFieldGroupLabel = new Label(this,SWT.NONE);
		currentFieldGroupLabel.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		currentFieldGroupLabel.setText("统计字段");
		
		fieldViewer = new TreeViewer(this, SWT.MULTI|SWT.BORDER);
		fieldViewer.setLabelProvider(new TreeLabelProvider());
		fieldViewer.setContentProvider(new TreeContentProvider());
		fieldViewer.setInput(fieldItems);
		fieldTree = fieldViewer.getTree();
		GridData data = new GridData(SWT.FILL,SWT.FILL,false,true);
		data.widthHint = 200;
		fieldTree.setLayoutData(data);
		
		Composite midComp = new Composite(this,SWT.NONE);
		midComp.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false,true));
		midComp.setLayout(new GridLayout());
		
		// The add buttons end up enabled and the remove buttons disabled, since the table starts
		// empty.
		addAllButton = new Button(midComp, SWT.NONE);
		addAllButton.setLayoutData(new GridData());
		addAllButton.setText(" >> ");
		addAllButton.setEnabled(false);
		addAllButton.setEnabled(true);
		
		addButton = new Button(midComp, SWT.NONE);
		addButton.setLayoutData(new GridData());
		addButton.setText(" >  ");
		addButton.setEnabled(false);
		addButton.setEnabled(true);
		
		removeButton = new Button(midComp, SWT.NONE);
		removeButton.setLayoutData(new GridData());
		removeButton.setText(" <  ");
		removeButton.setEnabled(false);
		
		removeAllButton = new Button(midComp, SWT.NONE);
		removeAllButton.setLayoutData(new GridData());
		removeAllButton.setText(" << ");
		removeAllButton.setEnabled(false);
		
		// The table edits aggregationDataSet directly; its second column uses the combobox editor
		// defined in createAggregationDataSet.
		aggregationViewer = new DataSetTableViewer(this, SWT.FULL_SELECTION|SWT.BORDER);
		aggregationViewer.setDataSet(aggregationDataSet);		
		aggregationTable = aggregationViewer.getTable();
		aggregationTable.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false,true));
		aggregationTable.setLinesVisible(true);
		aggregationTable.setHeaderVisible(true);
	}	
	
	/**
	 * Wires the four transfer buttons, both viewers' selections, the group combo, template events
	 * and the table data set, all sharing currentGroup and sourceTree.
	 */
	private void addListeners() {
		addAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only top-level tree items are moved; each becomes a row "displayName(name)" with
				// SUM as the default function.
				TreeItem[] searchItems = fieldTree.getItems();
				for(TreeItem item : searchItems) {
					if (item.getData() instanceof ReportDataFeildTree) {
						ReportDataFeildTree tree = (ReportDataFeildTree)item.getData();
						String name = tree.getName();
						String displayName = tree.getDisplayName();
						
						Object[] values = new Object[] {
								displayName + "(" + name + ")",
								/* 默认的统计函数选为SUM */
								"SUM(求和)"
						};
						aggregationDataSet.addRecord(values);
					}
				}
				// Clears the tree widget only; the viewer input list keeps its elements.
				fieldTree.removeAll();
				addAllButton.setEnabled(false);
				addButton.setEnabled(false);
				aggregationTable.setFocus();
				// Selects row 0 so updateButtons sees a selection and enables the remove buttons;
				// with no rows the selection stays -1 and the add buttons come back on.
				aggregationTable.setSelection(0);
				updateButtons();
			}
		});
		
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Moves only the selected items; each selected item is disposed even if its data
				// is not a field node.
				TreeItem[] searchItems = fieldTree.getSelection();
				for(TreeItem item : searchItems) {
					if (item.getData() instanceof ReportDataFeildTree) {
						ReportDataFeildTree tree = (ReportDataFeildTree)item.getData();
						String name = tree.getName();
						String displayName = tree.getDisplayName();
						
						Object[] values = new Object[] {
								displayName + "(" + name + ")",
								/* 默认的统计函数选为SUM */
								"SUM(求和)"
						};
						aggregationDataSet.addRecord(values);
					}
					item.dispose();
				}
				addAllButton.setEnabled(false);
				addButton.setEnabled(false);
				removeButton.setEnabled(true);
				removeAllButton.setEnabled(true);
				aggregationTable.setFocus();
				aggregationTable.setSelection(aggregationDataSet.getDataRecords().size()-1);
				updateButtons();
			}
		});
		
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Uses the table selection index directly, so a row must be selected; with none
				// the list lookup fails.
				int index = aggregationTable.getSelectionIndex();
				DataRecord record = (DataRecord) aggregationDataSet.getDataRecords().get(index);
				String fname = record.getString("fname");
				if (fname.indexOf("(") != -1) {
					fname = fname.substring(fname.lastIndexOf("(") + 1, fname.length() - 1);
				}
				
				ReportFeild group = null;
				// The first aggregation field with the extracted name is removed from currentGroup
				// here by hand.
				List<ReportFeild> list = currentGroup.getAggregationFeildList();
				for(ReportFeild g : list) {
					if (g.getName().equals(fname)) {
						group = g;
						break;
					}
				}
				if (group != null) {
					currentGroup.getAggregationFeildList().remove(group);
				}
				
				// The new tree input is the fields still shown plus the sourceTree node whose name
				// matches the removed row, appended at the end.
				List<ReportDataFeildTree> trees = new ArrayList<>();
				for(TreeItem item : fieldTree.getItems()) {
					if (item.getData() instanceof ReportDataFeildTree) {
						trees.add((ReportDataFeildTree)item.getData());
					}
				}
				
				for(Object obj : sourceTree.getChildren()) {
					if (obj instanceof ReportDataFeildTree) {
						ReportDataFeildTree tree = (ReportDataFeildTree)obj;
						if (tree.getName().equals(fname)) {
							trees.add(tree);
						}					
					}
				}
				
				
				fieldViewer.setInput(trees);
				fieldViewer.refresh();
				
				
				// The record is taken out of the list returned by getDataRecords, and the viewer
				// is refreshed by hand afterwards.
				aggregationDataSet.getDataRecords().remove(index);
				aggregationViewer.refresh();
				aggregationTable.setFocus();
				aggregationTable.setSelection(aggregationDataSet.getDataRecords().size()-1);
				updateButtons();
			}
		});
		
		removeAllButton.addSelectionListener(new SelectionAdapter() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public void widgetSelected(SelectionEvent e) {
				
				// Every row goes back to the tree: the tree's current fields plus each sourceTree
				// node matching a row's extracted name.
				currentGroup.getAggregationFeildList().clear();
						
				List<ReportDataFeildTree> trees = new ArrayList<>();
				
				for(TreeItem item : fieldTree.getItems()) {
					if (item.getData() instanceof ReportDataFeildTree) {
						trees.add((ReportDataFeildTree)item.getData());
					}
				}
				
				List<DataRecord> records = (List<DataRecord>) (List) aggregationDataSet.getDataRecords();
				for(DataRecord record : records) {
					String fname = record.getString("fname");
					if (fname.indexOf("(") != -1) {
						fname = fname.substring(fname.lastIndexOf("(") + 1, fname.length() - 1);
					}			

					for(Object obj : sourceTree.getChildren()) {
						if (obj instanceof ReportDataFeildTree) {
							ReportDataFeildTree tree = (ReportDataFeildTree)obj;
							if (tree.getName().equals(fname)) {
								trees.add(tree);
							}					
						}
					}
				}
				
				fieldViewer.setInput(trees);
				fieldViewer.refresh();
				
				// Clears the records list, then re-sets the data set and refreshes so the table
				// shows no rows.
				aggregationDataSet.getDataRecords().clear();
				aggregationViewer.setDataSet(aggregationDataSet);
				aggregationViewer.refresh();
				
				removeButton.setEnabled(false);
				removeAllButton.setEnabled(false);
				addButton.setEnabled(true);
				addAllButton.setEnabled(true);
			}
		});
		
		// Selecting a row enables the remove buttons; updateButtons turns them off again if the
		// selection index is -1.
		aggregationViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				removeButton.setEnabled(true);
				removeAllButton.setEnabled(true);
				updateButtons();
			}
		});
	
		
		// Only the first selected item decides: a gray background disables both add buttons. Any
		// non-empty selection disables the remove buttons.
		fieldViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				
				if (fieldTree.getSelection().length != 0) {
					if (fieldTree.getSelection()[0].getBackground().equals(page.getShell().getDisplay().getSystemColor(SWT.COLOR_GRAY))) {
						addAllButton.setEnabled(false);
						addButton.setEnabled(false);
					} else {
						addAllButton.setEnabled(true);
						addButton.setEnabled(true);
					}
					
					removeButton.setEnabled(false);
					removeAllButton.setEnabled(false);
				}
				
			}
		});
		
		// syncing is set while the table is refilled so the data set listener does not rebuild the
		// new group's list from a half-filled table.
		groupCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				syncing = true;
				currentGroup = null;
				
					// Combo entry 0 yields the grand-total group's name; other entries like
					// "Customer(cust)" yield "cust", matching the names built in refreshGroups.
					String fname = groupCombo.getItem(groupCombo.getSelectionIndex());
					if (fname.indexOf("(") != -1) {
						fname = fname.substring(fname.lastIndexOf("(") + 1, fname.length() - 1);
					} 										
					
					for(ReportFeild group : groupFeildList) {
						if (group.getName().equals(fname)) {
							currentGroup = group;
							break;
						}
					}
					
				// If no group matches, currentGroup stays null and the table and tree keep their
				// old content.
				if (currentGroup != null) {	
					aggregationDataSet.removeAll();
					for(ReportFeild agFeild : currentGroup.getAggregationFeildList()) {
						String fieldName = agFeild.getName();
						String flabel = agFeild.getLabel();
						String funStr = agFeild.getAggregationFun();
						// A field with no label shows as "amt(amt)", so the row still has the
						// "label(name)" form the other listeners parse.
						if (flabel == null || flabel.equals("")) {
							flabel = fieldName;
						}
						Object[] values = new Object[] {
								flabel + "(" + fieldName + ")",  
								funStr
						};
						aggregationDataSet.addRecord(values);
					}
					aggregationViewer.refresh();
					
					//重设字段树数据
					List<ReportDataFeildTree> trees = new ArrayList<>();
					// The tree offers every sourceTree field not already aggregated in the chosen
					// group.
					for(Object obj : sourceTree.getChildren()) {
						if (obj instanceof ReportDataFeildTree) {
							ReportDataFeildTree tree = (ReportDataFeildTree)obj;
							
							String name = tree.getName();
							
							boolean found = false;
							for(ReportFeild agFeild : currentGroup.getAggregationFeildList()) {
								String fieldName = agFeild.getName();
								if (name.equals(fieldName)) {
									found = true;
									break;
								}
							}
							if (!found) {
								trees.add(tree);
							}
							
						}
					}
				
					fieldViewer.setInput(trees);
					fieldViewer.refresh();		
				}					
				
				syncing = false;	
			}
		});
		
		// On these template actions every group and its aggregation choices are discarded, unlike
		// show, which carries them over; the combo returns to the grand-total group, which matches
		// currentGroup after refreshGroups.
		addTemplateListener(new ITemplateListener() {
			
			@Override
			public void execute(String action, Map<String, Object> info) {
				if (action.equals("dataSetChanged") || action.equals("useFeildChanged") || action.equals("groupFeildChanged")) {
					refreshGroups();
					groupCombo.setItems(groupItems);
					groupCombo.select(0);
					groupCombo.layout();
					
					fieldViewer.setInput(fieldItems);
					fieldViewer.refresh();
					
					
					// Runs with syncing false, so the data set listener also clears the new
					// grand-total group's list.
					aggregationDataSet.removeAll();
					aggregationViewer.refresh();
				}				
			}
		});
		
		aggregationDataSet.addDataSetChangedListener(new DataSetChangedListener() {
			
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void dataSetChanged(DataSetChangedEvent event) {
				// Every change to the table rebuilds the current group's aggregation list from the
				// rows. A row "Amount(amt)" gives label "Amount" (text before the last '(') and
				// name "amt" (from after the last '(' up to the last character). A row with no
				// '(' keeps its whole text as the name and gets an empty label.
				if (!syncing) {
					currentGroup.getAggregationFeildList().clear();
					List<DataRecord> records = (List<DataRecord>) (List) aggregationDataSet.getDataRecords();
					for(DataRecord record : records) {
						String flabel = "";
						String fname = record.getString("fname");
						if (fname.indexOf("(") != -1) {
							flabel = fname.substring(0, fname.lastIndexOf("("));
							fname = fname.substring(fname.lastIndexOf("(") + 1, fname.length() - 1);
						}
						// The "flabel" column holds the chosen aggregation function, not a label.
						String funStr = record.getString("flabel");
						ReportFeild agFeild = new ReportFeild();
						agFeild.setName(fname);
						agFeild.setLabel(flabel);
						agFeild.setAggregationFun(funStr);
						currentGroup.getAggregationFeildList().add(agFeild);
					}					
				}
			}
		});
	}
	/**
	 * With no table row selected, the remove buttons are disabled, both add buttons enabled and
	 * focus moves to the tree; with a selection only the remove buttons are enabled.
	 */
	private void updateButtons() {
		if (aggregationTable.getSelectionIndex() == -1) {
			removeButton.setEnabled(false);
			removeAllButton.setEnabled(false);
			addAllButton.setEnabled(true);
			addButton.setEnabled(true);
			fieldTree.setFocus();
		}
		else{
			removeButton.setEnabled(true);
			removeAllButton.setEnabled(true);
		}
	}
	/**
	 * Shows a field node as "displayName(name)", the same form the table rows use, or just the
	 * name when the two are equal; other nodes show their ITree name.
	 */
	class TreeLabelProvider extends LabelProvider implements ILabelProvider{
		@Override
		public String getText(Object element) {
			// Every element is cast to ITree, so the viewer input may contain only ITree objects.
			String result = ((ITree)element).getName();
			
			if (element instanceof ReportDataFeildTree) {
				ReportDataFeildTree tree = (ReportDataFeildTree)element;
				if(tree.getDisplayName().equals(tree.getName())){
					result = tree.getName();
				} else {
					result = tree.getDisplayName() + "(" + tree.getName() + ")";
				}
			}
			
			return result;
		}
		
		@Override
		public Image getImage(Object element) {
				return null;
		}
	}
	/**
	 * The viewer input must be a List; any other input shows nothing. Nodes with a null or empty
	 * children list are leaves, and getParent is null, so no parent lookup is done.
	 */
	class TreeContentProvider implements IStructuredContentProvider, ITreeContentProvider{
		@SuppressWarnings("rawtypes")
		@Override
		public Object[] getElements(Object inputElement) {
			if(inputElement instanceof List)
				return ((List)inputElement).toArray();
			else
				return new Object[0];
		}
		
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
		@Override
		public void dispose() {}

		@SuppressWarnings("rawtypes")
		@Override
		public Object[] getChildren(Object parentElement) {
			List list = ((ITree)parentElement).getChildren();
			if(list==null)
				return new Object[0];
			else
				return list.toArray();
		}
		@Override
		public Object getParent(Object element) {
			return null;
		}
		@SuppressWarnings("rawtypes")
		@Override
		public boolean hasChildren(Object element) {
			List list = ((ITree)element).getChildren();
			return list!=null && list.isEmpty()==false;
		}		
	}
	
	/**
	 * Builds the two-column table model: "fname" holds "label(name)" text and "flabel" holds the
	 * function, editable through a combobox fed by "reportAggregationFunEditorType".
	 */
	private DataSet createAggregationDataSet() {
		DataSet dataSet = new DataSet();
		DSUtil.createColumn(dataSet, "fname", "统计字段", "string", false, true, 100);
		DSUtil.createColumn(dataSet, "flabel", "统计函数", "string", false, true, 150).setEditable(true)
				.setDataSource("reportAggregationFunEditorType").setEditor("ComboboxEditor");
		return dataSet; 
	}
	
	/**
	 * Publishes groupFeildList without the change check that hide applies.
	 */
	public void finishHandler() {
		setUserData("reportGroupAggregationFeilds", groupFeildList);
	}
}
