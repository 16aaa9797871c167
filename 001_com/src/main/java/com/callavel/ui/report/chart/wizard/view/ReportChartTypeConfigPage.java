/*
 * Wizard page for choosing the report chart type, filled by a ChartTypeSelectPage under a fill
 * layout. The chosen type is read from user data under reportChartType. On show the page snapshots
 * that type. On hide it rejects an empty type with a warning; otherwise it writes the type to the
 * series element's chart-type property and fires chartTypeChanged only when the type differs from
 * the snapshot.
 */
package com.callavel.ui.report.chart.wizard.view;

import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.studio.ui.template.config.model.TemplateItem;
import com.callavel.studio.ui.template.config.view.AbstractTemplateConfigPage;
import com.callavel.ui.chart.common.ChartConstant;
import com.callavel.ui.chart.type.select.ChartTypeSelectPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;


public class ReportChartTypeConfigPage extends AbstractTemplateConfigPage {

	private XuiElement seriesElement;
	private String currentState = "";
	private String initialState = "";

	public ReportChartTypeConfigPage(Composite parent, TemplateItem template) {
		super(parent, template);
		this.setLayout(new FillLayout());
		initChartEnvironment();
		new ChartTypeSelectPage(this, SWT.NONE, "");
	}

	private void initChartEnvironment() {
		// basePath is set before initImages, so the images load with this template's config
		// directory in place; the series element is looked up once here and reused by hide.
		ChartConstant.basePath = template.getDirPath() + "/config";
		ChartConstant.initImages();
		String reportChartId = getParam("report-chart-id");
		seriesElement = xuiDataModel.findElementById(reportChartId)
				.getChildByTagName("chart").getChildByTagName("series-set")
				.getChildByTagName("series");
	}

	/**
	 * Returning false keeps the wizard on this page. For example, a page shown with bar and left
	 * with pie gives different state strings, so chartTypeChanged is fired.
	 */
	@Override
	public boolean hide() {
		String msg = getValidationError();
		if (msg != null) {
			showWarring(msg);
			return false;
		} else {
			String reportChartType = (String) getUserData("reportChartType");
			System.out.print("图表类型:" + reportChartType);
			seriesElement.setPropertyValue("chart-type", reportChartType);
			if (this.isStateChanged()) {
				this.fireEvent("chartTypeChanged", null);
			}
			return true;
		}
	}

	private boolean isStateChanged() {
		currentState = this.getStateString();
		if (currentState.equals(initialState))
			return false;
		else
			return true;
	}

	@Override
	public void show() {
		super.show();
		initialState = this.getStateString();
	}

	/**
	 * The state is only the chart type text; a null type becomes the text null.
	 */
	public String getStateString() {
		String chartType = (String) this.getUserData("reportChartType");
		StringBuffer buffer = new StringBuffer();
		buffer.append(chartType);
		return buffer.toString();
	}

	private String getValidationError() {
		String reportChartType = (String) getUserData("reportChartType");
		if (reportChartType == null || reportChartType.equals(""))
			return "图表类型不能为空，请选择图表类型。";
		return null;
	}

	@Override
	public String isValidation() {
		return getValidationError();
	}
}
