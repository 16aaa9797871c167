// Stand-in for the design studio's class com.callavel.studio.ui.exjface.DataSetTableViewer (the host program cannot be had).
package com.callavel.studio.ui.exjface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableColumn;

import com.callavel.studio.StudioPlugin;
import com.callavel.studio.data.DataColumn;
import com.callavel.studio.data.DataRecord;
import com.callavel.studio.data.DataSet;
import com.callavel.studio.data.DataSetChangedEvent;
import com.callavel.studio.data.DataSetChangedListener;

/**
 * Stand-in for the design studio's DataSetTableViewer: a TableViewer showing a DataSet, one table
 * column per visible data column, with the columns' text, combo and dialog cell editors; its
 * selection is the data set's selected records.
 */
public class DataSetTableViewer extends TableViewer {
	private DataSet dataSet;
	private List<DataColumn> visibleColumns = new ArrayList<DataColumn>();

	public DataSetTableViewer(Composite parent, int style) {
		super(parent, style);
		setContentProvider(ArrayContentProvider.getInstance());
		setLabelProvider(new DatasetTableLabelProvider(this));
		addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (dataSet != null) {
					dataSet.setSelectedRecords(((IStructuredSelection) event.getSelection()).toList());
				}
			}
		});
	}

	public DataSet getDataSet() {
		return dataSet;
	}

	/**
	 * Shows the data set; the table columns are built the first time, or when the data set is
	 * another one.
	 */
	public void setDataSet(DataSet dataSet) {
		if (this.dataSet != dataSet || getTable().getColumnCount() == 0) {
			bind(dataSet);
			buildColumns();
		}
		setInput(dataSet.getDataRecords());
	}

	/**
	 * Shows the data set's rows as they change (not on selection, which comes from here).
	 */
	private void bind(final DataSet dataSet) {
		if (this.dataSet != dataSet) {
			dataSet.addDataSetChangedListener(new DataSetChangedListener() {
				public void dataSetChanged(DataSetChangedEvent event) {
					int type = event.getEventType();
					if (DataSetTableViewer.this.dataSet == dataSet && !getTable().isDisposed()
							&& type != DataSetChangedEvent.SELECTION_CHANGED
							&& type != DataSetChangedEvent.RECORD_DOUBLE_CLICKED) {
						refresh();
					}
				}
			});
		}
		this.dataSet = dataSet;
	}

	/**
	 * Rebuilds the table columns from the data set's columns and shows its rows.
	 */
	public void reloadDataSet(DataSet dataSet) {
		bind(dataSet);
		buildColumns();
		setInput(dataSet.getDataRecords());
	}

	DataColumn getVisibleColumn(int index) {
		return index < visibleColumns.size() ? visibleColumns.get(index) : null;
	}

	private void buildColumns() {
		for (TableColumn column : getTable().getColumns()) {
			column.dispose();
		}
		visibleColumns.clear();
		for (DataColumn column : dataSet.getDataColumns()) {
			if (column.isVisible()) {
				visibleColumns.add(column);
				TableColumn tableColumn = new TableColumn(getTable(), SWT.LEFT);
				tableColumn.setText(column.getHeader() == null ? "" : column.getHeader());
				tableColumn.setWidth(column.getLength() > 0 ? column.getLength() : 100);
			}
		}
		String[] properties = new String[visibleColumns.size()];
		CellEditor[] editors = new CellEditor[visibleColumns.size()];
		for (int i = 0; i < visibleColumns.size(); i++) {
			properties[i] = visibleColumns.get(i).getFieldName();
			editors[i] = createEditor(visibleColumns.get(i));
		}
		setColumnProperties(properties);
		setCellEditors(editors);
		setCellModifier(new DataSetCellModifier());
	}

	private CellEditor createEditor(final DataColumn column) {
		String editor = column.getEditor();
		if ("TextCellEditor".equals(editor)) {
			return new TextCellEditor(getTable());
		} else if ("ComboboxEditor".equals(editor)) {
			return new ComboBoxCellEditor(getTable(), StudioPlugin.getDefault().getEditorItems(column.getDataSource()));
		} else if ("DialogEditor".equals(editor)) {
			return new DialogCellEditor(getTable()) {
				protected Object openDialogBox(Control cellEditorWindow) {
					Map params = column.getDsParams();
					CommonDlgOpenAction action = params == null ? null : (CommonDlgOpenAction) params.get("action");
					return action == null ? null : action.run();
				}
			};
		}
		return null;
	}

	private class DataSetCellModifier implements ICellModifier {
		private DataColumn column(String property) {
			for (DataColumn column : visibleColumns) {
				if (column.getFieldName().equals(property)) {
					return column;
				}
			}
			return null;
		}

		public boolean canModify(Object element, String property) {
			DataColumn column = column(property);
			return column != null && column.isEditable() && column.getEditor() != null;
		}

		/**
		 * A combo cell takes the index of the value among its items; the others take the text.
		 */
		public Object getValue(Object element, String property) {
			DataColumn column = column(property);
			String value = ((DataRecord) element).getString(property);
			if ("ComboboxEditor".equals(column.getEditor())) {
				String[] items = StudioPlugin.getDefault().getEditorItems(column.getDataSource());
				for (int i = 0; i < items.length; i++) {
					if (items[i].equals(value)) {
						return Integer.valueOf(i);
					}
				}
				return Integer.valueOf(0);
			}
			return value;
		}

		public void modify(Object element, String property, Object value) {
			if (element instanceof Item) {
				element = ((Item) element).getData();
			}
			DataColumn column = column(property);
			if (value == null) {
				return;
			}
			if ("ComboboxEditor".equals(column.getEditor())) {
				String[] items = StudioPlugin.getDefault().getEditorItems(column.getDataSource());
				int index = ((Integer) value).intValue();
				if (index < 0 || index >= items.length) {
					return;
				}
				value = items[index];
			}
			((DataRecord) element).setValue(property, value.toString());
			update(element, null);
		}
	}
}
