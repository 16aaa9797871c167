/*
 * Finishes the grid-report wizard step by selecting the dataset element, building one field list
 * from the stored record set of used fields, and writing a spreadsheet for the report element. The
 * element's src is set to reports/<new file name before its first dot>_<element id>.xls, and the
 * reports directory is created if missing. A GridReportContext with the fields, template path,
 * target path and dataset name is then passed to GridReportConvertor.
 */
package com.callavel.ui.report.wizard.handler;

import com.callavel.studio.data.DataRecord;
import com.callavel.studio.data.DataSet;
import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.studio.ui.template.config.handler.AbstractTemplateConfigHandler;
import com.callavel.studio.ui.template.engine.XuiTemplateEngine;
import com.callavel.ui.report.wizard.context.GridReportContext;
import com.callavel.ui.report.wizard.convertor.GridReportConvertor;
import com.callavel.ui.report.wizard.convertor.ReportFeild;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridReportHandler extends AbstractTemplateConfigHandler {
	private XuiTemplateEngine templateEngine = XuiTemplateEngine.getInstance();

	public void doFinish() {
		String reportDataId = getParam("report-data-id");
		String bizDataId = getParam("biz-data-id");
		String commonDataId = getParam("common-data-id");
		// Must run first so that only the chosen dataset element remains, renamed to the stored
		// dataset name.
		ReportHandlerUtil.procReportDataSet(templateEngine, xuiDataModel, reportDataId, bizDataId, commonDataId);
		
		ArrayList feildList = new ArrayList();
		List<DataRecord> feilds = ((DataSet)this.templateEngine.getUserData("reportUseFeilds")).getDataRecords();
		
		for(DataRecord feild:feilds){
			// Unlike the cross report, names are taken as stored with no unwrapping, and the label
			// goes through setLabel.
			String fieldName = feild.getString("fname");
			String fieldLabel = feild.getString("flabel");
			ReportFeild feildRF = new ReportFeild();
			feildRF.setName(fieldName);
			feildRF.setLabel(fieldLabel);
			feildList.add(feildRF);
		}
		
		String  reportId = getParam("report-id");
		XuiElement element = this.xuiDataModel.findElementById(reportId);
		String elementId = element.getProperyValue("id");
		
		String name = new File(this.templateEngine.getNewFilePath()).getName();
		// For "sales.w" and element id "grid1" this yields "sales_grid1.xls".
		String reportFileName = name.substring(0, name.indexOf(".")) + "_" + elementId + ".xls";
		element.setPropertyValue("src", "reports/" + reportFileName);
		
		File file = new File(this.newFileDir+"/reports");
		// Only the last directory level is created; newFileDir must already exist.
		if(!file.exists())
			file.mkdir();
		
		String datasetName = (String)this.templateEngine.getUserData("datasetName");
		
		GridReportContext context = new GridReportContext();
		context.setFeildList(feildList);
		context.setReportTemplateFilePath(this.template.getDirPath()+"/config/template.xls");
		context.setReportTargetFileName(this.newFileDir+"/reports/" + reportFileName);
		context.setReportDatasetName(datasetName);
		
		GridReportConvertor convertor = new GridReportConvertor();
		// Failures are printed and rethrown so the wizard does not finish; the src attribute is
		// already set by then.
		try {
			convertor.convertor(context);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public String isValidation(){
		return null;
	}
}
