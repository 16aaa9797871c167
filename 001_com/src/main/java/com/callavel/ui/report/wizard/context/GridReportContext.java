/*
 * Holds grid-report settings: the inherited template, target and dataset values plus an ordered
 * field list, and the placeholder tokens for template elements.
 */
package com.callavel.ui.report.wizard.context;

import com.callavel.ui.report.wizard.convertor.ReportFeild;

import java.util.ArrayList;

/**
 * Title: 网格样式的报表信心容器
 */
public class GridReportContext extends AbsReportContext {

	// 模版中页面元素的占位符
	public static final String GRID_REPORT_FEILD_NAME = "$feild";
	public static final String GRID_REPORT_FEILD_LABEL = "$label";
	public static final String GRID_REPORT_FEILD_TITLE = "$title";

	// 字段信息
	private ArrayList<ReportFeild> feildList = new ArrayList<ReportFeild>();

	/**
	 * @return Returns the feildList.
	 */
	public ArrayList<ReportFeild> getFeildList() {
		// Returns the live list, so items that callers add show up in this context.
		return feildList;
	}

	/**
	 * @param feildList
	 *            The feildList to set.
	 */
	public void setFeildList(ArrayList<ReportFeild> feildList) {
		this.feildList = feildList;
	}

}
