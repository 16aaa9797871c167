/*
 * Builds a cross report context by hand and runs the cross report conversion on it once. Both
 * aggregation flags are set, two aggregate fields with SUM expressions go into the aggregate list,
 * and the row and column lists are passed as built here, along with template and target paths and
 * the dataset name ds1.
 */
package com.callavel.ui.report.wizard.convertor;

import com.callavel.ui.report.wizard.context.CrossReportContext;

import java.util.ArrayList;

public class CrossReportConvertorDemo {
	public static void main(String [] args){
		ArrayList rowFeildList = new ArrayList();
		ReportFeild rowFeild1 = new ReportFeild();
		rowFeild1.setFunStr("ds1.group(ds1.aa)");
		ReportFeild rowFeild2 = new ReportFeild();
		rowFeild2.setFunStr("ds1.group(ds1.bb)");
		
		ArrayList colFeildList = new ArrayList();
		ReportFeild colFeild1 = new ReportFeild();
		colFeild1.setFunStr("ds1.grouph(ds1.cc)");
		ReportFeild colFeild2 = new ReportFeild();
		colFeild2.setFunStr("ds1.grouph(ds1.dd)");

		ArrayList aggFeildList = new ArrayList();
		ReportFeild aggFeild1 = new ReportFeild();
		aggFeild1.setName("xx");
		aggFeild1.setFunStr("=SUM(ds1.xx)");
		ReportFeild aggFeild2 = new ReportFeild();
		aggFeild2.setName("yy");
		aggFeild2.setFunStr("=SUM(ds1.yy)");
		
		
		aggFeildList.add(aggFeild1);
		aggFeildList.add(aggFeild2);
		
		String reportTemplateFilePath = "D:\\v5.1.0.1681_20101201205452\\x5.1.0.1681\\model\\UI\\cross.xls";
		
		
		CrossReportContext crossReportContext = new CrossReportContext();
		crossReportContext.setReportCrossColAggregation(true);
		crossReportContext.setReportCrossRowAggregation(true);
		crossReportContext.setAggFeildList(aggFeildList);
		crossReportContext.setColFeildList(colFeildList);
		crossReportContext.setRowFeildList(rowFeildList);
		crossReportContext.setReportTemplateFilePath(reportTemplateFilePath);
		crossReportContext.setReportTargetFileName("D:\\v5.1.0.1681_20101201205452\\x5.1.0.1681\\model\\UI\\temp.xls");
		crossReportContext.setReportDatasetName("ds1");
		
		CrossReportConvertor convertor = new CrossReportConvertor();
		try {
			// convertor is the entry point inherited from AbsReportConvertor; any exception it
			// throws is only printed.
			convertor.convertor(crossReportContext);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
