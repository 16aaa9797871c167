/*
 * Turns one report cell into a spreadsheet-XML Cell element. convertor clones the stored template
 * cell and writes the cell's settings onto the copy as ss-namespace attributes. It may add a
 * Comment child, then lets the attached ReportData fill the Data child before appending the copy
 * to the parent row. The template cell and the ReportData must both be set before convertor is
 * called.
 */
package com.callavel.ui.report.wizard.model;

import com.callavel.ui.report.wizard.ReportConstants;

import org.dom4j.Element;
import org.dom4j.QName;

/**
 * 报表单元格
 * 
 */
public class ReportCell {
	private int index; // 索引
	private int mergeAcross = 0; // 跨越单元格
	private int mergeDown = 0; // 向下合并单元格
	private String styleId = ""; // 样式引用
	private String formula = ""; // 表达式
	private String comment; // 批注
	private ReportData reportData; // 显示内容
	/**
	 * Must be non-null when convertor runs, and its copy should hold a direct Data child, because
	 * ReportData.convertor writes the cell content into it.
	 */
	private Element templateCellElement; // 模板Row中的Cell

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void convertor(Element parentRowElement) {
		// Working on a clone leaves the template untouched, so one template can serve many cells;
		// only the copy is appended to the row.
		Element cellElement = (Element) this.templateCellElement.clone();
		// Index is always written. The attributes below are written only when they differ from
		// their defaults (empty string or 0): for example mergeAcross 2 gives ss:MergeAcross="2",
		// while 0 writes nothing.
		cellElement.addAttribute(new QName("Index", ReportConstants.NS_SS), "" + this.index);
		if (!this.styleId.equals("")) {
			cellElement.addAttribute(new QName("StyleID", ReportConstants.NS_SS), "" + this.styleId);
		}
		if (this.mergeDown != 0) {
			cellElement.addAttribute(new QName("MergeDown", ReportConstants.NS_SS), "" + this.mergeDown);
		}
		if (this.mergeAcross != 0) {
			cellElement.addAttribute(new QName("MergeAcross", ReportConstants.NS_SS), "" + this.mergeAcross);
		}
		if (!this.formula.equals("")) {
			cellElement.addAttribute(new QName("Formula", ReportConstants.NS_SS), "" + this.formula);
		}
		// 批注
		if (this.comment != null) {
			// The comment text goes into Data/Font nested under Comment, not directly under the
			// cell, so ReportData's lookup of the cell's direct Data child still finds the content
			// node.
			Element commentElement = cellElement.addElement("Comment");
			commentElement.addAttribute(new QName("Author", ReportConstants.NS_SS), "作者");
			commentElement.addElement("Data").addElement("Font")
					.setText(this.comment);
		}

		// Runs after all attributes and the comment are set, so the content is filled in on the
		// finished copy before it is attached to the row.
		reportData.convertor(cellElement);
		parentRowElement.add(cellElement);
	}

	/**
	 * 索引
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * 索引
	 * 
	 * @param index
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * 跨越单元格
	 */
	public int getMergeAcross() {
		return mergeAcross;
	}

	/**
	 * 跨越单元格
	 * 
	 * @param mergeAcross
	 */
	public void setMergeAcross(int mergeAcross) {
		this.mergeAcross = mergeAcross;
	}

	/**
	 * 向下合并单元格
	 */
	public int getMergeDown() {
		return mergeDown;
	}

	/**
	 * 向下合并单元格
	 * 
	 * @param mergeDown
	 */
	public void setMergeDown(int mergeDown) {
		this.mergeDown = mergeDown;
	}

	/**
	 * 样式引用
	 */
	public String getStyleID() {
		return styleId;
	}

	/**
	 * 样式引用
	 * 
	 * @param styleId
	 */
	public void setStyleID(String styleId) {
		this.styleId = styleId;
	}

	/**
	 * 表达式
	 */
	public String getFormula() {
		return formula;
	}

	/**
	 * 表达式
	 * 
	 * @param formula
	 */
	public void setFormula(String formula) {
		this.formula = formula;
	}

	/**
	 * 显示内容
	 */
	public ReportData getReportData() {
		return reportData;
	}

	/**
	 * 显示内容
	 * 
	 * @param reportData
	 */
	public void setReportData(ReportData reportData) {
		this.reportData = reportData;
	}

	/**
	 * 模板Row中的Cell节点
	 */
	public Element getTemplateCellE() {
		return templateCellElement;
	}

	/**
	 * 模板Row中的Cell节点
	 */
	public void setTemplateCellE(Element templateCellElement) {
		this.templateCellElement = templateCellElement;
	}
}
