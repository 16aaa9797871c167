/*
 * Configures a report that groups data by column fields and row fields and aggregates further
 * fields: the user picks fields from a tree of the chosen dataset and copies them into three
 * ordered tables. The constructor resolves three XUI data elements, builds the field tree and the
 * three backing DataSets, creates the widgets, then binds listeners. Each add, move and remove
 * handler edits a DataSet, refreshes its viewer and calls resetButtonState, which enables only the
 * controls tied to whichever widget has focus. A "dataSetChanged" template event reloads the tree
 * and empties all three tables. finishHandler publishes the DataSets and two checkbox states as
 * user data, and isValidation requires at least one aggregate field.
 */
package com.callavel.ui.report.wizard.view;

import com.callavel.studio.StudioPlugin;
import com.callavel.studio.data.DSUtil;
import com.callavel.studio.data.DataRecord;
import com.callavel.studio.data.DataSet;
import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.studio.ui.exjface.CommonDlgOpenAction;
import com.callavel.studio.ui.exjface.DataSetTableViewer;
import com.callavel.studio.ui.template.config.model.ITemplateListener;
import com.callavel.studio.ui.template.config.model.TemplateItem;
import com.callavel.studio.ui.template.config.view.AbstractTemplateConfigPage;
import com.callavel.ui.report.wizard.composite.dataset.ITree;
import com.callavel.ui.report.wizard.composite.dataset.ReportDataFeildTree;
import com.callavel.ui.report.wizard.composite.dataset.ReportDataSourceTree;
import com.callavel.ui.report.wizard.composite.dataset.ReportDataSourceTreeHelper;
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
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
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

/**
 * The page is itself the Composite that holds every control; from AbstractTemplateConfigPage it
 * uses xuiDataModel, getParam, getUserData, setUserData, addTemplateListener and getShell.
 */
public class ReportCrossConfigPage extends AbstractTemplateConfigPage {
	/**
	 * Its input is treeChildren, and its content and label providers are the inner
	 * TreeContentProvider and TreeLabelProvider classes.
	 */
	private TreeViewer availableFieldViewer;
	private Tree availableFieldTree;// 可用字段选择列表，由统一的树表示
	/**
	 * Top-level nodes of dataSourceTree. loadDataSourceTree replaces this list on every call, so
	 * the viewer only shows the new nodes after setInput is called again, as the template listener
	 * does. resetButtonState also reads its size.
	 */
	private List<Object> treeChildren = new ArrayList<Object>();
	
	/**
	 * Two columns, fname and flabel, built by createColDataSet. The same object backs the table
	 * viewer, the handlers in bindListeners and finishHandler until loadDataSourceTree replaces
	 * it.
	 */
	private DataSet colFieldDataSet;
	private Table colFieldTable;
	private DataSetTableViewer colFieldTableViewer;
	
	/**
	 * Same two-column layout as colFieldDataSet, built by createRowDataSet; its flabel holds a
	 * group(...) expression.
	 */
	private DataSet rowFieldDataSet;
	private DataSetTableViewer rowFieldTableViewer;
	private Table rowFieldTable;
	
	/**
	 * Its flabel starts empty when a field is added and is then chosen from a combo box.
	 */
	private DataSet aggregateDataSet;
	private Table aggregateTable;
	private DataSetTableViewer aggregateTableViewer;
	
	/**
	 * Lets the anonymous listeners reach getUserData and the page fields; it holds the same
	 * reference as ReportCrossConfigPage.this.
	 */
	private ReportCrossConfigPage thisPage;
	
	private XuiElement  reportDataElement; // 存储当前XUI的报表数据
	private XuiElement  bizDataElement;  // 存储该XUI中的业务数据
	private XuiElement  commonDataElement;  // 存储该XUI中的常用数据
	/**
	 * Built anew by each loadDataSourceTree call from whichever XUI element "datasetType" selects.
	 */
	private ReportDataSourceTree dataSourceTree;// 用来存储选择的数据集和数据集中的字段信息
		
	/**
	 * The order of the steps matters. The three elements must be resolved before
	 * loadDataSourceTree reads them. loadDataSourceTree creates the DataSets and treeChildren that
	 * createControls hands to the viewers. The widgets must exist before bindListeners and
	 * resetButtonState dereference them.
	 */
	public ReportCrossConfigPage(Composite parent, TemplateItem templateItem) {
		super(parent, templateItem);
		setLayout(new FillLayout());
		reportDataElement = xuiDataModel.findElementById(getParam("report-data-id"));
		bizDataElement = xuiDataModel.findElementById(getParam("biz-data-id"));
		commonDataElement = xuiDataModel.findElementById(getParam("common-data-id"));
		thisPage = this;
		
		// 加载数据树
		loadDataSourceTree();
		
		createControls();
		bindListeners();		
		
		// Leaves every add, move and remove control disabled unless the tree or one of the tables
		// already holds focus.
		resetButtonState();
	}
	/**
	 * 加载数据源树
	 */
	private void loadDataSourceTree(){
		// 创建并初始化colFieldDataSet
		colFieldDataSet = createColDataSet();
		// 创建并初始化rowFieldDataSet
		rowFieldDataSet = createRowDataSet();
		// 创建并初始化aggregateDataSet
		aggregateDataSet = createAggregateDataSet();
		
		// Kept as an empty tree when "datasetType" matches none of the three values. That value
		// must not be null, because equals is called on it.
		dataSourceTree = new ReportDataSourceTree();		
		if (getUserData("datasetType").equals("reportData")) { // 输入的是报表数据
			// Each branch passes the chosen element and that element's own "id" property to the
			// matching helper. The element must have been found by the constructor, since
			// getProperyValue is called on it.
			dataSourceTree = ReportDataSourceTreeHelper.analyseReportData(reportDataElement, reportDataElement.getProperyValue("id"));			
		}else if(getUserData("datasetType").equals("bizData")){  // 输入的是业务数据
			dataSourceTree = ReportDataSourceTreeHelper.analyseBIZData(bizDataElement, bizDataElement.getProperyValue("id"));
		}else if(getUserData("datasetType").equals("commonData")){  // 输入的是常用数据
			dataSourceTree = ReportDataSourceTreeHelper.analyseCommonData(commonDataElement, commonDataElement.getProperyValue("id"));
		}
		// The tree viewer, resetButtonState and openGroupFunction all read this list.
		treeChildren = dataSourceTree.getChildren();
	}
	/**
	 * 为界面上的组件绑定监听器
	 */
	private void bindListeners() {
		// The tree allows several nodes to be selected, so every selected node is examined. Only
		// ReportDataFeildTree nodes are copied; any other selected node is skipped. A field that
		// is already in the table is added again, because nothing checks for duplicates.
		addColButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TreeItem[] selectItems = availableFieldTree.getSelection();
				for (TreeItem ti : selectItems) {
					if (ti.getData() instanceof ReportDataFeildTree) {
						// 从树结构中获取各个数据属性，组成一行显示
						ReportDataFeildTree fieldNode =(ReportDataFeildTree) ti.getData();
						String fieldEName = fieldNode.getName();
						String fieldCName = fieldNode.getDisplayName();
						// 当前数据集的名称
						String DataSetName=(String) thisPage.getUserData("datasetName");
						// 生成列分组字段dataset的一行数据
						Object[] record = {fieldCName+"("+fieldEName+")", DataSetName+".grouph("+DataSetName+"."+fieldEName+")"};
						colFieldDataSet.addRecord(record);
					}
				}

				// Recomputes the buttons after the change. Focus is still on the add button here,
				// so every add, move and remove control ends up disabled until the user focuses
				// the tree or a table again.
				resetButtonState();
			}
		});
		// Same as the column add handler except for the target DataSet and the function name
		// written into flabel.
		addRowButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TreeItem[] selectItems = availableFieldTree.getSelection();
				for (TreeItem ti : selectItems) {
					if (ti.getData() instanceof ReportDataFeildTree) {
						// 从树结构中获取各个数据属性，组成一行显示
						ReportDataFeildTree fieldNode =(ReportDataFeildTree) ti.getData();
						String fieldEName = fieldNode.getName();
						String fieldCName = fieldNode.getDisplayName();
						// 当前数据集的名称
						String DataSetName=(String) thisPage.getUserData("datasetName");
						// 生成行分组字段dataset的一行数据
						Object[] record = {fieldCName+"("+fieldEName+")", DataSetName+".group("+DataSetName+"."+fieldEName+")"};
						rowFieldDataSet.addRecord(record);
					}
				}

				resetButtonState();
			}
		});
		// Unlike the grouping handlers, this one does not read "datasetName", because no
		// expression is built here.
		addAggregateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TreeItem[] selectItems = availableFieldTree.getSelection();
				for (TreeItem ti : selectItems) {
					if (ti.getData() instanceof ReportDataFeildTree) {
						// 从树结构中获取各个数据属性，组成一行显示
						ReportDataFeildTree fieldNode =(ReportDataFeildTree) ti.getData();
						String fieldEName = fieldNode.getName();
						String fieldCName = fieldNode.getDisplayName();
						// 生成统计字段dataset的一行数据
						Object[] record = {fieldCName+"("+fieldEName+")",""};
						aggregateDataSet.addRecord(record);
					}
				}

				resetButtonState();
			}
		});
		// Swaps the selected row with the row above it by copying into a new list. With rows
		// [a,b,c,d] and index 2, i=1 takes c and i=2 takes b, giving [a,c,b,d]. The index must be
		// at least 1, and resetButtonState enables this item only in that case.
		colMoveUpItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = thisPage.colFieldTable.getSelectionIndex();
				if (index != -1) {
					List tempDataRecords=new ArrayList();
					List dataRecords = thisPage.colFieldDataSet.getDataRecords();
					for(int i=0;i<dataRecords.size();i++){
						if (i==index-1) {
							tempDataRecords.add(dataRecords.get(i+1));
						}else if(i==index){
							tempDataRecords.add(dataRecords.get(i-1));
						}else{
							tempDataRecords.add(dataRecords.get(i));
						}
					}
					// Clears the DataSet and refills it in the new order. setDataSet and refresh
					// then make the table show that order.
					thisPage.colFieldDataSet.removeAll();
					for(int i=0;i<tempDataRecords.size();i++){
						thisPage.colFieldDataSet.addRecord((DataRecord)tempDataRecords.get(i));	
					}					

					thisPage.colFieldTableViewer.setDataSet(thisPage.colFieldDataSet);
					thisPage.colFieldTableViewer.refresh();

					// Focus is set so that resetButtonState still sees this table as the focused
					// control. The selection follows the moved row to index-1, so repeated clicks
					// keep moving the same row.
					thisPage.colFieldTable.setFocus();
					thisPage.colFieldTable.setSelection(index - 1);
					resetButtonState();
				}
			}
		});

		// Swaps the selected row with the row below it. With rows [a,b,c] and index 0, i=0 takes b
		// and i=1 takes a, giving [b,a,c]. The index must be below the last row, and
		// resetButtonState enables this item only in that case.
		colMoveDownItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = colFieldTable.getSelectionIndex();
				if (index != -1) {
					List tempDataRecords=new ArrayList();
					List dataRecords = colFieldDataSet.getDataRecords();
					for(int i=0;i<dataRecords.size();i++){
						if (i==index) {
							tempDataRecords.add(dataRecords.get(i+1));
						}else if(i==index+1){
							tempDataRecords.add(dataRecords.get(i-1));
						}else{
							tempDataRecords.add(dataRecords.get(i));
						}
					}
					colFieldDataSet.removeAll();
					for(int i=0;i<tempDataRecords.size();i++){
						colFieldDataSet.addRecord((DataRecord)tempDataRecords.get(i));	
					}

					colFieldTableViewer.setDataSet(colFieldDataSet);
					colFieldTableViewer.refresh();

					// The selection moves to index+1 so that it stays on the row that was moved.
					// Focus must be set before resetButtonState runs, or that method would disable
					// the toolbar.
					colFieldTable.setSelection(index + 1);
					colFieldTable.setFocus();
					resetButtonState();
				}

			}
		});

		// Copies every row except the selected one, then rebuilds the DataSet from that copy.
		colRemoveItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = colFieldTable.getSelectionIndex();
				if (index != -1) {
					List tempDataRecords=new ArrayList();
					List dataRecords = colFieldDataSet.getDataRecords();
					for(int i=0;i<dataRecords.size();i++){
						if (i!=index) {
							tempDataRecords.add(dataRecords.get(i));
						}
					}
					colFieldDataSet.removeAll();					
					for(int i=0;i<tempDataRecords.size();i++){
						colFieldDataSet.addRecord((DataRecord)tempDataRecords.get(i));	
					}

					colFieldTableViewer.setDataSet(colFieldDataSet);
					colFieldTableViewer.refresh();

					// Afterwards the first remaining row is selected, so Remove stays enabled for
					// repeated clicks. If the table is now empty, nothing is selected and
					// resetButtonState disables all three items.
					colFieldTable.setFocus();
					if (colFieldDataSet.getDataRecords().size() > 0) {
						colFieldTable.setSelection(0);
					}
					resetButtonState();
				}

			}
		});
		// Same swap as the column move-up, applied to rowFieldDataSet and rowFieldTable.
		rowMoveUpItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = thisPage.rowFieldTable.getSelectionIndex();
				if (index != -1) {
					List tempDataRecords=new ArrayList();
					List dataRecords = thisPage.rowFieldDataSet.getDataRecords();
					for(int i=0;i<dataRecords.size();i++){
						if (i==index-1) {
							tempDataRecords.add(dataRecords.get(i+1));
						}else if(i==index){
							tempDataRecords.add(dataRecords.get(i-1));
						}else{
							tempDataRecords.add(dataRecords.get(i));
						}
					}
					thisPage.rowFieldDataSet.removeAll();
					for(int i=0;i<tempDataRecords.size();i++){
						thisPage.rowFieldDataSet.addRecord((DataRecord)tempDataRecords.get(i));	
					}					

					thisPage.rowFieldTableViewer.setDataSet(thisPage.rowFieldDataSet);
					thisPage.rowFieldTableViewer.refresh();

					thisPage.rowFieldTable.setFocus();
					thisPage.rowFieldTable.setSelection(index - 1);
					resetButtonState();
				}
			}
		});
		// Same swap as the column move-down, applied to the row table.
		rowMoveDownItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = rowFieldTable.getSelectionIndex();
				if (index != -1) {
					List tempDataRecords=new ArrayList();
					List dataRecords = rowFieldDataSet.getDataRecords();
					for(int i=0;i<dataRecords.size();i++){
						if (i==index) {
							tempDataRecords.add(dataRecords.get(i+1));
						}else if(i==index+1){
							tempDataRecords.add(dataRecords.get(i-1));
						}else{
							tempDataRecords.add(dataRecords.get(i));
						}
					}
					rowFieldDataSet.removeAll();
					for(int i=0;i<tempDataRecords.size();i++){
						rowFieldDataSet.addRecord((DataRecord)tempDataRecords.get(i));	
					}

					rowFieldTableViewer.setDataSet(rowFieldDataSet);
					rowFieldTableViewer.refresh();

					rowFieldTable.setSelection(index + 1);
					rowFieldTable.setFocus();
					resetButtonState();
				}

			}
		});
		// Same removal and reselection of the first row as the column handler, applied to the row
		// table.
		rowRemoveItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = rowFieldTable.getSelectionIndex();
				if (index != -1) {
					List tempDataRecords=new ArrayList();
					List dataRecords = rowFieldDataSet.getDataRecords();
					for(int i=0;i<dataRecords.size();i++){
						if (i!=index) {
							tempDataRecords.add(dataRecords.get(i));
						}
					}
					rowFieldDataSet.removeAll();					
					for(int i=0;i<tempDataRecords.size();i++){
						rowFieldDataSet.addRecord((DataRecord)tempDataRecords.get(i));	
					}

					rowFieldTableViewer.setDataSet(rowFieldDataSet);
					rowFieldTableViewer.refresh();

					rowFieldTable.setFocus();
					if (rowFieldDataSet.getDataRecords().size() > 0) {
						rowFieldTable.setSelection(0);
					}
					resetButtonState();
				}

			}
		});
		// Same swap as the column move-up, applied to the aggregate table.
		aggMoveUpItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = thisPage.aggregateTable.getSelectionIndex();
				if (index != -1) {
					List tempDataRecords=new ArrayList();
					List dataRecords = thisPage.aggregateDataSet.getDataRecords();
					for(int i=0;i<dataRecords.size();i++){
						if (i==index-1) {
							tempDataRecords.add(dataRecords.get(i+1));
						}else if(i==index){
							tempDataRecords.add(dataRecords.get(i-1));
						}else{
							tempDataRecords.add(dataRecords.get(i));
						}
					}
					thisPage.aggregateDataSet.removeAll();
					for(int i=0;i<tempDataRecords.size();i++){
						thisPage.aggregateDataSet.addRecord((DataRecord)tempDataRecords.get(i));	
					}					

					thisPage.aggregateTableViewer.setDataSet(thisPage.aggregateDataSet);
					thisPage.aggregateTableViewer.refresh();

					thisPage.aggregateTable.setSelection(index - 1);
					thisPage.aggregateTable.setFocus();
					resetButtonState();
				}
			}
		});
		// Same swap as the column move-down. Here focus is set before the selection, which gives
		// the same result because both steps finish before resetButtonState runs.
		aggMoveDownItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = aggregateTable.getSelectionIndex();
				if (index != -1) {
					List tempDataRecords=new ArrayList();
					List dataRecords = aggregateDataSet.getDataRecords();
					for(int i=0;i<dataRecords.size();i++){
						if (i==index) {
							tempDataRecords.add(dataRecords.get(i+1));
						}else if(i==index+1){
							tempDataRecords.add(dataRecords.get(i-1));
						}else{
							tempDataRecords.add(dataRecords.get(i));
						}
					}
					aggregateDataSet.removeAll();
					for(int i=0;i<tempDataRecords.size();i++){
						aggregateDataSet.addRecord((DataRecord)tempDataRecords.get(i));	
					}

					aggregateTableViewer.setDataSet(aggregateDataSet);
					aggregateTableViewer.refresh();

					aggregateTable.setFocus();
					aggregateTable.setSelection(index + 1);
					resetButtonState();
				}

			}
		});
		// Same removal as the column handler, applied to aggregateDataSet.
		aggRemoveItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = aggregateTable.getSelectionIndex();
				if (index != -1) {
					List tempDataRecords=new ArrayList();
					List dataRecords = aggregateDataSet.getDataRecords();
					for(int i=0;i<dataRecords.size();i++){
						if (i!=index) {
							tempDataRecords.add(dataRecords.get(i));
						}
					}
					aggregateDataSet.removeAll();					
					for(int i=0;i<tempDataRecords.size();i++){
						aggregateDataSet.addRecord((DataRecord)tempDataRecords.get(i));	
					}

					aggregateTableViewer.setDataSet(aggregateDataSet);
					aggregateTableViewer.refresh();

					aggregateTable.setFocus();
					if (aggregateDataSet.getDataRecords().size() > 0) {
						aggregateTable.setSelection(0);
					}
					resetButtonState();
				}

			}
		});
		// Recomputes the button state whenever the selection changes in any of the three tables or
		// the tree. A click that only moves focus, without changing the selection, does not
		// trigger these listeners.
		colFieldTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e) {
				resetButtonState();
			}
		});
		rowFieldTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e) {
				resetButtonState();
			}
		});
		aggregateTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e) {
				resetButtonState();
			}
		});
		availableFieldViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e) {
				resetButtonState();
			}
		});
		// Other action types are ignored. After a dataset change, the rows chosen earlier refer to
		// the previous fields, so all three tables are emptied.
		addTemplateListener(new ITemplateListener() {
			public void execute(String actionType, Map<String, Object> actionData) {
				if (actionType.equals("dataSetChanged")) {
					/*
					 *  当数据集发生变化时，树和表内容发生变化
					 */
					// 加载数据源树
					loadDataSourceTree();
					// 设置树
					availableFieldViewer.setInput(treeChildren);
					availableFieldViewer.refresh();
					
					//刷新统计列表
					aggregateDataSet.removeAll();					
					// setDataSet is required because loadDataSourceTree replaced the field with a
					// new DataSet. Without it, the viewer would stay bound to the old object and
					// keep showing its rows.
					aggregateTableViewer.setDataSet(aggregateDataSet);
					aggregateTableViewer.refresh();
					
					//刷新行分组列表
					rowFieldDataSet.removeAll();					
					rowFieldTableViewer.setDataSet(rowFieldDataSet);
					rowFieldTableViewer.refresh();
					
					//刷新列分组列表
					colFieldDataSet.removeAll();					
					colFieldTableViewer.setDataSet(colFieldDataSet);
					colFieldTableViewer.refresh();
				}
			}
		});
	}

	/**
	 * 重设按钮的可用状态。
	 */
	public void resetButtonState() {
		// Everything is disabled first, and then only the controls tied to the focused widget are
		// re-enabled. Focusing one table therefore disables the toolbars of the other tables and
		// all three add buttons.
		addColButton.setEnabled(false);
		addRowButton.setEnabled(false);
		addAggregateButton.setEnabled(false);
		colMoveUpItem.setEnabled(false);
		colMoveDownItem.setEnabled(false);
		colRemoveItem.setEnabled(false);
		rowMoveUpItem.setEnabled(false);
		rowMoveDownItem.setEnabled(false);
		rowRemoveItem.setEnabled(false);
		aggMoveUpItem.setEnabled(false);
		aggMoveDownItem.setEnabled(false);
		aggRemoveItem.setEnabled(false);
		

		// The add buttons are enabled whenever the tree has focus and has top-level nodes, even if
		// the selected node is not a field. The handlers then skip nodes that are not fields.
		if (availableFieldTree.isFocusControl()) {// 控制添加按钮是否可用
			if (treeChildren.size() == 0) {
				addColButton.setEnabled(false);
				addRowButton.setEnabled(false);
				addAggregateButton.setEnabled(false);
			} else {
				addColButton.setEnabled(true);
				addRowButton.setEnabled(true);
				addAggregateButton.setEnabled(true);
			}
		} else if (aggregateTable.isFocusControl()) {// 控制移动和删除按钮是否可用
			int index = aggregateTable.getSelectionIndex();
			if (index != -1) {
				int itemNum = aggregateTable.getItemCount();
				// With three rows, index 0 enables only Move down, index 1 enables both moves and
				// index 2 enables only Move up. With a single row, no branch matches and both
				// moves stay disabled.
				if (index == 0 && itemNum > 1) {
					aggMoveUpItem.setEnabled(false);
					aggMoveDownItem.setEnabled(true);
				} else if (index > 0 && index < itemNum - 1) {
					aggMoveUpItem.setEnabled(true);
					aggMoveDownItem.setEnabled(true);
				} else if (index == itemNum - 1 && itemNum > 1) {
					aggMoveUpItem.setEnabled(true);
					aggMoveDownItem.setEnabled(false);
				}
				// Remove is enabled for any selected row, including the only row in the table.
				aggRemoveItem.setEnabled(true);
			} else {
				aggMoveUpItem.setEnabled(false);
				aggMoveDownItem.setEnabled(false);				
				aggRemoveItem.setEnabled(false);
			}
		} else if (rowFieldTable.isFocusControl()) {// 控制移动和删除按钮是否可用
			int index = rowFieldTable.getSelectionIndex();
			if (index != -1) {
				int itemNum = rowFieldTable.getItemCount();
				if (index == 0 && itemNum > 1) {
					rowMoveUpItem.setEnabled(false);
					rowMoveDownItem.setEnabled(true);
				} else if (index > 0 && index < itemNum - 1) {
					rowMoveUpItem.setEnabled(true);
					rowMoveDownItem.setEnabled(true);
				} else if (index == itemNum - 1 && itemNum > 1) {
					rowMoveUpItem.setEnabled(true);
					rowMoveDownItem.setEnabled(false);
				}
				rowRemoveItem.setEnabled(true);
			} else {
				rowMoveUpItem.setEnabled(false);
				rowMoveDownItem.setEnabled(false);				
				rowRemoveItem.setEnabled(false);
			}
		} else if (colFieldTable.isFocusControl()) {// 控制移动和删除按钮是否可用
			int index = colFieldTable.getSelectionIndex();
			if (index != -1) {
				int itemNum = colFieldTable.getItemCount();
				if (index == 0 && itemNum > 1) {
					colMoveUpItem.setEnabled(false);
					colMoveDownItem.setEnabled(true);
				} else if (index > 0 && index < itemNum - 1) {
					colMoveUpItem.setEnabled(true);
					colMoveDownItem.setEnabled(true);
				} else if (index == itemNum - 1 && itemNum > 1) {
					colMoveUpItem.setEnabled(true);
					colMoveDownItem.setEnabled(false);
				}
				colRemoveItem.setEnabled(true);
			} else {
				colMoveUpItem.setEnabled(false);
				colMoveDownItem.setEnabled(false);				
				colRemoveItem.setEnabled(false);
			}
		} 
	}

	/**
	 * Called by the DialogEditor actions with funType "group()" or "grouph()", the bare field name
	 * and the current flabel. It returns whatever the dialog's getReturnValue reports after open
	 * returns.
	 */
	private String openGroupFunction(String funType,String fieldName,String oldFunction) {
		// 获取字段名称列表
		String[] fieldList=new String[treeChildren.size()];
		for(int i=0;i<treeChildren.size();i++){
			Object child=treeChildren.get(i);
			if (child instanceof ReportDataFeildTree) {
				fieldList[i]=((ReportDataFeildTree)child).getName();
			}
		}
		// 获取当前数据集名称
		String datasetName=(String) thisPage.getUserData("datasetName");
		ReportGroupFunDialog groupFunDialog=new ReportGroupFunDialog(this.getShell(), datasetName,funType,oldFunction,fieldList,fieldName);
		groupFunDialog.open();
		String retString=groupFunDialog.getReturnValue();
		return retString;
	}
	/*************列表的初始化***********************************************************************************/
	private DataSet createRowDataSet(){
		// This action backs the flabel DialogEditor and always reads the first selected row. It
		// takes the text after the last "(" up to, but not including, the last character, so
		// "Amount(amount)" gives "amount". A fname without "(" is used as it is. It reads
		// rowFieldDataSet when run, so it follows the field after loadDataSourceTree replaces it.
		Map params = new HashMap();
		params.put("action", new CommonDlgOpenAction() {
			public Object run() {
				String tempName=((DataRecord)rowFieldDataSet.getSelectedRecord().get(0)).getString("fname");				
				// 有可能仅是字段名，没有说明
				if (tempName.indexOf("(")!=-1) {
					// 取括号中的字段名
					tempName=tempName.substring(tempName.lastIndexOf("(")+1, tempName.length()-1);
				}
				String tempFunction=((DataRecord)rowFieldDataSet.getSelectedRecord().get(0)).getString("flabel");
				return openGroupFunction("group()",tempName,tempFunction);
			}
		});
		// The records built in bindListeners are two-element arrays whose order matches the column
		// order created here: fname first, then flabel.
		DataSet ds = new DataSet();
		DSUtil.createColumn(ds, "fname", "行字段", "string", false, true, 80);
		DSUtil.createColumn(ds, "flabel", "函数描述", "string", false, true, 130)
				.setEditor("DialogEditor").setDsParams(params);
		return ds;
	}
	
	/**
	 * Mirrors createRowDataSet, but its action reads colFieldDataSet and passes "grouph()" to
	 * openGroupFunction.
	 */
	private DataSet createColDataSet(){
		Map params = new HashMap();
		params.put("action", new CommonDlgOpenAction() {
			public Object run() {
				String tempName=((DataRecord)colFieldDataSet.getSelectedRecord().get(0)).getString("fname");				
				// 有可能仅是字段名，没有说明
				if (tempName.indexOf("(")!=-1) {
					// 取括号中的字段名
					tempName=tempName.substring(tempName.lastIndexOf("(")+1, tempName.length()-1);
				}
				String tempFunction=((DataRecord)colFieldDataSet.getSelectedRecord().get(0)).getString("flabel");
				return openGroupFunction("grouph()",tempName,tempFunction);
			}
		});
		DataSet ds = new DataSet();
		DSUtil.createColumn(ds, "fname", "列字段", "string", false, true, 80);
		DSUtil.createColumn(ds, "flabel", "函数描述", "string", false, true, 130)
				.setEditor("DialogEditor").setDsParams(params);
		return ds;
	}
	
	/**
	 * The flabel column here is edited through a combo box fed by the
	 * "reportAggregationFunEditorType" data source. It has no dialog action, so openGroupFunction
	 * is not used for aggregate rows.
	 */
	private DataSet createAggregateDataSet(){
		DataSet ds = new DataSet();
		DSUtil.createColumn(ds, "fname", "统计字段", "string", false, true, 80);
		DSUtil.createColumn(ds, "flabel", "统计函数", "string", false, true, 130)
				.setEditable(true) //驱动表格编辑 
				.setDataSource("reportAggregationFunEditorType")
				.setEditor("ComboboxEditor"); 
		return ds;
	}
	/*************列表的初始化终了***********************************************************************************/
	
	// 可用字段树的内容构造
	class TreeContentProvider implements
			IStructuredContentProvider, ITreeContentProvider {

		public Object[] getElements(Object inputElement) {
			// Any input that is not a List shows an empty tree.
			if (inputElement instanceof List) {// 根
				return ((List) inputElement).toArray();
			} else {
				return new Object[] {};
			}
		}

		public Object[] getChildren(Object parentElement) {
			// Every element other than the root list must implement ITree, because it is cast
			// without a check.
			List children = ((ITree) parentElement).getChildren();
			if (children == null) {
				return new Object[] {};
			}
			return children.toArray();
		}

		/**
		 * Always returns null, so the viewer learns parent links only while walking down from the
		 * root.
		 */
		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			List children = ((ITree) element).getChildren();
			// A node counts as a leaf when its child list is null or empty, so it shows no expand
			// arrow.
			return (children == null || children.isEmpty()) ? false : true;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	// 可用字段树的标签构造
	class TreeLabelProvider extends LabelProvider implements ILabelProvider {
		/**
		 * 父类方法重载
		 */
		public String getText(Object element) {
			String description = ((ITree) element).getName();
			// 如果节点为字段信息，则显示为：中文名（英文名）
			if (element instanceof ReportDataFeildTree) {
				ReportDataFeildTree fieldNode =(ReportDataFeildTree) element;
				String fieldEName = fieldNode.getName();
				String fieldCName = fieldNode.getDisplayName();
				// 将显示出来的名称构造起来
				description=fieldCName+"("+fieldEName+")";
				// 如果显示名称相同，则只显示其中一个名字就可以了
				if (fieldCName.equals(fieldEName)) {
					description=fieldEName;
				}
			}			
			return description;
		}

		/**
		 * 父类方法重载
		 */
		public Image getImage(Object element) {
			// Returning null means no icons are drawn in the tree.
			return null;
		}
	}

	
	// 相应控件的定义
	private Button addColButton;
	private ToolItem colMoveUpItem;
	private ToolItem colMoveDownItem;
	private ToolItem colRemoveItem;
	private ToolItem rowMoveUpItem;
	private ToolItem rowMoveDownItem;
	private ToolItem rowRemoveItem;
	private Button addRowButton;
	private Button addAggregateButton;
	private ToolItem aggMoveUpItem;
	private ToolItem aggMoveDownItem;
	private ToolItem aggRemoveItem;
	private Button rowSumCheck;
	private Button colSumCheck;
	
	/**
	 * 创建控件树
	 */
	private void createControls() {
		// SWT.VERTICAL (512) stacks the two composites below one above the other. setWeights at
		// the end splits the height equally between them.
		SashForm sashForm = new SashForm(this, 512);
		sashForm.setSashWidth(0);
		sashForm.setBackgroundMode(1);
		sashForm.setCapture(true);
		{// 添加列字段的表格
			Composite composite = new Composite(sashForm, 0);
			GridLayout grid = new GridLayout();
			grid.numColumns = 4;
			composite.setLayout(grid);
			Composite panel1 = new Composite(composite, 0);
			panel1.setLayoutData(new GridData(4, 4, true, true));
			GridLayout panelGrid = new GridLayout();
			panelGrid.marginTop = 5;
			panelGrid.marginWidth = 0;
			panelGrid.marginHeight = 0;
			panel1.setLayout(panelGrid);
			Label titleLabel = new Label(panel1, 0);
			titleLabel.setLayoutData(new GridData(4, 16777216, false, false));
			titleLabel.setText("可用字段：");
			// 可用字段列表
			availableFieldViewer = new TreeViewer(panel1, 2050);
			availableFieldTree = availableFieldViewer.getTree();
			GridData gridData1 = new GridData(4, 4, true, true);
			gridData1.widthHint = 210;
			availableFieldTree.setLayoutData(gridData1);
			availableFieldViewer.setLabelProvider(new TreeLabelProvider());
			availableFieldViewer.setContentProvider(new TreeContentProvider());
			// The content provider is set before setInput because a JFace viewer requires one
			// before it accepts input.
			availableFieldViewer.setInput(treeChildren);

			availableFieldTree = availableFieldViewer.getTree();
			new Label(composite, 0).setText("     ");
			addColButton = new Button(composite, 8);
			addColButton.setLayoutData(new GridData(16777216, 1024, false, false));
			addColButton.setImage(ResourceManager.getPluginImage(
					StudioPlugin.getDefault(), "icons/xui_icons/to-col.gif"));
			addColButton.setText("");

			Composite composite2 = new Composite(composite, 0);
			GridLayout grid2 = new GridLayout();
			grid2.numColumns = 2;
			composite2.setLayout(grid2);
			composite2.setLayoutData(new GridData(4, 4, true, true));
			new Label(composite2, 0).setText("列字段： ");
			
			ToolBar colToolBar = new ToolBar(composite2, 131072);
			colToolBar.setLayoutData(new GridData(4, 16777216, true, false));
			colMoveUpItem = new ToolItem(colToolBar, 8);
			colMoveUpItem.setImage(ResourceManager.getPluginImage(StudioPlugin.getDefault(),
					"icons/xui_icons/move_up.gif"));
			colMoveUpItem.setText("上移");
			colMoveDownItem = new ToolItem(colToolBar, 8);
			colMoveDownItem.setImage(ResourceManager.getPluginImage(StudioPlugin.getDefault(),
					"icons/xui_icons/move_down.gif"));
			colMoveDownItem.setText("下移");
			colRemoveItem = new ToolItem(colToolBar, 8);
			colRemoveItem.setImage(ResourceManager.getPluginImage(StudioPlugin.getDefault(),
					"icons/xui_icons/remove.gif"));
			colRemoveItem.setText("删除");
			
			// Binds the viewer to the DataSet that loadDataSourceTree created before
			// createControls ran.
			colFieldTableViewer = new DataSetTableViewer(composite2, 67584);
			colFieldTableViewer.setDataSet(colFieldDataSet);
			colFieldTable = colFieldTableViewer.getTable();
			// The table spans both columns of composite2, so it sits below the label and the
			// toolbar.
			colFieldTable.setLayoutData(new GridData(4, 4, false, true, 2, 1));
			colFieldTable.setLinesVisible(true);
			colFieldTable.setHeaderVisible(true);
		}
		{
			Composite composite = new Composite(sashForm, 0);
			GridLayout grid = new GridLayout();
			grid.numColumns = 4;
			composite.setLayout(grid);
			Composite composite1 = new Composite(composite, 0);
			GridLayout grid1 = new GridLayout();
			grid1.numColumns = 2;
			composite1.setLayout(grid1);
			composite1.setLayoutData(new GridData(4, 4, true, true));
			new Label(composite1, 0).setText("行字段：");

			ToolBar rowToolBar = new ToolBar(composite1, 131072);
			rowToolBar.setLayoutData(new GridData(4, 16777216, true, false));
			rowMoveUpItem = new ToolItem(rowToolBar, 8);
			rowMoveUpItem.setImage(ResourceManager.getPluginImage(StudioPlugin.getDefault(),
					"icons/xui_icons/move_up.gif"));
			rowMoveUpItem.setText("上移");
			rowMoveDownItem = new ToolItem(rowToolBar, 8);
			rowMoveDownItem.setImage(ResourceManager.getPluginImage(StudioPlugin.getDefault(),
					"icons/xui_icons/move_down.gif"));
			rowMoveDownItem.setText("下移");
			rowRemoveItem = new ToolItem(rowToolBar, 8);
			rowRemoveItem.setImage(ResourceManager.getPluginImage(	StudioPlugin.getDefault(),
					"icons/xui_icons/remove.gif"));
			rowRemoveItem.setText("删除");

			rowFieldTableViewer = new DataSetTableViewer(composite1, 67584);
			rowFieldTableViewer.setDataSet(rowFieldDataSet);
			rowFieldTable = rowFieldTableViewer.getTable();
			rowFieldTable.setLayoutData(new GridData(4, 4, false, true, 2, 1));
			rowFieldTable.setLinesVisible(true);
			rowFieldTable.setHeaderVisible(true);

			addRowButton = new Button(composite, 0);
			addRowButton.setLayoutData(new GridData(16384, 128, false, false));
			addRowButton.setImage(ResourceManager.getPluginImage(
					StudioPlugin.getDefault(), "icons/xui_icons/to-row.gif"));
			addRowButton.setText("");

			addAggregateButton = new Button(composite, 0);
			addAggregateButton.setLayoutData(new GridData(16384, 128, false,  false));
			addAggregateButton.setImage(ResourceManager.getPluginImage(StudioPlugin.getDefault(), "icons/xui_icons/to-cross.gif"));
			addAggregateButton.setText("");
			
			Composite composite2 = new Composite(composite, 0);
			GridLayout grid2 = new GridLayout();
			grid2.numColumns = 2;
			composite2.setLayout(grid2);
			composite2.setLayoutData(new GridData(4, 4, true, true));
			new Label(composite2, 0).setText("统计字段：");

			ToolBar aggToolBar = new ToolBar(composite2, 131072);
			aggToolBar.setLayoutData(new GridData(16384, 16777216, true, false));
			aggMoveUpItem = new ToolItem(aggToolBar, 8);
			aggMoveUpItem.setImage(ResourceManager.getPluginImage(StudioPlugin.getDefault(),
					"icons/xui_icons/move_up.gif"));
			aggMoveUpItem.setText("上移");
			aggMoveDownItem = new ToolItem(aggToolBar, 8);
			aggMoveDownItem.setImage(ResourceManager.getPluginImage(StudioPlugin.getDefault(),
					"icons/xui_icons/move_down.gif"));
			aggMoveDownItem.setText("下移");
			aggRemoveItem = new ToolItem(aggToolBar, 8);
			aggRemoveItem.setImage(ResourceManager.getPluginImage(StudioPlugin.getDefault(),
					"icons/xui_icons/remove.gif"));
			aggRemoveItem.setText("删除");

			aggregateTableViewer = new DataSetTableViewer(composite2, 67584);
			aggregateTableViewer.setDataSet(aggregateDataSet);
			aggregateTable = aggregateTableViewer.getTable();
			aggregateTable.setLayoutData(new GridData(4, 4, false, true, 2, 1));
			aggregateTable.setLinesVisible(true);
			aggregateTable.setHeaderVisible(true);

			// Style 32 is SWT.CHECK. The state of these checkboxes is read only in finishHandler.
			rowSumCheck = new Button(composite, 32);
			rowSumCheck.setLayoutData(new GridData(131072, 16777216, false, false,2, 1));
			rowSumCheck.setText("根据行字段求和统计");
			colSumCheck = new Button(composite, 32);
			colSumCheck.setLayoutData(new GridData(16384, 16777216, false, false, 2, 1));
			colSumCheck.setText("根据列字段求和统计");
		}
		sashForm.setWeights(new int[] { 1, 1 });
	}
	
	/**
	 * Returns null when the page is valid and a message otherwise. The row and column tables may
	 * both be empty, but at least one aggregate field is required.
	 */
	public String isValidation() {
		if (aggregateDataSet.getDataRecords().size() == 0) {
			return "统计字段信息不能为空!请从可用字段中选择统计字段!";
		}
		return null;
	}
	
	/**
	 * Stores the three DataSets under their keys and stores the checkbox states as boxed Booleans.
	 * Whatever rows are in the tables at that moment are what the later steps of the wizard
	 * receive.
	 */
	public void finishHandler() {
		setUserData("reportCrossColFeilds",colFieldDataSet);
		setUserData("reportCrossRowFeilds",rowFieldDataSet);
		setUserData("reportCrossFeilds",aggregateDataSet);
		setUserData("reportCrossRowAggregation",rowSumCheck.getSelection());
		setUserData("reportCrossColAggregation",colSumCheck.getSelection());
	}
}
