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
 * 普通图表取数 (bar, line, xy-line, area, time and radar charts): one "data" element of the
 * series per data series, with its data set (ref), its category-axis and number-axis fields, and
 * its group title. With autoData the title is a field whose values split the records into groups,
 * and only that one data element counts; otherwise the title names the series.
 */
public class ChartGeneralDataConfigComposite extends Composite implements IChartComposite {

	private XuiElement chartElement;
	private HashMap<String, String[]> fieldsBySource = new HashMap<String, String[]>();
	private String[] sourceNames;
	private Combo sourceCombo;
	private Button autoDataButton;
	private Combo titleCombo;
	private Combo categoryCombo;
	private Combo numberCombo;
	private Table dataTable;
	private Button addButton;
	private Button deleteButton;
	private Button applyButton;

	/**
	 * The rows of the table, each {ref, autoData, title, categoryAxis, numberAxis}.
	 */
	private List<String[]> datas = new ArrayList<String[]>();

	public ChartGeneralDataConfigComposite(Composite parent, int style, XuiElement chartElement, String[] sourceNames,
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
		autoDataButton.setSelection(false);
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
			datas.add(new String[] { ref, "" + "true".equalsIgnoreCase(dataElement.getProperyValue("autoData")),
					valueOf(dataElement.getProperyValue("title")), valueOf(dataElement.getProperyValue("categoryAxis")),
					valueOf(dataElement.getProperyValue("numberAxis")) });
		}
		refreshTable();
	}

	private String valueOf(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Offers the data set's fields in the title, category and number combos; an unknown data set
	 * offers none.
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
		String title = titleCombo.getText();
		titleCombo.setItems(items);
		titleCombo.setText(title);
		categoryCombo.setItems(items);
		numberCombo.setItems(items);
	}

	private void refreshTable() {
		dataTable.removeAll();
		for (int i = 0; i < datas.size(); i++) {
			String[] data = datas.get(i);
			TableItem item = new TableItem(dataTable, SWT.NONE);
			item.setText(new String[] { data[0], data[1], data[2], data[3], data[4] });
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
				autoDataButton.setSelection(Boolean.parseBoolean(data[1]));
				titleCombo.setText(data[2]);
				selectItem(categoryCombo, data[3]);
				selectItem(numberCombo, data[4]);
			}
		});
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// No chosen row: the next Apply adds one.
				dataTable.deselectAll();
				titleCombo.setText("");
				categoryCombo.deselectAll();
				numberCombo.deselectAll();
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
				String[] data = new String[] { sourceCombo.getText(), "" + autoDataButton.getSelection(),
						titleCombo.getText(), categoryCombo.getText(), numberCombo.getText() };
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
					"<data ref=\"\" autoData=\"false\" title=\"\" categoryAxis=\"\" numberAxis=\"\"/>", null);
			dataElement.getXuiDataModel().setPropertyValue(dataElement, "ref", data[0]);
			dataElement.getXuiDataModel().setPropertyValue(dataElement, "autoData", data[1]);
			dataElement.getXuiDataModel().setPropertyValue(dataElement, "title", data[2]);
			dataElement.getXuiDataModel().setPropertyValue(dataElement, "categoryAxis", data[3]);
			dataElement.getXuiDataModel().setPropertyValue(dataElement, "numberAxis", data[4]);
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
		autoDataButton = new Button(dataGroup, SWT.CHECK);
		autoDataButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		autoDataButton.setText("按分组字段自动生成数据系列");

		new Label(dataGroup, SWT.NONE).setText("分组：");
		titleCombo = new Combo(dataGroup, SWT.NONE);
		titleCombo.setToolTipText("数据系列名称；自动生成时为分组字段");
		titleCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		new Label(dataGroup, SWT.NONE).setText("分类轴：");
		categoryCombo = new Combo(dataGroup, SWT.READ_ONLY);
		categoryCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(dataGroup, SWT.NONE).setText("数据轴：");
		numberCombo = new Combo(dataGroup, SWT.READ_ONLY);
		numberCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		dataTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		dataTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		dataTable.setHeaderVisible(true);
		dataTable.setLinesVisible(true);
		String[] headers = { "数据源", "自动分组", "分组", "分类轴", "数据轴" };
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
