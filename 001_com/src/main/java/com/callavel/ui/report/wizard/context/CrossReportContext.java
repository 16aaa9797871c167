package com.callavel.ui.report.wizard.context;

import com.callavel.ui.report.wizard.convertor.ReportFeild;

import java.util.ArrayList;

/**
 * Title: 交叉表样式的报表信息容器
 */
public class CrossReportContext extends AbsReportContext {

	// 模版中页面元素的占位符
	public static final String CROSS_REPORT_FEILD_NAME = "$cross";
	/**
	 * The same placeholder text is used by the grid and group contexts.
	 */
	public static final String CROSS_REPORT_FEILD_TITLE = "$title";

	/**
	 * Both flags are false until set.
	 */
	private boolean reportCrossColAggregation;
	private boolean reportCrossRowAggregation;
	/**
	 * The lists start empty rather than null, so callers can add to them without calling a setter
	 * first. The getters return these same list objects, so changes made through them alter this
	 * context. The setters store whatever list they are given.
	 */
	private ArrayList<ReportFeild> colFeildList = new ArrayList<ReportFeild>();
	private ArrayList<ReportFeild> rowFeildList = new ArrayList<ReportFeild>();
	private ArrayList<ReportFeild> aggFeildList = new ArrayList<ReportFeild>();

	/**
	 * @return Returns the colFeildList.
	 */
	public ArrayList<ReportFeild> getColFeildList() {
		return colFeildList;
	}

	/**
	 * @param colFeildList
	 *            The colFeildList to set.
	 */
	public void setColFeildList(ArrayList<ReportFeild> colFeildList) {
		this.colFeildList = colFeildList;
	}

	/**
	 * @return Returns the rowFeildList.
	 */
	public ArrayList<ReportFeild> getRowFeildList() {
		return rowFeildList;
	}

	/**
	 * @param rowFeildList
	 *            The rowFeildList to set.
	 */
	public void setRowFeildList(ArrayList<ReportFeild> rowFeildList) {
		this.rowFeildList = rowFeildList;
	}

	/**
	 * @return Returns the aggFeildList.
	 */
	public ArrayList<ReportFeild> getAggFeildList() {
		return aggFeildList;
	}

	/**
	 * @param aggFeildList
	 *            The aggFeildList to set.
	 */
	public void setAggFeildList(ArrayList<ReportFeild> aggFeildList) {
		this.aggFeildList = aggFeildList;
	}

	/**
	 * @return Returns the reportCrossColAggregation.
	 */
	public boolean isReportCrossColAggregation() {
		return reportCrossColAggregation;
	}

	/**
	 * @param reportCrossColAggregation
	 *            The reportCrossColAggregation to set.
	 */
	public void setReportCrossColAggregation(boolean reportCrossColAggregation) {
		this.reportCrossColAggregation = reportCrossColAggregation;
	}

	/**
	 * @return Returns the reportCrossRowAggregation.
	 */
	public boolean isReportCrossRowAggregation() {
		return reportCrossRowAggregation;
	}

	/**
	 * @param reportCrossRowAggregation
	 *            The reportCrossRowAggregation to set.
	 */
	public void setReportCrossRowAggregation(boolean reportCrossRowAggregation) {
		this.reportCrossRowAggregation = reportCrossRowAggregation;
	}

}
