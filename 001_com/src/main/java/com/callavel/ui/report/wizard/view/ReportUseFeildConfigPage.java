/*
 * Lets the user pick report fields from a data-source tree into an ordered, editable table of
 * records with the columns fname and flabel. The constructor looks up three data elements by
 * parameter ids. It builds the tree from the one that matches the "datasetType" user data, then
 * lays out the widgets and wires the listeners. The add and remove buttons move nodes between the
 * tree viewer and fieldDataSet, and the move items swap adjacent records; updateButtonStates then
 * sets which controls are enabled, based on the table selection. The dataset is published as user
 * data "reportUseFeilds" from hide (report-group wizards, only when it changed) or from
 * finishHandler, and a "dataSetChanged" template event reloads the tree and empties the table.
 */
package com.callavel.ui.report.wizard.view;

import com.callavel.studio.StudioPlugin;
import com.callavel.studio.data.DSUtil;
import com.callavel.studio.data.DataRecord;
import com.callavel.studio.data.DataSet;
import com.callavel.studio.ui.editors.xui.XuiElement;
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

/**
 * 选用字段配置页面
 */
public class ReportUseFeildConfigPage extends AbstractTemplateConfigPage {

	/**
	 * The chosen report fields, one record per field with the columns fname and flabel; this same
	 * object is what gets published as "reportUseFeilds".
	 */
	private DataSet fieldDataSet;
	
	private DataSetTableViewer dataSetTableViewer;
	private Table selectedTable;
	/**用来显示可选字段的树型控件*/
	private TreeViewer fieldTreeViewer;
	private Tree fieldTree;
	/**
	 * Top-level nodes of the data-source tree, used as the input of fieldTreeViewer;
	 * loadDataSourceTree replaces the list on each call.
	 */
	private List<Object> treeChildren = new ArrayList<Object>();
	private Button addAllButton;
	private Button addButton;
	private Button removeButton;
	private Button removeAllButton;
	private ToolItem moveUpItem;
	private ToolItem moveDownItem;
	/**
	 * Lets the anonymous listeners reach this page's shell.
	 */
	private ReportUseFeildConfigPage page;
	private XuiElement reportDataElement;
	private XuiElement bizDataElement;
	private XuiElement commonDataElement;
	private ReportDataSourceTree dataSourceTree;
	
	/**
	 * Both states are fname+flabel strings built by getStateString; savedState is the snapshot
	 * taken in show, and currentState is refreshed by isStateChanged.
	 */
	private String currentState = "";
	private String savedState = "";

	
	public ReportUseFeildConfigPage(Composite parent, TemplateItem template) {
		super(parent, template);
		
		page = this;
		
		// These lookups must come before loadDataSourceTree, which reads the "id" property of
		// whichever element the dataset type selects.
		reportDataElement = xuiDataModel.findElementById(getParam("report-data-id"));
		bizDataElement = xuiDataModel.findElementById(getParam("biz-data-id"));
		commonDataElement = xuiDataModel.findElementById(getParam("common-data-id"));
		
		// The tree must exist before buildLayout, which passes treeChildren to the viewer, and the
		// widgets must exist before addListeners attaches to them.
		loadDataSourceTree();
		
		buildLayout();
		addListeners();
	}
	
	/**
	 * Top-level elements come only from a List input, and any other input shows nothing; children
	 * come from ITree.getChildren, with null treated as no children.
	 */
	class FieldContentProvider implements IStructuredContentProvider, ITreeContentProvider {
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof List){
				return ((List)inputElement).toArray();
			}else{
				return new Object[0];
			}
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		/**
		 * Every element is cast to ITree, so the input lists may contain only ITree nodes.
		 */
		public Object[] getChildren(Object parentElement) {
			List<?> children = ((ITree)parentElement).getChildren();
			if(children == null){
				return new Object[0];
			}
			return children.toArray();
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			List<?> children =  ((ITree)element).getChildren();
			return children != null && !children.isEmpty();
		}
	
	}
	
	/**
	 * Field nodes show as "displayName(name)", so display "客户" with name "cust" gives "客户(cust)";
	 * other nodes show only their name, and no node has an icon.
	 */
	class FieldLabelProvider extends LabelProvider implements ILabelProvider {

		public String getText(Object element) {
			ITree node = (ITree)element;
			String str = node.getName();
			if(element instanceof ReportDataFeildTree){
				ReportDataFeildTree feildTree = (ReportDataFeildTree)element;
				str = feildTree.getDisplayName() + "(" + feildTree.getName() + ")";
			}
			
			return str;
		}
		
		public Image getImage(Object element) {
			return null;
		}
		
	}
	
	@Override
	public void show(){
		// The baseline is taken only for the report-group template, so hide's change check
		// compares against the fields as they were when the page was shown.
		if(template.getId().equals("report-group")){
			savedState = getStateString();
		}
	}
	
	public String isValidation(){
		return isValid();
	}

	/**
	 * 界面切换时调用
	 */
	public boolean hide() {
		String reportWizardType = getParam("report-wizard-type");
		// The "report-wizard-type" parameter must be set, because equals is called on it; the grid
		// type skips all checks here.
		if(reportWizardType.equals("report-grid")){
			//在finish函数中提交修改
		}
		else if(reportWizardType.equals("report-group")){
			// Returning false after the warning keeps the user on this page until at least one
			// field is chosen.
			String message = isValid();
			if(message != null){
				showWarring(message);
				return false;
			}
			
			// Publishing and the "useFeildChanged" event happen only when the fname/flabel
			// sequence differs from the snapshot, so leaving the page without edits fires nothing.
			if (isStateChanged()) {
				setUserData("reportUseFeilds", fieldDataSet);
				fireEvent("useFeildChanged", null);
			}
		}
		return true;
	}
	
	/**
	 * Returns null when the page is valid, otherwise the warning text; the only rule is that at
	 * least one record exists.
	 */
	public String isValid(){
		if(fieldDataSet.getDataRecords().size() == 0){
			return "报表字段信息不能为空!请从选用字段中选择报表字段!";
		}
		return null;
	}

	
	private boolean isStateChanged() {
		currentState = getStateString();
		if (currentState.equals(savedState))
			return false;
		else {
			return true;
		}
	}

	/**
	 * 返回选用字段界面的状态字符串
	 * @return 返回选用字段界面的状态字符串
	 */
	public String getStateString() {
		// Values are joined with no separator, so records (a, A) and (b, B) give "aAbB";
		// reordering rows or editing a label changes the string.
		StringBuffer buffer = new StringBuffer();
		for (DataRecord record : (List<DataRecord>) (List) fieldDataSet.getDataRecords()) {
			String fieldName = record.getString("fname");
			String label = record.getString("flabel");
			buffer.append(fieldName);
			buffer.append(label);
		}
		return buffer.toString();
	}
	
	private void loadDataSourceTree(){
		dataSourceTree = new ReportDataSourceTree();
		// Any other datasetType, null included, leaves the newly constructed empty
		// ReportDataSourceTree in place.
		String datasetType = (String)getUserData("datasetType");
		if("reportData".equals(datasetType)){
			dataSourceTree = ReportDataSourceTreeHelper.analyseReportData(reportDataElement, reportDataElement.getProperyValue("id"));
		}else if("bizData".equals(datasetType)){
			dataSourceTree = ReportDataSourceTreeHelper.analyseBIZData(bizDataElement, bizDataElement.getProperyValue("id"));
		}else if("commonData".equals(datasetType)){
			dataSourceTree = ReportDataSourceTreeHelper.analyseCommonData(commonDataElement, commonDataElement.getProperyValue("id"));
		}
		treeChildren = dataSourceTree.getChildren();
	}
	
	
	/**
	 * 搭建界面布局
	 */
	private void buildLayout(){
		
		fieldDataSet = createFieldDataSet();

		GridLayout layout = new GridLayout();
		// Four columns: the first row holds a label, a placeholder, a label and the toolbar; the
		// second row holds the tree, the button column, and the table spanning two columns.
		layout.numColumns = 4;
		this.setLayout(layout);

		Label label1 = new Label(this, SWT.NONE);
		label1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		label1.setText("可用字段");
		// 占位用
		new Label(this, SWT.NONE);
		Label label2 = new Label(this, SWT.NONE);
		label2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		label2.setText("报表字段");

		ToolBar topToolBar = new ToolBar(this, SWT.RIGHT);
		topToolBar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		
		moveUpItem = new ToolItem(topToolBar, SWT.PUSH);
		moveUpItem.setImage(ResourceManager.getPluginImage(StudioPlugin
				.getDefault(), "icons/xui_icons/move_up.gif"));
		moveUpItem.setText("上移");
		
		moveDownItem = new ToolItem(topToolBar, SWT.PUSH);
		moveDownItem.setImage(ResourceManager.getPluginImage(StudioPlugin
				.getDefault(), "icons/xui_icons/move_down.gif"));
		moveDownItem.setText("下移");

		fieldTreeViewer = new TreeViewer(this, SWT.MULTI | SWT.BORDER);
		fieldTreeViewer.setLabelProvider(new FieldLabelProvider());
		fieldTreeViewer.setContentProvider(new FieldContentProvider());
		fieldTreeViewer.setInput(treeChildren);
		fieldTree = fieldTreeViewer.getTree();
		GridData leftTreeGridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		leftTreeGridData.widthHint = 200;
		fieldTree.setLayoutData(leftTreeGridData);
		

		Composite centerComposite = new Composite(this, SWT.NONE);
		centerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		centerComposite.setLayout(new GridLayout());

		// The add buttons end up enabled and the remove buttons start disabled until a table row
		// is selected.
		addAllButton = new Button(centerComposite, SWT.NONE);
		addAllButton.setText(" >> ");
		addAllButton.setEnabled(false);
		addAllButton.setEnabled(true);
		
		addButton = new Button(centerComposite, SWT.NONE);
		addButton.setText(" >  ");
		addButton.setEnabled(false);
		addButton.setEnabled(true);

		removeButton = new Button(centerComposite, SWT.NONE);
		removeButton.setText(" <  ");
		removeButton.setEnabled(false);

		removeAllButton = new Button(centerComposite, SWT.NONE);
		removeAllButton.setText(" << ");
		removeAllButton.setEnabled(false);
		
		// The table shows fieldDataSet's columns, and the flabel column has a TextCellEditor, so
		// labels can be edited in place.
		dataSetTableViewer = new DataSetTableViewer(this, SWT.BORDER|SWT.FULL_SELECTION);
		dataSetTableViewer.setDataSet(fieldDataSet);
		selectedTable = dataSetTableViewer.getTable();
		GridData selectedTableGridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		selectedTableGridData.horizontalSpan = 2;
		selectedTable.setLayoutData(selectedTableGridData);
		
		selectedTable.setLinesVisible(true);
		selectedTable.setHeaderVisible(true);
	}
	
	/**
	 * 增加事件监听
	 */
	private void addListeners(){
		/**
		 * 全部添加
		 */
		addAllButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Only top-level tree items are examined, so field nodes nested under group nodes
				// are not added.
				for(TreeItem item : fieldTree.getItems()){
					if(item.getData() instanceof ReportDataFeildTree){
						ReportDataFeildTree data = (ReportDataFeildTree)item.getData();
						String name = data.getName();
						String flabel =  data.getDisplayName();
						Object[] fields = new Object[]{name, flabel};
						fieldDataSet.addRecord(fields);
					}
				}
				
				// The whole tree is cleared, non-field items included, once the field records have
				// been copied.
				fieldTree.removeAll();
				addAllButton.setEnabled(false);
				addButton.setEnabled(false);
				selectedTable.setFocus();
				// Selecting the first row gives updateButtonStates a selection, so it enables
				// remove and the move items that apply.
				selectedTable.setSelection(0);
				updateButtonStates();
			}
		});
		
		/**
		 * 单个添加
		 */
		addButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Only field nodes become records, but every selected item is disposed from the
				// tree.
				for(TreeItem item : fieldTree.getSelection()){
					if(item.getData() instanceof ReportDataFeildTree){
						ReportDataFeildTree data = (ReportDataFeildTree)item.getData();
						String name = data.getName();
						String flabel =  data.getDisplayName();
						Object[] fields = new Object[]{name, flabel};
						fieldDataSet.addRecord(fields);
					}
					item.dispose();
				}
				addAllButton.setEnabled(false);
				addButton.setEnabled(false);
				removeButton.setEnabled(true);
				removeAllButton.setEnabled(true);
				selectedTable.setFocus();
				// Selects the last row, which is the most recently added record.
				selectedTable.setSelection(fieldDataSet.getDataRecords().size() - 1);
				
				updateButtonStates();
			}
		});
		
		/**
		 * 移除所选数据
		 */
		removeButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// updateButtonStates disables this button whenever no table row is selected.
				int index = selectedTable.getSelectionIndex();
				DataRecord record = (DataRecord)fieldDataSet.getDataRecords().get(index);
				String fieldName = record.getString("fname");
				
				List<Object> children = new ArrayList<Object>();
				
				// The new tree input is the remaining top-level field items plus the source node
				// whose name matches the removed fname; the restored node is appended at the end.
				for(TreeItem item : fieldTree.getItems()){
					if(item.getData() instanceof ReportDataFeildTree){
						children.add((ReportDataFeildTree)item.getData());
					}
				}
				
				// Only direct children of dataSourceTree are searched, so only top-level field
				// nodes can be restored.
				for(Object o:dataSourceTree.getChildren()){
					if(o instanceof ReportDataFeildTree){
						ReportDataFeildTree treeNode = (ReportDataFeildTree) o;
						String name = treeNode.getName();
						if(name != null && name.equals(fieldName)){
							children.add(treeNode);
						}
					}
				}
				fieldTreeViewer.setInput(children);
				fieldTreeViewer.refresh();
				
				// The record is removed only after its fname has been read and the tree rebuilt.
				fieldDataSet.getDataRecords().remove(index);
				dataSetTableViewer.refresh();
				
				selectedTable.setFocus();
				// Once the last row is removed, no row is left to select, so updateButtonStates
				// disables the table controls and re-enables adding.
				selectedTable.setSelection(fieldDataSet.getDataRecords().size() - 1);
				
				updateButtonStates();
			}
		});
		
		/**
		 * 移除所有数据
		 */
		removeAllButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				List<Object> children = new ArrayList<Object>();
				for(TreeItem item : fieldTree.getItems()){
					if(item.getData() instanceof ReportDataFeildTree){
						children.add((ReportDataFeildTree)item.getData());
					}
				}

				// Every chosen record puts its matching top-level source node back into the tree
				// input.
				for(DataRecord record : (List<DataRecord>) (List) fieldDataSet.getDataRecords()){
					String fieldName = record.getString("fname");
					
					for(Object o:dataSourceTree.getChildren()){
						if(o instanceof ReportDataFeildTree){
							ReportDataFeildTree treeNode = (ReportDataFeildTree) o;
							String name = treeNode.getName();
							if(name != null && name.equals(fieldName)){
								children.add(treeNode);
							}
						}
					}
				}
				
				fieldTreeViewer.setInput(children);
				fieldTreeViewer.refresh();
				
				// The record list is cleared in place, then the dataset is bound to the viewer
				// again so the table shows the empty list.
				fieldDataSet.getDataRecords().clear();
				dataSetTableViewer.setDataSet(fieldDataSet);
				dataSetTableViewer.refresh();
				
				removeButton.setEnabled(false);
				removeAllButton.setEnabled(false);
				addButton.setEnabled(true);
				addAllButton.setEnabled(true);
			}
		});
		
		/**
		 * 上移
		 */
		moveUpItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {

				// The selected row and the row above it are swapped into a new list, so index 2 in
				// [a,b,c,d] gives [a,c,b,d] with row 1 selected; updateButtonStates disables this
				// item for the first row.
				int index = selectedTable.getSelectionIndex();
				if(index == -1 ){
					return;
				}
				List<DataRecord> list = new ArrayList<DataRecord>();
				List<DataRecord> records = (List<DataRecord>) (List) fieldDataSet.getDataRecords();
				for(int i = 0; i < records.size(); i++){
					if(i == index -1){
						list.add(records.get(i+1));
						continue;
					}
					if(i == index){
						list.add(records.get(i -1));
						continue;
					}
					list.add(records.get(i));
				}
				
				// The dataset is emptied and refilled with the same record objects in their new
				// order, then bound to the viewer again.
				fieldDataSet.removeAll();
				for(int i=0, length = list.size();i < length; i++){
					fieldDataSet.addRecord(list.get(i));
				}
				dataSetTableViewer.setDataSet(fieldDataSet);
				dataSetTableViewer.refresh();
				
				selectedTable.setFocus();
				selectedTable.setSelection(index - 1);
				
				updateButtonStates();
			}
		});
		
		/**
		 * 下移
		 */
		moveDownItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// The selected row and the next row are swapped, so index 0 in [a,b,c] gives
				// [b,a,c] with row 1 selected; this item is disabled for the last row.
				int index = selectedTable.getSelectionIndex();
				if(index == -1){
					return ;
				}
				List<DataRecord> list = new ArrayList<DataRecord>();
				List<DataRecord> records = (List<DataRecord>) (List) fieldDataSet.getDataRecords();
				for(int i = 0; i < records.size(); i++){
					if(i == index){
						list.add(records.get(i+1));
						continue;
					}
					if(i == index + 1){
						list.add(records.get(i -1));
						continue;
					}
					list.add(records.get(i));
				}
				
				fieldDataSet.removeAll();
				for(int i=0, length = list.size();i < length; i++){
					fieldDataSet.addRecord(list.get(i));
				}
				dataSetTableViewer.setDataSet(fieldDataSet);
				dataSetTableViewer.refresh();
				
				selectedTable.setFocus();
				selectedTable.setSelection(index + 1);
				
				updateButtonStates();
			}
		});
		
		/**
		 * 选中列表数据
		 */
		dataSetTableViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			// Any selection change first enables both remove buttons; updateButtonStates then
			// disables them again if no row is selected.
			public void selectionChanged(SelectionChangedEvent event) {
				removeButton.setEnabled(true);
				removeAllButton.setEnabled(true);
				
				updateButtonStates();
			}
		});
		
		/**
		 * 点击可选字段,设置是否可以移除可选字段
		 */
		fieldTreeViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				// A selection event that leaves nothing selected changes no control.
				if(fieldTree.getSelection().length == 0){
					return;
				}
				// A first selected item with the system gray background disables both add buttons;
				// any other item enables them.
				if(fieldTree.getSelection()[0].getBackground().equals(page.getShell().getDisplay().getSystemColor(SWT.COLOR_GRAY))){
					addAllButton.setEnabled(false);
					addButton.setEnabled(false);
				}else{
					addAllButton.setEnabled(true);
					addButton.setEnabled(true);
				}
				// While the tree has the selection, the remove buttons and move items are
				// disabled.
				removeButton.setEnabled(false);
				removeAllButton.setEnabled(false);
				
				moveUpItem.setEnabled(false);
				moveDownItem.setEnabled(false);
			}
		});

		
		/**
		 * 通知事件监听
		 */
		addTemplateListener(new ITemplateListener(){
			public void execute(String eventName, Map<String, Object> params) {
				// A change of data set reloads the tree for the current datasetType and discards
				// every chosen field.
				if(eventName.equals("dataSetChanged")){
					loadDataSourceTree();
					fieldTreeViewer.setInput(treeChildren);
					fieldTreeViewer.refresh();
					
					fieldDataSet.removeAll();
					dataSetTableViewer.refresh();
				}
			}
			
		});
		
	}
	
	/**
	 * With three rows, index 0 enables only move down, index 1 enables both, and index 2 enables
	 * only move up; a single row enables neither. With no selection, all table controls are
	 * disabled, adding is enabled and focus goes to the tree.
	 */
	private void updateButtonStates() {
		int index = selectedTable.getSelectionIndex();
		if (index != -1) {
			int count = selectedTable.getItemCount();
			if (index == 0 && count > 1) {
				moveUpItem.setEnabled(false);
				moveDownItem.setEnabled(true);
			} else if (index > 0 && index < count - 1) {
				moveUpItem.setEnabled(true);
				moveDownItem.setEnabled(true);
			} else if (index == count - 1 && count > 1) {
				moveUpItem.setEnabled(true);
				moveDownItem.setEnabled(false);
			} else {
				// 只有一条记录时不能移动
				moveUpItem.setEnabled(false);
				moveDownItem.setEnabled(false);
			}
			removeButton.setEnabled(true);
			removeAllButton.setEnabled(true);
		}
		else{
			moveUpItem.setEnabled(false);
			moveDownItem.setEnabled(false);
			removeButton.setEnabled(false);
			removeAllButton.setEnabled(false);

			addAllButton.setEnabled(true);
			addButton.setEnabled(true);
			fieldTree.setFocus();
		}
	}
	
	private DataSet createFieldDataSet() {
		DataSet dataSet = new DataSet();
		// Two string columns: fname, captioned "名称" at width 100, and flabel, captioned "显示标签" at
		// width 150.
		DSUtil.createColumn(dataSet, "fname", "名称", "string", false, true, 100);
		DSUtil.createColumn(dataSet, "flabel", "显示标签", "string", false, true,
				150).setEditor("TextCellEditor");
		return dataSet;
	}

	public void finishHandler() {
		// Publishes the fields with no validation and no change check; hide defers to this for the
		// grid wizard type.
		setUserData("reportUseFeilds", fieldDataSet);
	}
}
