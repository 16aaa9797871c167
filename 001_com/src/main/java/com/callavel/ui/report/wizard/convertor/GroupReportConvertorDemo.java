/*
 * Builds a sample grouped report request and runs GroupReportConvertor on it. Four fields are
 * defined, and the last has an aggregation string containing "SUM", which the convertor matches by
 * substring. Three group entries follow: the first two carry a dataset group expression as funStr,
 * the third has none, and each lists the same rf4 object as its aggregation field. None of them
 * sets rowSpan, so each stays 0 here. The exception is only printed.
 */
package com.callavel.ui.report.wizard.convertor;

import com.callavel.ui.report.wizard.context.GroupReportContext;

import java.util.ArrayList;

public class GroupReportConvertorDemo {

	public static void main(String[] args) {
		
		ArrayList feildList = new ArrayList();
		ReportFeild rf1 = new ReportFeild();
		rf1.setName("aa");
		rf1.setLabel("年级");
		ReportFeild rf2 = new ReportFeild();
		rf2.setName("bb");
		rf2.setLabel("班级");	
		ReportFeild rf3 = new ReportFeild();
		rf3.setName("name");
		rf3.setLabel("姓名");	
		ReportFeild rf4 = new ReportFeild();
		rf4.setName("age");
		rf4.setLabel("年龄");	
		rf4.setAggregationFun("SUM(求和)");
		feildList.add(rf1);
		feildList.add(rf2);
		feildList.add(rf3);
		feildList.add(rf4);
		
		ArrayList groupList = new ArrayList();
		ReportFeild group1 = new ReportFeild();
		group1.setName("aa");
		group1.setLabel("年级");
		group1.setFunStr("ds1.group(ds1.aa)");
		// The list is created together with ReportFeild, so it can be added to directly without a
		// setter.
		group1.getAggregationFeildList().add(rf4);
		ReportFeild group2 = new ReportFeild();
		group2.setName("bb");
		group2.setLabel("班级");
		group2.setFunStr("ds1.group(ds1.bb)");
		group2.getAggregationFeildList().add(rf4);
		
		ReportFeild group3 = new ReportFeild();
		group3.setName("针对所有记录进行统计");
		group3.setLabel("班级");
		group3.getAggregationFeildList().add(rf4);
		groupList.add(group1);
		groupList.add(group2);
		groupList.add(group3);		
		
		
		String reportTemplateFilePath ="D:\\v5.1.0.1681_20101201205452\\x5.1.0.1681\\model\\UI\\new_xls.xls";
		GroupReportContext context = new GroupReportContext();
		context.setFeildList(feildList);
		context.setGroupFeildList(groupList);
		context.setReportTemplateFilePath(reportTemplateFilePath);
		context.setReportTargetFileName("C:\\temp.xls");
		context.setReportDatasetName("ds1"); 
		
		GroupReportConvertor convertor = new GroupReportConvertor();
		try {
			convertor.convertor(context);
		} catch (Exception e) { 
			e.printStackTrace();
		}

	}

}
