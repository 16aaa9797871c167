/*
 * Finishes the cross-report wizard step. After ReportHandlerUtil selects the dataset element, it
 * turns three stored record sets into column, row and aggregation field lists, unwrapping any
 * function call from each name and storing the label through setFunStr. It then points the report
 * element's src at a new spreadsheet, creates the reports directory, and hands a
 * CrossReportContext holding the lists and two aggregation flags to CrossReportConvertor.
 */
package com.callavel.ui.report.wizard.handler;

import com.callavel.studio.data.DataRecord;
import com.callavel.studio.data.DataSet;
import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.studio.ui.template.config.handler.AbstractTemplateConfigHandler;
import com.callavel.studio.ui.template.engine.XuiTemplateEngine;
import com.callavel.ui.report.wizard.context.CrossReportContext;
import com.callavel.ui.report.wizard.convertor.CrossReportConvertor;
import com.callavel.ui.report.wizard.convertor.ReportFeild;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CrossReportHandler extends AbstractTemplateConfigHandler {
	/**
	 * Shared engine from getInstance; every user-data key read below is looked up on it.
	 */
	private XuiTemplateEngine templateEngine = XuiTemplateEngine.getInstance();

	public void doFinish() {
		String reportDataId = getParam("report-data-id");
		String bizDataId = getParam("biz-data-id");
		String commonDataId = getParam("common-data-id");
		// Runs before anything else, so the dataset element is renamed and the unused ones deleted
		// before the field lists and the file are built.
		ReportHandlerUtil.procReportDataSet(templateEngine, xuiDataModel, reportDataId, bizDataId, commonDataId);
		//读入列字段
		ArrayList colFeildList = new ArrayList();
		// The value stored under this key is cast to DataSet; each of its records supplies one
		// column field through its fname and flabel values.
		List<DataRecord> colFeilds = ((DataSet)this.templateEngine.getUserData("reportCrossColFeilds")).getDataRecords();
		for(DataRecord colfeild:colFeilds){
			String fieldName = colfeild.getString("fname");
			// For a wrapped name the text between the last "(" and the last character is kept, so
			// "sum(amount)" becomes "amount"; this assumes the name ends with ")".
			if(fieldName.indexOf("(")!=-1)
				fieldName = fieldName.substring(fieldName.lastIndexOf("(")+1,fieldName.length()-1);
			String fieldLabel = colfeild.getString("flabel");
			
			ReportFeild feild = new ReportFeild();
			feild.setName(fieldName);
			feild.setFunStr(fieldLabel);
			colFeildList.add(feild);			
		}
		//读入行字段
		ArrayList rowFeildList = new ArrayList();
		// Row fields follow the same steps as column fields, including the unwrapping of names
		// that contain a parenthesis.
		List<DataRecord> rowFeilds = ((DataSet)this.templateEngine.getUserData("reportCrossRowFeilds")).getDataRecords();
		for(DataRecord rowFeild:rowFeilds){
			String fieldName = rowFeild.getString("fname");
			if(fieldName.indexOf("(")!=-1)
				fieldName = fieldName.substring(fieldName.lastIndexOf("(")+1,fieldName.length()-1);			
			String fieldLabel = rowFeild.getString("flabel");
			
			ReportFeild feild = new ReportFeild();
			feild.setName(fieldName);
			feild.setFunStr(fieldLabel);
			rowFeildList.add(feild);			
		}
		//读入汇总字段
		ArrayList aggFeildList = new ArrayList();
		// Aggregation fields are read the same way; for a name such as "count(id)" only "id"
		// reaches the context.
		List<DataRecord> aggFeilds = ((DataSet)this.templateEngine.getUserData("reportCrossFeilds")).getDataRecords();
		for(DataRecord aggFeild:aggFeilds){
			String fieldName = aggFeild.getString("fname");
			if(fieldName.indexOf("(")!=-1)
				fieldName = fieldName.substring(fieldName.lastIndexOf("(")+1,fieldName.length()-1);			
			String fieldLabel = aggFeild.getString("flabel");
			
			ReportFeild feild = new ReportFeild();
			feild.setName(fieldName);
			feild.setFunStr(fieldLabel);
			aggFeildList.add(feild);			
		}
		Boolean rowAggregation = (Boolean)this.templateEngine.getUserData("reportCrossRowAggregation");
		Boolean colAggregation = (Boolean)this.templateEngine.getUserData("reportCrossColAggregation");
		String reportId = getParam("report-id");
		XuiElement element = this.xuiDataModel.findElementById(reportId);
		String elementId = element.getProperyValue("id");
		
		String name = new File(this.templateEngine.getNewFilePath()).getName();
		// Keeps the text before the first dot, so a new file "orders.w" with element id "r1" gives
		// "orders_r1.xls"; the name must contain a dot.
		String reportFileName = name.substring(0, name.indexOf(".")) + "_" + elementId + ".xls";
		// This relative src matches the target path set on the context below, since both sit under
		// the reports folder.
		element.setPropertyValue("src", "reports/" + reportFileName);
		
		File file = new File(this.newFileDir+"/reports");
		// mkdir creates only the final level, so newFileDir itself must already exist.
		if(!file.exists())
			file.mkdir();
		
		String datasetName = (String)this.templateEngine.getUserData("datasetName");
		
		CrossReportContext context = new CrossReportContext();
		context.setReportTemplateFilePath(this.template.getDirPath()+"/config/template.xls");
		context.setReportTargetFileName(this.newFileDir+"/reports/" + reportFileName);
		context.setReportDatasetName(datasetName);
		context.setRowFeildList(rowFeildList);
		context.setColFeildList(colFeildList);
		context.setAggFeildList(aggFeildList);
		context.setReportCrossColAggregation(colAggregation);
		context.setReportCrossRowAggregation(rowAggregation);
		CrossReportConvertor convertor = new CrossReportConvertor();
		// Conversion errors are printed and rethrown, so the finish does not complete when no
		// spreadsheet is written.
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
