/*
 * Holds a cross-tab report's expanded size and its ordered rows, as filled by CrossReportModel,
 * and writes them into an XML element. convertor sets the ss:ExpandedColumnCount and
 * ss:ExpandedRowCount attributes, then passes the element to each row's convertor in list order.
 */
package com.callavel.ui.report.wizard.model;

import com.callavel.ui.report.wizard.ReportConstants;

import java.util.ArrayList;

import org.dom4j.Element;
import org.dom4j.QName;

/**
 * 报表
 * 
 */
public class Report {

	private int rowNum;

	private int colNum;

	private ArrayList<ReportRow> rowList = new ArrayList<ReportRow>();

	public void convertor(Element element) {
		element.addAttribute(
				new QName("ExpandedColumnCount", ReportConstants.NS_SS), ""
						+ colNum);
		element.addAttribute(new QName("ExpandedRowCount",
				ReportConstants.NS_SS), "" + rowNum);

		for (ReportRow row : rowList) {
			row.convertor(element);
		}
	}

	public int getRowNum() {
		return rowNum;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	public int getColNum() {
		return colNum;
	}

	public void setColNum(int colNum) {
		this.colNum = colNum;
	}

	public ArrayList<ReportRow> getRowList() {
		return rowList;
	}

	public void setRowList(ArrayList<ReportRow> rowList) {
		this.rowList = rowList;
	}
}
