/*
 * Fills the Data child of an already built Cell element with a value type and text;
 * ReportCell.convertor calls it on each cloned cell.
 */
package com.callavel.ui.report.wizard.model;

import com.callavel.ui.report.wizard.ReportConstants;

import org.dom4j.Element;
import org.dom4j.QName;

public class ReportData {
	private String type = ""; // 类型
	private String text = ""; // 文本显示内容


	public void convertor(Element cellElement) {
		// 设置单元格中已有Data节点的类型和文本
		Element dataElement = cellElement.element("Data");
		if (!this.type.equals("")) {
			dataElement.addAttribute(new QName("Type", ReportConstants.NS_SS), "" + this.type);
		}
		 
		// Null and empty text both produce an empty Data element, so null is never passed to
		// setText.
		if (this.text == null || this.text.equals("")) {
			dataElement.setText("");
		} else {
			dataElement.setText(this.text);
		}
	}

	/**
	 * 类型
	 */
	public String getType() {
		return type;
	}

	/**
	 * 类型
	 * 
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 文本显示内容
	 */
	public String getText() {
		return text;
	}

	/**
	 * 文本显示内容
	 * 
	 * @param text
	 */
	public void setText(String text) {
		this.text = text;
	}

}
