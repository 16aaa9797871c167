/*
 * Represents one spreadsheet row. convertor appends a new Row element to the given table element
 * and sets its AutoFitHeight attribute, then has each ReportCell append its own Cell under that
 * row.
 */
package com.callavel.ui.report.wizard.model;

import com.callavel.ui.report.wizard.ReportConstants;

import java.util.ArrayList;

import org.dom4j.Element;
import org.dom4j.QName;

// 报表的行对象


public class ReportRow {
	private String autoFitHeight="0"; // 自适应高度
	private ArrayList<ReportCell> cellList = new ArrayList<ReportCell>(); // ReportCell数组

	public void convertor(Element parentTableElement) {
		// 存放Excel对应的XmlNode对象
		Element rowElement = parentTableElement.addElement("Row");
		rowElement.addAttribute(new QName("AutoFitHeight", ReportConstants.NS_SS), autoFitHeight);
		// Cells are written in list order, so the list order is the order of the Cell elements
		// inside the Row.
		for (ReportCell rCell : cellList) {
			rCell.convertor(rowElement);
		}

	}

	/**
	 * 自适应高度
	 */
	public String getAutoFitHeight() {
		return autoFitHeight;
	}

	/**
	 * 自适应高度
	 * 
	 * @param autoFitHeight
	 */
	public void setAutoFitHeight(String autoFitHeight) {
		this.autoFitHeight = autoFitHeight;
	}

	/**
	 * ReportCell集合
	 */
	public ArrayList<ReportCell> getCellList() {
		return cellList;
	}

	/**
	 * ReportCell集合
	 * 
	 * @param cellList
	 */
	public void setCellList(ArrayList<ReportCell> cellList) {
		this.cellList = cellList;
	}
}
