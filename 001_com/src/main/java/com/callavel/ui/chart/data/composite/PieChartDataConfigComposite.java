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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * 饼图取数: the series' one "data" element, with its data set (ref), the field naming each
 * section (categoryAxis) and the field of its value (numberAxis).
 */
public class PieChartDataConfigComposite extends Composite implements IChartComposite {

	private XuiElement chartElement;
	private HashMap<String, String[]> fieldsBySource = new HashMap<String, String[]>();
	private String[] sourceNames;
	private Combo sourceCombo;
	private Combo categoryCombo;
	private Combo numberCombo;

	public PieChartDataConfigComposite(Composite parent, int style, XuiElement chartElement, String[] sourceNames,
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
	 * Shows the first "data" element; a non-empty ref on it overrides the series' own.
	 */
	public void initSelfDefaultValue() {
		String ref = chartElement.getProperyValue("ref");
		XuiElement dataElement = chartElement.getChildByTagName("data");
		if (dataElement == null) return;
		String dataRef = dataElement.getProperyValue("ref");
		if (dataRef != null && !dataRef.equals("")) {
			ref = dataRef;
		}
		if (ref != null && !ref.equals("")) {
			selectItem(sourceCombo, ref);
			setFieldItems(ref);
		}
		selectItem(categoryCombo, dataElement.getProperyValue("categoryAxis"));
		selectItem(numberCombo, dataElement.getProperyValue("numberAxis"));
	}

	/**
	 * Offers the data set's fields; null slots (tree children that are not fields) are left out.
	 */
	private void setFieldItems(String source) {
		String[] fields = fieldsBySource.get(source);
		List<String> names = new ArrayList<String>();
		for (int i = 0; fields != null && i < fields.length; i++) {
			if (fields[i] != null) names.add(fields[i]);
		}
		String[] items = names.toArray(new String[names.size()]);
		categoryCombo.setItems(items);
		numberCombo.setItems(items);
	}

	/**
	 * Case-insensitive; no match leaves the combo without a selection.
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

	public void registerEvent() {
		sourceCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setFieldItems(sourceCombo.getText());
			}
		});
	}

	/**
	 * Rebuilds the one "data" element; a combo without a choice gives an empty attribute.
	 */
	public void saveSelfConfig() {
		chartElement.removeChildren("data");
		XuiElement dataElement = chartElement.getXuiDataModel().addElement("data", chartElement, null, null,
				"<data ref=\"\" categoryAxis=\"\" numberAxis=\"\"/>", null);
		dataElement.getXuiDataModel().setPropertyValue(dataElement, "ref", sourceCombo.getText());
		dataElement.getXuiDataModel().setPropertyValue(dataElement, "categoryAxis", categoryCombo.getText());
		dataElement.getXuiDataModel().setPropertyValue(dataElement, "numberAxis", numberCombo.getText());
	}

	public void initLayout() {
		this.setLayout(new GridLayout());
		Group dataGroup = new Group(this, SWT.NONE);
		dataGroup.setText("数据");
		dataGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		GridLayout dataGroupLayout = new GridLayout();
		dataGroupLayout.numColumns = 2;
		dataGroup.setLayout(dataGroupLayout);
		new Label(dataGroup, SWT.NONE).setText("数据源：");
		sourceCombo = new Combo(dataGroup, SWT.READ_ONLY);
		sourceCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(dataGroup, SWT.NONE).setText("分类：");
		categoryCombo = new Combo(dataGroup, SWT.READ_ONLY);
		categoryCombo.setToolTipText("饼图各扇区名称的字段");
		categoryCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(dataGroup, SWT.NONE).setText("数据值：");
		numberCombo = new Combo(dataGroup, SWT.READ_ONLY);
		numberCombo.setToolTipText("饼图各扇区数值的字段");
		numberCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}
}
