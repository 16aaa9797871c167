/*
 * Finishes the group-report wizard step in the same order as the grid report. The dataset element
 * is selected, the used fields become ReportFeild entries with names and labels as stored, and the
 * report element's src and the reports directory are prepared before GroupReportConvertor writes
 * the spreadsheet. It differs by also passing the stored list of group aggregation fields to the
 * context.
 */
package com.callavel.ui.report.wizard.handler;

import com.callavel.studio.data.DataRecord;
import com.callavel.studio.data.DataSet;
import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.studio.ui.template.config.handler.AbstractTemplateConfigHandler;
import com.callavel.studio.ui.template.engine.XuiTemplateEngine;
import com.callavel.ui.report.wizard.context.GroupReportContext;
import com.callavel.ui.report.wizard.convertor.GroupReportConvertor;
import com.callavel.ui.report.wizard.convertor.ReportFeild;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GroupReportHandler extends AbstractTemplateConfigHandler {
	private XuiTemplateEngine templateEngine = XuiTemplateEngine.getInstance();

	public void doFinish() {
		String reportDataId = getParam("report-data-id");
		String bizDataId = getParam("biz-data-id");
		String commonDataId = getParam("common-data-id");
		// Runs before the field list is read, so the data model already holds only the chosen
		// dataset element.
		ReportHandlerUtil.procReportDataSet(templateEngine, xuiDataModel, reportDataId, bizDataId, commonDataId);
		ArrayList useFeildList = new ArrayList();
		List<DataRecord> feilds = ((DataSet)this.templateEngine.getUserData("reportUseFeilds")).getDataRecords();
		
		for(DataRecord feild:feilds){
			String fieldName = feild.getString("fname");
			String fieldLabel = feild.getString("flabel");
			ReportFeild feildRF = new ReportFeild();
			feildRF.setName(fieldName);
			feildRF.setLabel(fieldLabel);
			useFeildList.add(feildRF);
		}
		
		String  reportId = getParam("report-id");
		XuiElement element = this.xuiDataModel.findElementById(reportId);
		String elementId = element.getProperyValue("id");
		
		String name = new File(this.templateEngine.getNewFilePath()).getName();
		// The text before the first dot of the new file name, plus the element id, names the file;
		// for example "a.w" and "g1" give "a_g1.xls".
		String reportFileName = name.substring(0, name.indexOf(".")) + "_" + elementId + ".xls";
		element.setPropertyValue("src", "reports/" + reportFileName);
		
		File file = new File(this.newFileDir+"/reports");
		if(!file.exists())
			file.mkdir();
		
		String datasetName = (String)this.templateEngine.getUserData("datasetName");
		// This list is cast to ArrayList and passed to the context as stored, without converting
		// its entries to ReportFeild.
		ArrayList aggregationFeildList = (ArrayList) this.templateEngine.getUserData("reportGroupAggregationFeilds");
		
		GroupReportContext context = new GroupReportContext();
		context.setFeildList(useFeildList);
		context.setReportTemplateFilePath(this.template.getDirPath()+"/config/template.xls");
		context.setReportTargetFileName(this.newFileDir+"/reports/" + reportFileName);
		context.setReportDatasetName(datasetName);
		context.setGroupFeildList(aggregationFeildList);
		
		GroupReportConvertor convertor = new GroupReportConvertor();
		// Errors are printed and rethrown so the caller does not treat the report as created.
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
