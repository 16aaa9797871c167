package com.callavel.ui.chart.type.select;

import com.callavel.studio.ui.template.config.view.AbstractTemplateConfigPage;
import com.callavel.ui.chart.common.ChartConstant;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 图表类型选择: the chart types by group, each with its picture; choosing one puts its key
 * (e.g. "vertical-bar") into the wizard's user data as "reportChartType", which the data and
 * property pages read.
 */
public class ChartTypeSelectPage extends Composite {

	private AbstractTemplateConfigPage page;
	private Tree typeTree;
	private Label typeLabel;

	/**
	 * @param parent
	 *            the type page, or a composite inside it
	 * @param chartType
	 *            the type chosen at the start when the user data holds none; "" for the first
	 */
	public ChartTypeSelectPage(Composite parent, int style, String chartType) {
		super(parent, style);
		Composite p = parent;
		while (p != null && !(p instanceof AbstractTemplateConfigPage)) {
			p = p.getParent();
		}
		page = (AbstractTemplateConfigPage) p;
		initLayout();
		String current = (String) page.getUserData("reportChartType");
		if (current == null || current.equals("")) {
			current = chartType;
		}
		// With no type given the first one is chosen, so the pages that read the type when they
		// are made (data, property) always find one.
		if (current == null || current.equals("")) {
			current = ChartConstant.CHART_TYPES[0][1];
		}
		select(current);
	}

	private void initLayout() {
		setLayout(new GridLayout());
		Label label = new Label(this, SWT.NONE);
		label.setText("请选择图表类型：");
		typeTree = new Tree(this, SWT.BORDER | SWT.SINGLE);
		typeTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (int i = 0; i < ChartConstant.CHART_TYPES.length; i++) {
			String[] group = ChartConstant.CHART_TYPES[i];
			TreeItem groupItem = new TreeItem(typeTree, SWT.NONE);
			groupItem.setText(group[0]);
			for (int j = 1; j < group.length; j += 2) {
				TreeItem typeItem = new TreeItem(groupItem, SWT.NONE);
				typeItem.setText(group[j + 1]);
				typeItem.setData(group[j]);
				// A type without a picture shows its name only.
				if (ChartConstant.images.get(group[j]) != null) {
					typeItem.setImage(ChartConstant.images.get(group[j]));
				}
			}
			groupItem.setExpanded(true);
		}
		typeLabel = new Label(this, SWT.NONE);
		typeLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		typeTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TreeItem item = (TreeItem) e.item;
				// A group row chooses nothing; the choice made before stays.
				if (item != null && item.getData() != null) {
					setChartType((String) item.getData(), item.getText());
				}
			}
		});
	}

	private void setChartType(String chartType, String name) {
		page.setUserData("reportChartType", chartType);
		typeLabel.setText("图表类型：" + name + " (" + chartType + ")");
	}

	/**
	 * Chooses the type with this key; an unknown key chooses nothing.
	 */
	private void select(String chartType) {
		TreeItem[] groups = typeTree.getItems();
		for (int i = 0; i < groups.length; i++) {
			TreeItem[] types = groups[i].getItems();
			for (int j = 0; j < types.length; j++) {
				if (types[j].getData().equals(chartType)) {
					typeTree.setSelection(types[j]);
					setChartType(chartType, types[j].getText());
					return;
				}
			}
		}
	}
}
