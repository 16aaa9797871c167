/*
 * Finishes the chart wizard step by only selecting the report's dataset element through
 * ReportHandlerUtil; no spreadsheet or field list is produced, and isValidation returns null.
 */
package com.callavel.ui.report.wizard.handler;

import com.callavel.studio.ui.template.config.handler.AbstractTemplateConfigHandler;
import com.callavel.studio.ui.template.engine.XuiTemplateEngine;

public class ReportChartHandler extends AbstractTemplateConfigHandler {
	private XuiTemplateEngine templateEngine = XuiTemplateEngine.getInstance();

	public void doFinish() {
		String reportDataId = getParam("report-data-id");
		String bizDataId = getParam("biz-data-id");
		String commonDataId = getParam("common-data-id");
		ReportHandlerUtil.procReportDataSet(templateEngine, xuiDataModel, reportDataId, bizDataId, commonDataId);
	}

	public String isValidation() {
		return null;
	}
}
