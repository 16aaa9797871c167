/*
 * Plain holder for one report column or group. It stores a name and a label, plus aggregation,
 * expression, row span and flag values that GroupReportConvertor reads for group fields and
 * aggregated fields.
 */
package com.callavel.ui.report.wizard.convertor;

import java.util.ArrayList;

public class ReportFeild {
	private String name;  //字段名
	private String label;  //字段标签
	/**
	 * GroupReportConvertor only checks whether this text contains a keyword such as SUM or COUNT.
	 */
	private String aggregationFun;  //字段默认聚合函数
	private String funStr;  //字段默认函数（如果分组字段）
	/**
	 * GroupReportConvertor adds no MergeDown for a value of 0.
	 */
	private int rowSpan = 0;//字段默认合并行长度（如果分组字段）
	/**
	 * Created together with the object so callers can add to it directly; the getter returns this
	 * same list, not a copy.
	 */
	private ArrayList<ReportFeild> aggregationFeildList = new ArrayList<ReportFeild>();//聚合字段明细（如果分组字段）
	/**
	 * When true, the convertor skips the field in the plain column pass and leaves its subtotal
	 * and total cells blank.
	 */
	private boolean groupFeild;//是否为分组字段
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getAggregationFun() {
		return aggregationFun;
	}
	public void setAggregationFun(String aggregationFun) {
		this.aggregationFun = aggregationFun;
	}
	public String getFunStr() {
		return funStr;
	}
	public void setFunStr(String funStr) {
		this.funStr = funStr;
	}
	public int getRowSpan() {
		return rowSpan;
	}
	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}
	public ArrayList<ReportFeild> getAggregationFeildList() {
		return aggregationFeildList;
	}
	public void setAggregationFeildList(ArrayList<ReportFeild> aggregationFeildList) {
		this.aggregationFeildList = aggregationFeildList;
	}
	public boolean isGroupFeild() {
		return groupFeild;
	}
	public void setGroupFeild(boolean groupFeild) {
		this.groupFeild = groupFeild;
	}

}
