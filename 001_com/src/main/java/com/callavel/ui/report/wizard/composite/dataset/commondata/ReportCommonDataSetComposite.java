/*
 * Provides an SWT panel where the user edits a small free-form table whose first record holds the
 * column names and whose later records hold the data. Toolbar buttons add or remove columns and
 * rows in a DataSet shown by a DataSetTableViewer. Columns are always named FeildName1..N by
 * position, and fieldCount tracks N. After each change, the first record is written as a
 * comma-joined "columns" property on the XuiElement, and the other records are written as a
 * rebuilt "rows" child element. The DataSet change listener chooses which of these two writes to
 * run from the selected table row.
 */
package com.callavel.ui.report.wizard.composite.dataset.commondata;

import com.callavel.studio.StudioPlugin;
import com.callavel.studio.data.DataColumn;
import com.callavel.studio.data.DataRecord;
import com.callavel.studio.data.DataSet;
import com.callavel.studio.data.DataSetChangedEvent;
import com.callavel.studio.data.DataSetChangedListener;
import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.studio.ui.exjface.DataSetTableViewer;
import com.callavel.studio.ui.exjface.DatasetTableLabelProvider;
import com.swtdesigner.ResourceManager;

import java.util.List;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ReportCommonDataSetComposite extends Composite {

	/**
	 * Target of every write: its "columns" property and its "rows" child are replaced on each
	 * sync.
	 */
	private XuiElement xuiElement;
	private Table table;
	/**
	 * Upper bound of the FeildName1..fieldCount loops in syncRowsElement and buildColumnsValue;
	 * while it is 0 those loops do nothing, so the columns value stays empty until a column is
	 * added.
	 */
	private int fieldCount = 0;
	/** The column of the cell last pressed, or -1 when none is chosen. */
	private int selectedColumn = -1;
	private DataSet dataSet;
	private DataSetTableViewer dataSetViewer;
	private ToolItem addColumnButton;
	private ToolItem removeColumnButton;
	private ToolItem addRowButton;
	private ToolItem removeRowButton;

	public ReportCommonDataSetComposite(Composite parent, int style, XuiElement xuiElement) {
		super(parent, style);
		this.xuiElement = xuiElement;
		// Must run after initComponents, because the listeners dereference the buttons, table,
		// viewer and dataSet that initComponents creates.
		initComponents();
		addListeners();
	}

	private void addListeners() {
		addColumnButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The new column takes the next position number, e.g. with 2 columns present
				// fieldCount becomes 3 and the field is FeildName3.
				fieldCount = table.getColumnCount() + 1;
				dataSet.addColumn("FeildName" + fieldCount).setLength(100).setDataType("String")
						.setHeader("FeildName" + fieldCount).setEditable(true).setEditor("TextCellEditor");
				dataSetViewer.reloadDataSet(dataSet);
				// The header row is record 0: with no records yet, a first record is created from
				// the new name; otherwise the name is written into record 0 under the new field.
				if (dataSet.getDataRecords().size() == 0) {
					Object[] rowData = new Object[] { "FeildName" + fieldCount };
					dataSet.addRecord(rowData);
				} else {
					dataSet.getDataRecord(0).setValue("FeildName" + fieldCount, "FeildName" + fieldCount);
				}
				updateColumnsProperty();
			}

		});

		table.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				ViewerCell cell = dataSetViewer.getCell(new Point(e.x, e.y));
				// A press outside any cell gives a null cell and resets the selection to -1, so
				// the next column removal deletes nothing.
				selectedColumn = cell == null ? -1 : cell.getColumnIndex();
			}
		});

		removeColumnButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Nothing is deleted when only one column is left or when no cell has been
				// pressed since the last removal.
				int tableColumnCount = dataSetViewer.getTable().getColumnCount();
				if (tableColumnCount <= 1) {
					return;
				}
				int selectionIndex = selectedColumn;
				if (selectionIndex != -1) {
					dataSet.deleteColumn(selectionIndex);
					selectedColumn = -1;
					// The later columns keep the FeildName1..N names by place, and as each record
					// keeps its values by field name, they move to the new names with them.
					for (int i = selectionIndex; i < tableColumnCount - 1; i++) {
						DataColumn column = dataSet.getDataColumn(i);
						column.setFieldName("FeildName" + (i + 1));
						column.setHeader("FeildName" + (i + 1));
						for (DataRecord dataRecord : dataSet.getData()) {
							dataRecord.setValue("FeildName" + (i + 1), dataRecord.getValue("FeildName" + (i + 2)));
						}
					}
					// After the shift the last name no longer has a column, so its values are
					// cleared; e.g. with 3 columns, removing index 0 renames the old 2nd and 3rd
					// columns to FeildName1 and FeildName2, copies their values down, then nulls
					// FeildName3.
					for (DataRecord dataRecord : dataSet.getData()) {
						dataRecord.setValue("FeildName" + tableColumnCount, null);
					}
					dataSetViewer.reloadDataSet(dataSet);
				}
				// Taken from the reloaded table, so it also stays right when nothing was deleted.
				fieldCount = dataSetViewer.getTable().getColumnCount();
				updateColumnsProperty();
				syncRowsElement();

			}
		});

		addRowButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int columnCount = dataSetViewer.getTable().getColumnCount();
				// A row needs at least one column to hold its first value.
				if (columnCount <= 0) {
					return;
				}
				// The new record has an empty first value; the other fields are not set here.
				Object[] rowData = new Object[] { "" };
				dataSet.addRecord(rowData);
				syncRowsElement();
			}
		});

		removeRowButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only the first selected record is removed.
				if (dataSet.getSelectedRecord().size() > 0) {
					dataSet.deleteRecord((DataRecord) dataSet.getSelectedRecord().get(0));
					syncRowsElement();
				}
			}
		});

		dataSetViewer.setLabelProvider(new DatasetTableLabelProvider(dataSetViewer) {
			@Override
			public Color getBackground(Object element, int columnIndex) {
				// Every cell in every column gets this same fixed background colour.
				return new Color(null, 211, 226, 243);
			}
		});

		dataSet.addDataSetChangedListener(new DataSetChangedListener() {

			@Override
			public void dataSetChanged(DataSetChangedEvent dataSetChangedEvent) {
				// Selection index 0 is the header row, so an edit there rewrites the "columns"
				// property; any other index, including -1 for no selection, rewrites the "rows"
				// element instead.
				int selectionIndex = dataSetViewer.getTable().getSelectionIndex();
				if (selectionIndex == 0) {
					updateColumnsProperty();
				} else {
					syncRowsElement();
				}

			}
		});
	}

	/**
	 * Builds the rows XML from records 1..end, with one cell per field 1..fieldCount; e.g. a
	 * header plus one record {a, b} with fieldCount 2 gives <rows
	 * _xmlns=""><row><cell>a</cell><cell>b</cell></row></rows>.
	 */
	private void syncRowsElement() {
		StringBuffer result = new StringBuffer();
		result.append("<rows _xmlns=\"\">");
		List dataRecords = dataSet.getDataRecords();
		for (int i = 0; i < dataRecords.size(); i++) {
			// the first row holds the column names
			if (i == 0) {
				continue;
			}
			result.append("<row>");
			DataRecord dataRecord = (DataRecord) dataRecords.get(i);

			for (int j = 1; j <= fieldCount; j++) {
				String feildName = "FeildName" + j;
				String value = dataRecord.getString(feildName);
				// the value is element text, so its markup characters are escaped
				result.append("<cell>").append(value.replace("&", "&amp;").replace("<", "&lt;")).append("</cell>");
			}
			result.append("</row>");

		}
		result.append("</rows>");
		// The old rows children are removed before the new element is added, so the element keeps
		// a single rows child.
		xuiElement.removeChildren("rows");
		this.xuiElement.getXuiDataModel().addElement("rows", this.xuiElement, null, null,
				result.toString(), null);
	}

	/**
	 * Joins record 0's values for FeildName1..fieldCount with commas, e.g. "id,name". It returns
	 * "" when there are no records or fieldCount is 0, and a null value is concatenated as the
	 * text null.
	 */
	private String buildColumnsValue() {
		String result = "";
		if (dataSet.getDataRecords().size() > 0) {
			DataRecord dataRecord = dataSet.getDataRecord(0);
			if (dataRecord != null) {
				for (int j = 1; j <= fieldCount; j++) {
					String feildName = "FeildName" + j;
					String value = dataRecord.getString(feildName);
					result += value + ",";
				}
				// 去除最后一个符号","
				if (!result.equals("")) {
					result = result.substring(0, result.length() - 1);
				}
			}
		}
		return result;
	}

	private void updateColumnsProperty() {
		// 将第一行作为columns属性值
		XuiElement childByTagName = xuiElement;
		childByTagName.setPropertyValue("columns", buildColumnsValue());
	}

	/**
	 * Returns exactly the columns value, so two states compare equal when their header rows match.
	 */
	public String getStateString() {
		StringBuffer temp = new StringBuffer();
		temp.append(buildColumnsValue());
		return temp.toString();
	}

	private void initComponents() {
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);

		// The toolbar fills the first row of the one-column grid, and the table below takes the
		// remaining space.
		ToolBar toolBar = new ToolBar(this, SWT.RIGHT);
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		addColumnButton = new ToolItem(toolBar, SWT.PUSH);
		addColumnButton.setImage(
				ResourceManager.getPluginImage(StudioPlugin.getDefault(), "icons/xui_icons/add.gif"));
		addColumnButton.setText("增加列");

		removeColumnButton = new ToolItem(toolBar, SWT.PUSH);
		removeColumnButton.setImage(
				ResourceManager.getPluginImage(StudioPlugin.getDefault(), "icons/xui_icons/remove.gif"));
		removeColumnButton.setText("删除列");

		addRowButton = new ToolItem(toolBar, SWT.PUSH);
		addRowButton.setImage(
				ResourceManager.getPluginImage(StudioPlugin.getDefault(), "icons/xui_icons/add.gif"));
		addRowButton.setText("增加行");

		removeRowButton = new ToolItem(toolBar, SWT.PUSH);
		removeRowButton.setImage(
				ResourceManager.getPluginImage(StudioPlugin.getDefault(), "icons/xui_icons/remove.gif"));
		removeRowButton.setText("删除行");

		dataSetViewer = new DataSetTableViewer(this, SWT.FULL_SELECTION | SWT.BORDER);
		// Starts empty; the listeners added later attach to this instance, so it is never
		// replaced.
		dataSet = new DataSet();
		dataSetViewer.setDataSet(dataSet);
		table = dataSetViewer.getTable();
		table.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		table.setLinesVisible(true);
		// Headers are hidden because the first record acts as the visible header row.
		table.setHeaderVisible(false);
	}

	/**
	 * Returns an error message when the header row yields an empty columns value, otherwise null.
	 */
	public String isValid() {
		System.out.println("==" +buildColumnsValue());
		if (buildColumnsValue().equals("")) {
			return "commonData数据源中字段信息不能为空!";
		}
		return null;
	}

}
