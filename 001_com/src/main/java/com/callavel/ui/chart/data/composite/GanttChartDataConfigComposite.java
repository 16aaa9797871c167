package com.callavel.ui.chart.data.composite;

import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.ui.chart.property.config.composite.IChartComposite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * 甘特图取数: one "data" element of the series per task series, with its data set (ref), the
 * field naming the task (categoryAxis) and the fields of its start and end dates.
 */
public class GanttChartDataConfigComposite extends Composite implements IChartComposite {

	private XuiElement chartElement;
	private HashMap<String, String[]> fieldsBySource = new HashMap<String, String[]>();
	private String[] sourceNames;
	private Combo sourceCombo;
	private Combo categoryCombo;
	private Combo startDateCombo;
	private Combo endDateCombo;
	private Table dataTable;
	private Button addButton;
	private Button deleteButton;
	private Button applyButton;

	/**
	 * The rows of the table, each {ref, categoryAxis, startDate, endDate}.
	 */
	private List<String[]> datas = new ArrayList<String[]>();

	public GanttChartDataConfigComposite(Composite parent, int style, XuiElement chartElement, String[] sourceNames,
			HashMap<String, String[]> fieldsBySource) {
		super(parent, style);
		this.chartElement = chartElement;
		this.sourceNames = sourceNames;
		this.fieldsBySource = fieldsBySource;
		initLayout();
		registerEvent();
		initDefaultValue();
		initSelfDefaultValue();
	}

	/**
	 * The data set combo lists the data sets; the first one is chosen, so its fields are offered.
	 */
	public void initDefaultValue() {
		if (sourceNames != null && sourceNames.length > 0) {
			sourceCombo.setItems(sourceNames);
			sourceCombo.select(0);
			setFieldItems(sourceNames[0]);
		}
	}

	/**
	 * One table row per "data" element of the series; an empty ref falls back to the series' own.
	 */
	public void initSelfDefaultValue() {
		String seriesRef = chartElement.getProperyValue("ref");
		List<XuiElement> dataElements = chartElement.getChildListByTagName("data");
		for (int i = 0; i < dataElements.size(); i++) {
			XuiElement dataElement = dataElements.get(i);
			String ref = dataElement.getProperyValue("ref");
			if (ref == null || ref.equals("")) {
				ref = seriesRef == null ? "" : seriesRef;
			}
			datas.add(new String[] { ref, valueOf(dataElement.getProperyValue("categoryAxis")),
					valueOf(dataElement.getProperyValue("startDate")), valueOf(dataElement.getProperyValue("endDate")) });
		}
		refreshTable();
	}

	private String valueOf(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Offers the data set's fields in the task, start and end combos; an unknown data set offers
	 * none.
	 */
	private void setFieldItems(String source) {
		String[] fields = fieldsBySource.get(source);
		if (fields == null) {
			fields = new String[0];
		}
		// A field slot may be null (a tree child that is not a field); it is left out.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] != null) names.add(fields[i]);
		}
		String[] items = names.toArray(new String[names.size()]);
		categoryCombo.setItems(items);
		startDateCombo.setItems(items);
		endDateCombo.setItems(items);
	}

	private void refreshTable() {
		dataTable.removeAll();
		for (int i = 0; i < datas.size(); i++) {
			String[] data = datas.get(i);
			TableItem item = new TableItem(dataTable, SWT.NONE);
			item.setText(new String[] { data[0], data[1], data[2], data[3] });
		}
	}

	public void registerEvent() {
		sourceCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setFieldItems(sourceCombo.getText());
			}
		});
		// A chosen row fills the form, so Apply then changes that row.
		dataTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = dataTable.getSelectionIndex();
				if (index == -1) return;
				String[] data = datas.get(index);
				selectItem(sourceCombo, data[0]);
				setFieldItems(data[0]);
				selectItem(categoryCombo, data[1]);
				selectItem(startDateCombo, data[2]);
				selectItem(endDateCombo, data[3]);
			}
		});
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// No chosen row: the next Apply adds one.
				dataTable.deselectAll();
				categoryCombo.deselectAll();
				startDateCombo.deselectAll();
				endDateCombo.deselectAll();
			}
		});
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = dataTable.getSelectionIndex();
				if (index == -1) return;
				datas.remove(index);
				refreshTable();
			}
		});
		applyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String[] data = new String[] { sourceCombo.getText(), categoryCombo.getText(), startDateCombo.getText(),
						endDateCombo.getText() };
				int index = dataTable.getSelectionIndex();
				if (index == -1) {
					datas.add(data);
					index = datas.size() - 1;
				} else {
					datas.set(index, data);
				}
				refreshTable();
				// The applied row stays chosen, so Apply again changes it rather than adding one.
				dataTable.select(index);
			}
		});
	}

	/**
	 * Case-insensitive; no match clears the selection.
	 */
	private void selectItem(Combo combo, String value) {
		combo.deselectAll();
		String[] items = combo.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].equalsIgnoreCase(value)) {
				combo.select(i);
				return;
			}
		}
	}

	/**
	 * Replaces the series' "data" elements with one per table row, in table order.
	 */
	public void saveSelfConfig() {
		chartElement.removeChildren("data");
		for (int i = 0; i < datas.size(); i++) {
			String[] data = datas.get(i);
			XuiElement dataElement = chartElement.getXuiDataModel().addElement("data", chartElement, null, null,
					"<data ref=\"\" categoryAxis=\"\" startDate=\"\" endDate=\"\"/>", null);
			dataElement.getXuiDataModel().setPropertyValue(dataElement, "ref", data[0]);
			dataElement.getXuiDataModel().setPropertyValue(dataElement, "categoryAxis", data[1]);
			dataElement.getXuiDataModel().setPropertyValue(dataElement, "startDate", data[2]);
			dataElement.getXuiDataModel().setPropertyValue(dataElement, "endDate", data[3]);
		}
	}

	public void initLayout() {
		this.setLayout(new GridLayout());

		Group dataGroup = new Group(this, SWT.NONE);
		dataGroup.setText("数据");
		dataGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		GridLayout dataGroupLayout = new GridLayout();
		// Two label and input pairs per row.
		dataGroupLayout.numColumns = 4;
		dataGroup.setLayout(dataGroupLayout);

		new Label(dataGroup, SWT.NONE).setText("数据源：");
		sourceCombo = new Combo(dataGroup, SWT.READ_ONLY);
		sourceCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(dataGroup, SWT.NONE).setText("任务：");
		categoryCombo = new Combo(dataGroup, SWT.READ_ONLY);
		categoryCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		new Label(dataGroup, SWT.NONE).setText("开始日期：");
		startDateCombo = new Combo(dataGroup, SWT.READ_ONLY);
		startDateCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(dataGroup, SWT.NONE).setText("结束日期：");
		endDateCombo = new Combo(dataGroup, SWT.READ_ONLY);
		endDateCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		dataTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		dataTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		dataTable.setHeaderVisible(true);
		dataTable.setLinesVisible(true);
		String[] headers = { "数据源", "任务", "开始日期", "结束日期" };
		for (int i = 0; i < headers.length; i++) {
			TableColumn column = new TableColumn(dataTable, SWT.CENTER);
			column.setText(headers[i]);
			column.setWidth(110);
		}

		Composite composite = new Composite(this, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		// A filler label grabs the spare width and pushes the three buttons right.
		gridLayout.numColumns = 4;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		new Label(composite, SWT.NONE).setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, true, false));
		addButton = new Button(composite, SWT.NONE);
		addButton.setText("新增");
		deleteButton = new Button(composite, SWT.NONE);
		deleteButton.setText("删除");
		applyButton = new Button(composite, SWT.NONE);
		applyButton.setText("应用");
	}
}
