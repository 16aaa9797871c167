/*
 * Builds a sample grid report request and runs GridReportConvertor on it. Three ReportFeild
 * objects, each with a name and a label, go into a GridReportContext along with a template file
 * path, a target file name and the dataset name "ds1". The exception from convertor is caught and
 * only printed.
 */
package com.callavel.ui.report.wizard.convertor;

import com.callavel.ui.report.wizard.context.GridReportContext;

import java.util.ArrayList;

public class GridReportConvertorDemo {

	public static void main(String[] args) {
		
		ArrayList feildList = new ArrayList();
		ReportFeild rf1 = new ReportFeild();
		rf1.setName("aa");
		rf1.setLabel("姓名");
		ReportFeild rf2 = new ReportFeild();
		rf2.setName("bb");
		rf2.setLabel("年龄");	
		ReportFeild rf3 = new ReportFeild();
		rf3.setName("cc");
		rf3.setLabel("地址");	
		feildList.add(rf1);
		feildList.add(rf2);
		feildList.add(rf3);
		
		String reportTemplateFilePath ="D:\\v5.1.0.1681_20101201205452\\x5.1.0.1681\\model\\UI\\new_xls.xls";
		GridReportContext context = new GridReportContext();
		context.setFeildList(feildList);
		context.setReportTemplateFilePath(reportTemplateFilePath);
		context.setReportTargetFileName("C:\\temp.xls");
		context.setReportDatasetName("ds1"); 
		
		GridReportConvertor convertor = new GridReportConvertor();
		try {
			convertor.convertor(context);
		} catch (Exception e) { 
			e.printStackTrace();
		}

	}

}
