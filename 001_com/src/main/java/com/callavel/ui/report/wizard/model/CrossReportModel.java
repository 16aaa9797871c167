/*
 * Expands the single "$cross" placeholder cell of a row template element into a block of header,
 * body and total rows for a cross-tab report, and returns the block as a Report model.
 * procReportModel reads the row, column and data field lists from the context. It derives the
 * block's row and column counts from those lists and the two aggregation flags. It then calls
 * buildColumnHeaders before buildCrossRows, so header rows come first in the Report's row list, or
 * calls buildLeafRows alone when there are no dimensions. Each generated cell keeps the
 * placeholder's Cell element as its template and gets an absolute column index counted from the
 * placeholder's position; procReport later removes the element's second Row child and writes the
 * model back into the element.
 */
package com.callavel.ui.report.wizard.model;

import com.callavel.ui.report.wizard.ReportConstants;
import com.callavel.ui.report.wizard.context.CrossReportContext;
import com.callavel.ui.report.wizard.convertor.ReportFeild;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.QName;

/**
 * 处理交叉报表
 * 
 */
public class CrossReportModel {

	/**
	 * Requires the template element to carry numeric ss:ExpandedRowCount and
	 * ss:ExpandedColumnCount attributes and to contain a Data node whose text is exactly "$cross";
	 * otherwise the number parsing or the parent lookup throws. Rows are kept in the order they
	 * are added, so the header rows built first are the ones the corner-cell step at the end
	 * reads.
	 */
	public Report procReportModel(Element reportModeRowElem,
			CrossReportContext reportContext) {
		ArrayList<ReportFeild> rowFeildList = reportContext.getRowFeildList();
		ArrayList<ReportFeild> colFeildList = reportContext.getColFeildList();
		ArrayList<ReportFeild> aggFeildList = reportContext.getAggFeildList();
		// 展开的行数与列数
		int reportExpandedRowCount = Integer
				.valueOf(reportModeRowElem.attributeValue(new QName(
						"ExpandedRowCount", ReportConstants.NS_SS)));
		int reportExpandedColCount = Integer
				.valueOf(reportModeRowElem.attributeValue(new QName(
						"ExpandedColumnCount", ReportConstants.NS_SS)));

		// 交叉项单元格
		Element crossModeCell = (Element) reportModeRowElem
				.selectSingleNode("child::node()[name()='Row']/child::node()[name()='Cell']/child::node()[name()='Data' and text()='"
						+ "$cross" + "']");
		// Excel cell indexes are 1-based; a Cell without ss:Index is taken to sit in the first
		// column, and every generated index is offset from this value.
		int startCellExcelIdx = 1;
		String idxStr = crossModeCell.getParent().attributeValue(
				new QName("Index", ReportConstants.NS_SS));
		if (idxStr != null)
			startCellExcelIdx = Integer.parseInt(idxStr);

		// 是否采用聚合模式
		boolean reportCrossColAggregation = reportContext
				.isReportCrossColAggregation();
		boolean reportCrossRowAggregation = reportContext
				.isReportCrossRowAggregation();

		// 行维字段数
		int rowFeildsNum = rowFeildList.size();
		// 列维字段数
		int colFeildsNum = colFeildList.size();
		// 数据字段数
		int dataFeildsNum = aggFeildList.size();

		// Number of rows and columns the expanded block occupies; exactly one of the four cases
		// below sets them, depending on which dimension lists are empty.
		int finalRowCount = 0, finalColCount = 0;

		// 综合场景处理
		if (rowFeildsNum != 0 && colFeildsNum != 0) {
			// With both row and column dimensions, the rows are one header row per column field
			// plus either one body row per row field and a grand total row, or a single body row;
			// e.g. 1 column field, 2 row fields and row aggregation give 1 + 2 + 1 = 4, matching
			// what buildColumnHeaders and buildCrossRows add.
			finalRowCount = colFeildsNum;

			if (reportCrossRowAggregation) {
				finalRowCount = finalRowCount + rowFeildsNum + 1;
			} else { // 不需要聚合列
				if (rowFeildsNum > 0) {
					finalRowCount = finalRowCount + 1;
				}
			}

			// Columns are the row-field label columns plus the column-field span: one total column
			// per column field and one more under column aggregation, or one column otherwise,
			// then widened by each data field past the first; e.g. 2 row fields, 1 column field,
			// aggregation and 2 data fields give 2 + 1 + 1 + 1 = 5.
			finalColCount = rowFeildsNum;

			if (reportCrossColAggregation) {
				finalColCount = finalColCount + colFeildsNum + 1;
			} else { // 不需要聚合值
				if (colFeildsNum > 0) {
					finalColCount = finalColCount + 1;
				}
			}

			if (dataFeildsNum > 1) {
				finalColCount = finalColCount + dataFeildsNum - 1;
			}
		}

		// 无行维、有列维
		if (rowFeildsNum == 0 && colFeildsNum != 0) {
			// Without row dimensions the body is one data row plus, under row aggregation, one
			// total row, hence + 2 or + 1 after the header rows.
			finalRowCount = colFeildsNum;

			if (reportCrossRowAggregation) {
				finalRowCount = finalRowCount + 2;
			} else {
				finalRowCount = finalRowCount + 1;
			}

			if (reportCrossColAggregation) {
				finalColCount = finalColCount + colFeildsNum + 1;
			} else {
				finalColCount = finalColCount + 1;
			}

			if (dataFeildsNum > 1) {
				finalColCount = finalColCount + dataFeildsNum - 1;
			}

			// The extra column is the leading corner column at startCellExcelIdx, which
			// buildColumnHeaders merges down and buildCrossRows skips by starting its loops at j =
			// 1; e.g. 1 column field, 1 data field and both aggregations give 1 + 1 + 1 = 3
			// columns.
			finalColCount = finalColCount + 1;
		}

		// 有行维、无列维
		if (rowFeildsNum != 0 && colFeildsNum == 0) {
			// With only row dimensions there are no header rows, and the width equals rowFeildsNum
			// + dataFeildsNum, so buildCrossRows adds no trailing sum column; the rows are one per
			// row field plus the grand total under row aggregation, or a single row.
			finalColCount = rowFeildsNum + dataFeildsNum;
			if (reportCrossRowAggregation) {
				finalRowCount = rowFeildsNum + 1;
			} else {
				finalRowCount = 1;
			}
		}

		// 无行维、无列维
		if (rowFeildsNum == 0 && colFeildsNum == 0) {
			// No dimensions: one row of data cells, plus a sum row under row aggregation, and one
			// column per data field.
			finalRowCount = 1;
			if (reportCrossRowAggregation) { // 聚合行时，加上合计行
				finalRowCount = finalRowCount + 1;
			}
			finalColCount = dataFeildsNum;
		}

		Report crossReportModel = new Report();
		// The placeholder occupies one row and one column of the template, so the block replaces
		// it; e.g. a template ExpandedRowCount of 5 with a 4-row block gives 5 + 4 - 1 = 8.
		crossReportModel.setRowNum(reportExpandedRowCount + finalRowCount - 1);
		crossReportModel.setColNum(reportExpandedColCount + finalColCount - 1);

		// 无行维、无列维
		if (rowFeildsNum == 0 && colFeildsNum == 0) {
			// This path returns before the "$title" replacement and the corner-cell step, so
			// neither is applied when there are no dimensions.
			buildLeafRows(crossReportModel, crossModeCell, dataFeildsNum,
					startCellExcelIdx, reportCrossRowAggregation, aggFeildList,
					reportContext.getReportDatasetName());
			return crossReportModel;
		}

		// 处理列维头部
		if (colFeildsNum > 0) {
			// Header rows go into the row list first, one per column field; the corner-cell step
			// below relies on row 0 being the first header row.
			buildColumnHeaders(crossReportModel, crossModeCell,
					reportCrossRowAggregation, reportCrossColAggregation,
					colFeildList, startCellExcelIdx, colFeildsNum, rowFeildsNum,
					dataFeildsNum);
		}

		// 构建交叉主体部分
		if (rowFeildsNum > 0 || dataFeildsNum > 0) {
			// Body and total rows follow the headers; when both row and data fields are empty,
			// nothing is added here and only the header rows remain.
			buildCrossRows(crossReportModel, crossModeCell,
					reportCrossRowAggregation, reportCrossColAggregation,
					rowFeildList, aggFeildList, finalColCount,
					startCellExcelIdx, rowFeildsNum, dataFeildsNum,
					reportContext.getReportDatasetName());
		}

		// 替换标题
		Element titleCrossModeCell = (Element) reportModeRowElem
				.selectSingleNode("child::node()[name()='Row']/child::node()[name()='Cell']/child::node()[name()='Data' and text()='"
						+ "$title" + "']");

		// The title is optional: without a "$title" Data node, no title text or note is written.
		if (titleCrossModeCell != null) {
			titleCrossModeCell.setText("交叉报表");

			if (colFeildsNum > 0) {
				Element noteElem = titleCrossModeCell.getParent().addElement(
						"Comment");
				noteElem.addAttribute(new QName("Author", ReportConstants.NS_SS),
						"作者");

				Element dataElem = noteElem.addElement("Data");
				Element fontElem = dataElem.addElement("Font");
				// The note text is built from the column field count; e.g. 2 column fields give
				// "colspan:$ALL.PR2C4+3" under column aggregation and "colspan:$ALL.PR2C4+2"
				// without it.
				fontElem.setText("colspan:$ALL.PR2C" + (colFeildsNum + 2) + "+"
						+ String.valueOf(reportCrossColAggregation ? colFeildsNum + 1
								: colFeildsNum));
			}

		}

		// With both dimensions, the first cell of the first header row is the blank corner cell
		// from buildColumnHeaders; it gets one " |" per row and column field (2 row fields and 1
		// column field give " | | |") and a slant-line display hint.
		if (rowFeildsNum > 0 && colFeildsNum > 0) {

			StringBuffer sb = new StringBuffer();
			for (ReportFeild feild : rowFeildList) {
				sb.append(" ");
				sb.append("|");
			}
			for (ReportFeild feild : colFeildList) {
				sb.append(" ");
				sb.append("|");
			}

			ReportRow reportRow = crossReportModel.getRowList().get(0);

			ReportCell reportCell = (ReportCell) reportRow.getCellList().get(0);
			if (reportCell != null) {
				reportCell.getReportData().setText(sb.toString());
				reportCell.setComment("display-type:slant-line");
			}
		}

		return crossReportModel;
	}

	/**
	 * 无行维、无列维
	 * 
	 * @param report
	 * @param crossModeCell
	 * @param dataFeildsNum
	 * @param startCellExcelIdx
	 * @param reportCrossRowAggregation
	 * @param aggFeildList
	 * @param reportDatasetName
	 */
	private void buildLeafRows(Report report, Element crossModeCell,
			int dataFeildsNum, int startCellExcelIdx,
			boolean reportCrossRowAggregation,
			ArrayList<ReportFeild> aggFeildList, String reportDatasetName) {

		// Cells take consecutive indexes from startCellExcelIdx, one per data field, in list
		// order.
		ReportRow leafRow = new ReportRow();
		for (int i = 0; i < dataFeildsNum; i++) {
			ReportCell cell_row = new ReportCell();
			cell_row.setTemplateCellE(crossModeCell.getParent());

			ReportFeild aggFeild = aggFeildList.get(i);
			ReportData data = new ReportData();

			String feildName = aggFeild.getName();
			// The first data field becomes a select expression over the dataset rather than an
			// aggregate, whatever its function string.
			if (i == 0) {
				data.setText(reportDatasetName + ".select("
						+ reportDatasetName + "." + feildName + ")");
				data.setType("String");
			} else {
				// A function string is searched for each keyword in the order shown, and the first
				// match picks the formula, so a string containing both "SUM" and "COUNT" yields
				// SUM. The visible text becomes the "#NAME?" placeholder of type Error, even when
				// no keyword matches and no formula is set.
				String aggMethod = aggFeild.getFunStr();
				if (aggMethod == null || aggMethod.equals("")) {
					data.setText(reportDatasetName + "." + feildName);
					data.setType("String");
				} else {
					if (aggMethod.indexOf("SUM") != -1) {
						cell_row.setFormula("=SUM(" + reportDatasetName + "."
								+ feildName + ")");
					} else if (aggMethod.indexOf("COUNT") != -1) {
						cell_row.setFormula("=COUNT(" + reportDatasetName + "."
								+ feildName + ")");
					} else if (aggMethod.indexOf("MAX") != -1) {
						cell_row.setFormula("=MAX(" + reportDatasetName + "."
								+ feildName + ")");
					} else if (aggMethod.indexOf("MIX") != -1) {
						cell_row.setFormula("=MIN(" + reportDatasetName + "."
								+ feildName + ")");
					} else if (aggMethod.indexOf("AVG") != -1) {
						cell_row.setFormula("=AVG(" + reportDatasetName + "."
								+ feildName + ")");
					}
					data.setText("#NAME?");
					data.setType("Error");

				}
			}

			cell_row.setReportData(data);
			cell_row.setIndex(startCellExcelIdx + i);

			// Data is always set above, so every cell of this row is kept; in the total row below,
			// the same check drops cells without data.
			if (cell_row.getReportData() != null) {
				leafRow.getCellList().add(cell_row);
			}
		}

		report.getRowList().add(leafRow);

		if (reportCrossRowAggregation) {
			ReportRow totalRow2 = new ReportRow();
			for (int i = 0; i < dataFeildsNum; i++) {
				ReportCell cell_row = new ReportCell();
				cell_row.setTemplateCellE(crossModeCell.getParent());

				ReportData data = new ReportData();

				// The first column gets no data and is dropped from the total row; each other cell
				// sums the cell directly above in R1C1 relative notation and stores 0 as its
				// value.
				if (i != 0) {
					cell_row.setFormula("=SUM(R[-1]C)");
					data.setType("Number");
					data.setText("0");
					cell_row.setReportData(data);
				}

				cell_row.setIndex(startCellExcelIdx + i);

				if (cell_row.getReportData() != null) {
					totalRow2.getCellList().add(cell_row);
				}
			}

			report.getRowList().add(totalRow2);
		}
	}

	/**
	 * Adds one header row per column field. The first row starts with an empty corner cell at
	 * startCellExcelIdx; in later rows the j = 0 cell gets no data and is dropped, since the
	 * corner's merge spans that position. Column aggregation adds a third "合计" cell to each row.
	 */
	private void buildColumnHeaders(Report report, Element crossModeCell,
			boolean reportCrossRowAggregation,
			boolean reportCrossColAggregation,
			ArrayList<ReportFeild> colFeildList, int startCellExcelIdx,
			int colFeildsNum, int rowFeildsNum, int dataFeildsNum) {
		// 需要聚合值
		if (reportCrossColAggregation) {
			for (int i = 0; i < colFeildsNum; i++) {
				ReportRow crossModeRow_col = new ReportRow(); // 维字段行

				for (int j = 0; j < 3; j++) { // 先写三列
					ReportCell cell_row = new ReportCell();
					cell_row.setTemplateCellE(crossModeCell.getParent());
					if (i == 0 && j == 0) {
						cell_row.setIndex(startCellExcelIdx);

						// Without row dimensions, the corner is one column wide and spans the
						// whole block down: the header rows beyond the first, the body row and,
						// under row aggregation, the total row; e.g. 2 column fields with row
						// aggregation give mergeDown 3, four rows in all.
						if (rowFeildsNum == 0) {
							int heire = colFeildsNum == 0 ? 1
									: colFeildsNum - 1;
							if (reportCrossRowAggregation) {
								cell_row.setMergeDown(heire + 2);
							} else {
								cell_row.setMergeDown(heire + 1);
							}
							cell_row.setMergeAcross(0);
						} else {
							cell_row
									.setMergeDown(colFeildsNum == 0 ? 1
											: colFeildsNum - 1);
							cell_row.setMergeAcross(rowFeildsNum - 1);
						}

						ReportData data = new ReportData();
						data.setText("");

						cell_row.setReportData(data);
					} else if (j == 1) {
						// The header text is the field's function string, not its name.
						ReportFeild feildModel = colFeildList.get(i);
						String aggregationMethod = feildModel.getFunStr();

						if (rowFeildsNum == 0) {
							cell_row.setIndex(startCellExcelIdx + 1);
						} else {
							cell_row.setIndex(startCellExcelIdx
									+ rowFeildsNum);
						}

						// The field cell sits right after the corner or label columns and narrows
						// by one column per deeper level; e.g. 2 column fields and 3 data fields
						// give mergeAcross 3 then 2, and with 1 data field 1 then 0.
						if (dataFeildsNum > 1) {
							cell_row.setMergeAcross(colFeildsNum
									+ dataFeildsNum - i - 1 - 1);
						} else {
							if (colFeildsNum == 1) {
								cell_row.setMergeAcross(0);
							} else {
								cell_row.setMergeAcross(colFeildsNum - i
										- 1);
							}
						}

						ReportData data = new ReportData();
						data.setText(aggregationMethod);

						cell_row.setReportData(data);
					} else if (j == 2) {
						// The total cell lands just past the field cell's span, moves one column
						// left per level and merges down over the remaining header rows; e.g.
						// start 1, 2 row fields, 2 column fields and 1 data field put it at column
						// 5 spanning 2 rows for i = 0, and at column 4 for i = 1.
						if (rowFeildsNum == 0) {
							cell_row.setIndex(startCellExcelIdx + 0
									+ colFeildsNum + 1 - i + dataFeildsNum
									- 1);
						} else {
							cell_row.setIndex(startCellExcelIdx - 1
									+ rowFeildsNum + colFeildsNum + 1 - i
									+ dataFeildsNum - 1);
						}

						cell_row.setMergeDown(colFeildsNum - i - 1);

						ReportData data = new ReportData();
						data.setText("合计");

						cell_row.setReportData(data);
					}

					if (cell_row.getReportData() != null) {
						crossModeRow_col.getCellList().add(cell_row);
					}
				}

				report.getRowList().add(crossModeRow_col);
			}

		} else { // 无需聚合值
			// Without column aggregation, each header row has only the corner and field cells, and
			// the field cell spans one column per data field.
			for (int i = 0; i < colFeildsNum; i++) {
				ReportRow crossModeRow_col = new ReportRow(); // 维字段行

				for (int j = 0; j < 2; j++) { // 先写两列
					ReportCell cell_row = new ReportCell();
					cell_row.setTemplateCellE(crossModeCell.getParent());
					if (i == 0 && j == 0) {

						cell_row.setIndex(startCellExcelIdx);
						if (rowFeildsNum == 0) {
							int heire = colFeildsNum == 0 ? 1
									: colFeildsNum - 1;
							if (reportCrossRowAggregation) {
								cell_row.setMergeDown(heire + 2);
							} else {
								cell_row.setMergeDown(heire + 1);
							}
							cell_row.setMergeAcross(0);
						} else {
							cell_row
									.setMergeDown(colFeildsNum == 0 ? 1
											: colFeildsNum - 1);
							cell_row.setMergeAcross(rowFeildsNum - 1);
						}

						ReportData data = new ReportData();
						data.setText("");

						cell_row.setReportData(data);
					} else if (j == 1) {

						ReportFeild feildModel = colFeildList.get(i);
						String aggregationMethod = feildModel.getFunStr();

						if (rowFeildsNum == 0) {
							cell_row.setIndex(startCellExcelIdx + 1);
						} else {
							cell_row.setIndex(startCellExcelIdx
									+ rowFeildsNum);
						}

						if (dataFeildsNum > 1) {
							cell_row.setMergeAcross(dataFeildsNum - 1);
						}

						ReportData data = new ReportData();
						data.setText(aggregationMethod);

						cell_row.setReportData(data);

					}

					if (cell_row.getReportData() != null) {
						crossModeRow_col.getCellList().add(cell_row);
					}
				}

				report.getRowList().add(crossModeRow_col);
			}

		}

	}

	/**
	 * Fills the body. Columns below rowFeildsNum hold row-field labels, the next dataFeildsNum
	 * columns hold data cells, and any further columns up to finalColCount hold SUM formulas. With
	 * row aggregation it writes one row per row field, with "合计" subtotal labels, then a grand
	 * total row; otherwise it writes a single row. Without row fields the loops start at j = 1,
	 * leaving the corner column to the header.
	 */
	private void buildCrossRows(Report report, Element crossModeCell,
			boolean reportCrossRowAggregation,
			boolean reportCrossColAggregation,
			ArrayList<ReportFeild> rowFeildList,
			ArrayList<ReportFeild> aggFeildList, int finalColCount,
			int startCellExcelIdx, int rowFeildsNum, int dataFeildsNum,
			String reportDatasetName) {

		// 列数变化
		int colChangeNum = rowFeildsNum + dataFeildsNum;

		// 聚合维字段
		if (reportCrossRowAggregation) {
			// 行维的行模构建
			if (rowFeildsNum > 0) { // 有行维

				// Shared across all rows of this branch but read only in the first row, so only
				// that row's first sum column gets the multi-term formula.
				boolean isFirstTime = true; // 是否第一次写入求和列

				for (int i = 0; i < rowFeildsNum; i++) {
					ReportRow crossModeRow = new ReportRow(); // 行维行

					boolean noRowFeild = true; // 本行合计单元格是否尚未写入

					for (int j = 0; j < finalColCount; j++) {

						ReportCell cell = new ReportCell();
						cell.setTemplateCellE(crossModeCell.getParent());

						// 第一行
						if (i == 0) {

							if (j < rowFeildsNum) { // 填入行维名
								ReportFeild feildModel = rowFeildList.get(j);
								String aggregationMethod = feildModel.getFunStr();

								cell.setIndex(startCellExcelIdx + j);
								// mergeDown shrinks per column so the label columns form a
								// staircase; with 3 row fields the first label spans 3 rows, the
								// second 2 and the last 1.
								cell.setMergeDown(rowFeildsNum - j - 1);

								ReportData data = new ReportData();
								data.setText(aggregationMethod);

								cell.setReportData(data);

							} else if (j < colChangeNum) { // 根据数值字段,填入聚合名
								// Column j maps to data field j - rowFeildsNum; the function
								// string picks the formula as in buildLeafRows, except that no
								// field gets the select form here.
								ReportFeild feildModel = aggFeildList
										.get(j - rowFeildsNum);

								String feildName = feildModel.getName();
								String aggMethod = feildModel.getFunStr();

								ReportData data = new ReportData();
								if (aggMethod == null || aggMethod.equals("")) {
									data.setText(reportDatasetName + "."
											+ feildName);
									data.setType("String");
								} else {
									if (aggMethod.indexOf("SUM") != -1) {
										cell.setFormula("=SUM("
												+ reportDatasetName + "."
												+ feildName + ")");
									} else if (aggMethod.indexOf("COUNT") != -1) {
										cell.setFormula("=COUNT("
												+ reportDatasetName + "."
												+ feildName + ")");
									} else if (aggMethod.indexOf("MAX") != -1) {
										cell.setFormula("=MAX("
												+ reportDatasetName + "."
												+ feildName + ")");
									} else if (aggMethod.indexOf("MIX") != -1) {
										cell.setFormula("=MIN("
												+ reportDatasetName + "."
												+ feildName + ")");
									} else if (aggMethod.indexOf("AVG") != -1) {
										cell.setFormula("=AVG("
												+ reportDatasetName + "."
												+ feildName + ")");
									}
									data.setText("#NAME?");
									data.setType("Error");
								}

								cell.setReportData(data);
								cell.setIndex(startCellExcelIdx + j);

							} else { // 最后一列作计算
								cell.setIndex(startCellExcelIdx + j);

								// The first sum column adds the data cells to its left in R1C1
								// terms; e.g. 2 data fields build "RC[-1]+RC[-2]+", and after the
								// trailing "+" is cut the formula is "=SUM(RC[-1]+RC[-2])". Later
								// sum columns repeat the cell to their left.
								if (isFirstTime) {
									String formulaContent = "";
									for (int k = 0; k < dataFeildsNum; k++) {
										formulaContent = formulaContent + "RC["
												+ "-" + (k + 1) + "]";
										formulaContent = formulaContent + "+";
									}

									if (!formulaContent.equals("")) {
										formulaContent = formulaContent
												.substring(0, formulaContent
														.length() - 1);
									}

									cell.setFormula("=SUM(" + formulaContent
											+ ")");

									isFirstTime = false;
								} else {
									cell.setFormula("=SUM(RC[-1])");
								}

								ReportData data = new ReportData();
								data.setType("Number");
								data.setText("0");

								cell.setReportData(data);
							}

						} else { // 非第一行
							if (j < rowFeildsNum) { // 填入合计
								// Only the first label column of a subtotal row gets a cell,
								// placed right of the labels still merged from above; with 3 row
								// fields, i = 1 puts "合计" at startCellExcelIdx + 2 with no merge,
								// and i = 2 puts it at + 1 merged across 2 columns. The other
								// label cells get no data and are dropped.
								if (noRowFeild) {
									cell.setIndex(startCellExcelIdx
											+ rowFeildsNum - i);

									ReportData data = new ReportData();
									data.setText("合计");

									cell.setReportData(data);

									cell.setMergeAcross(i - 1);

									noRowFeild = false;
								}
							} else {
								cell.setIndex(startCellExcelIdx + j);

								// Data and sum columns sum the cell above; under column
								// aggregation the last column instead repeats the cell to its
								// left.
								if (reportCrossColAggregation
										&& j == finalColCount - 1) { // 是聚合值时、最后一列时
									cell.setFormula("=SUM(RC[-1])");
								} else {
									cell.setFormula("=SUM(R[-1]C)");
								}

								ReportData data = new ReportData();
								data.setType("Number");
								data.setText("0");

								cell.setReportData(data);
							}
						}

						if (cell.getReportData() != null) {
							crossModeRow.getCellList().add(cell);
						}
					}

					report.getRowList().add(crossModeRow);

				}

				// The grand total row labels all the row-field columns with one merged cell; cells
				// between it and the data columns get no data and are dropped.
				ReportRow totalRow2 = new ReportRow();
				for (int j = 0; j < finalColCount; j++) {
					ReportCell cell_row = new ReportCell();
					cell_row.setTemplateCellE(crossModeCell.getParent());

					if (j == 0) {
						cell_row.setIndex(startCellExcelIdx);
						cell_row.setMergeAcross(rowFeildsNum - 1);

						ReportData data = new ReportData();
						data.setText("合计");
						cell_row.setReportData(data);
					} else if (j >= rowFeildsNum) {
						cell_row.setIndex(startCellExcelIdx + j);

						if (reportCrossColAggregation
								&& j == finalColCount - 1) { // 是聚合值时、最后一列时
							cell_row.setFormula("=SUM(RC[-1])");
						} else {
							cell_row.setFormula("=SUM(R[-1]C)");
						}

						// Formula cells in this row carry the "#NAME?" Error text instead of a
						// numeric 0.
						ReportData data = new ReportData();
						data.setText("#NAME?");
						data.setType("Error");
						cell_row.setReportData(data);
					}

					if (cell_row.getReportData() != null) {
						totalRow2.getCellList().add(cell_row);
					}
				}

				report.getRowList().add(totalRow2);

			} else { // 无行维

				// Without row fields a single data row is written, starting one column right of
				// startCellExcelIdx so the header corner keeps the first column.
				ReportRow crossModeRow = new ReportRow(); // 行维行

				boolean isFirstTime = true; // 是否第一次写入求和列

				for (int j = 1; j < finalColCount; j++) {

					ReportCell cell = new ReportCell();
					cell.setTemplateCellE(crossModeCell.getParent());

					if (j <= dataFeildsNum) { // 根据数值字段,填入聚合名
						// Because j starts at 1, data field j - 1 lands at startCellExcelIdx + j.
						ReportFeild feildModel = aggFeildList.get(j - 1);

						String feildName = feildModel.getName();
						String aggMethod = feildModel.getFunStr();

						ReportData data = new ReportData();
						if (aggMethod == null || aggMethod.equals("")) {
							data.setText(reportDatasetName + "." + feildName);
							data.setType("String");
						} else {
							if (aggMethod.indexOf("SUM") != -1) {
								cell.setFormula("=SUM(" + reportDatasetName
										+ "." + feildName + ")");
							} else if (aggMethod.indexOf("COUNT") != -1) {
								cell.setFormula("=COUNT(" + reportDatasetName
										+ "." + feildName + ")");
							} else if (aggMethod.indexOf("MAX") != -1) {
								cell.setFormula("=MAX(" + reportDatasetName
										+ "." + feildName + ")");
							} else if (aggMethod.indexOf("MIX") != -1) {
								cell.setFormula("=MIN(" + reportDatasetName
										+ "." + feildName + ")");
							} else if (aggMethod.indexOf("AVG") != -1) {
								cell.setFormula("=AVG(" + reportDatasetName
										+ "." + feildName + ")");
							}
							data.setText("#NAME?");
							data.setType("Error");
						}

						cell.setReportData(data);
						cell.setIndex(startCellExcelIdx + j);

					} else { // 最后一列作计算
						cell.setIndex(startCellExcelIdx + j);

						if (isFirstTime) {
							String formulaContent = "";
							for (int k = 0; k < dataFeildsNum; k++) {
								formulaContent = formulaContent + "RC" + "["
										+ "-" + (k + 1) + "]";
								formulaContent = formulaContent + "+";
							}

							if (!formulaContent.equals("")) {
								formulaContent = formulaContent.substring(0,
										formulaContent.length() - 1);
							}

							cell.setFormula("=SUM(" + formulaContent + ")");

							isFirstTime = false;
						} else {
							cell.setFormula("=SUM(RC[-1])");
						}

						ReportData data = new ReportData();
						data.setType("Number");
						data.setText("0");

						cell.setReportData(data);
					}

					if (cell.getReportData() != null) {
						crossModeRow.getCellList().add(cell);
					}

				}

				report.getRowList().add(crossModeRow);

				ReportRow totalRow2 = new ReportRow();
				// Every total cell is kept, since each one is given data.
				for (int j = 1; j < finalColCount; j++) {
					ReportCell cell_row = new ReportCell();
					cell_row.setTemplateCellE(crossModeCell.getParent());

					cell_row.setIndex(startCellExcelIdx + j);

					if (reportCrossColAggregation
							&& j == finalColCount - 1) { // 是聚合值时、最后一列时
						cell_row.setFormula("=SUM(RC[-1])");
					} else {
						cell_row.setFormula("=SUM(R[-1]C)");
					}

					ReportData data = new ReportData();
					data.setText("#NAME?");
					data.setType("Error");
					cell_row.setReportData(data);

					totalRow2.getCellList().add(cell_row);
				}

				report.getRowList().add(totalRow2);

			}

		} else { // 无聚合维字段
			if (rowFeildsNum > 0) { // 有行维

				boolean isFirstTime = true; // 是否第一次写入求和列
				// Without row aggregation a single row carries the labels, data cells and sum
				// columns; the labels need no mergeDown because there is only one body row.
				ReportRow aggMethordRow = new ReportRow(); // 聚合公式行

				for (int j = 0; j < finalColCount; j++) {
					ReportCell cell_row = new ReportCell();
					cell_row.setTemplateCellE(crossModeCell.getParent());

					if (j < rowFeildsNum) { // 填入行维名
						ReportFeild feildModel = rowFeildList.get(j);
						String aggregationMethod = feildModel.getFunStr();

						cell_row.setIndex(startCellExcelIdx + j);

						ReportData data = new ReportData();
						data.setText(aggregationMethod);

						cell_row.setReportData(data);

					} else if (j < colChangeNum) { // 根据数值字段,填入聚合名
						ReportFeild feildModel = aggFeildList.get(j - rowFeildsNum);
						String feildName = feildModel.getName();
						String aggMethod = feildModel.getFunStr();

						ReportData data = new ReportData();

						if (aggMethod == null || aggMethod.equals("")) {
							data.setText(reportDatasetName + "." + feildName);
							data.setType("String");
						} else {
							if (aggMethod.indexOf("SUM") != -1) {
								cell_row.setFormula("=SUM("
										+ reportDatasetName + "." + feildName
										+ ")");
							} else if (aggMethod.indexOf("COUNT") != -1) {
								cell_row.setFormula("=COUNT("
										+ reportDatasetName + "." + feildName
										+ ")");
							} else if (aggMethod.indexOf("MAX") != -1) {
								cell_row.setFormula("=MAX(" + reportDatasetName
										+ "." + feildName + ")");
							} else if (aggMethod.indexOf("MIX") != -1) {
								cell_row.setFormula("=MIN(" + reportDatasetName
										+ "." + feildName + ")");
							} else if (aggMethod.indexOf("AVG") != -1) {
								cell_row.setFormula("=AVG(" + reportDatasetName
										+ "." + feildName + ")");
							}

							data.setText("#NAME?");
							data.setType("Error");
						}

						cell_row.setReportData(data);
						cell_row.setIndex(startCellExcelIdx + j);
						cell_row.setReportData(data);

					} else { // 最后一列作计算
						cell_row.setIndex(startCellExcelIdx + j);

						ReportData data = new ReportData();

						if (isFirstTime) {
							String formulaContent = "";
							for (int k = 0; k < dataFeildsNum; k++) {
								formulaContent = formulaContent + "RC" + "["
										+ "-" + (k + 1) + "]";
								formulaContent = formulaContent + "+";
							}

							if (!formulaContent.equals("")) {
								formulaContent = formulaContent.substring(0,
										formulaContent.length() - 1);
							}
							cell_row.setFormula("=SUM(" + formulaContent + ")");

							isFirstTime = false;
						} else {
							cell_row.setFormula("=SUM(RC[-1])");
						}

						data.setType("Number");
						data.setText("0");

						cell_row.setReportData(data);
					}

					if (cell_row.getReportData() != null) {
						aggMethordRow.getCellList().add(cell_row);
					}
				}

				report.getRowList().add(aggMethordRow);

			} else { // 无行维

				boolean isFirstTime = true; // 是否第一次写入求和列
				ReportRow aggMethordRow = new ReportRow(); // 聚合公式行

				// Same layout as the aggregated branch without row fields, but with no total row.
				for (int j = 1; j < finalColCount; j++) {
					ReportCell cell_row = new ReportCell();
					cell_row.setTemplateCellE(crossModeCell.getParent());

					if (j <= dataFeildsNum) { // 根据数值字段,填入聚合名
						ReportFeild feildModel = aggFeildList.get(j - 1);

						String feildName = feildModel.getName();
						String aggMethod = feildModel.getFunStr();

						ReportData data = new ReportData();
						if (aggMethod == null || aggMethod.equals("")) {
							data.setText(reportDatasetName + "." + feildName);
							data.setType("String");
						} else {
							if (aggMethod.indexOf("SUM") != -1) {
								cell_row.setFormula("=SUM("
										+ reportDatasetName + "." + feildName
										+ ")");
							} else if (aggMethod.indexOf("COUNT") != -1) {
								cell_row.setFormula("=COUNT("
										+ reportDatasetName + "." + feildName
										+ ")");
							} else if (aggMethod.indexOf("MAX") != -1) {
								cell_row.setFormula("=MAX(" + reportDatasetName
										+ "." + feildName + ")");
							} else if (aggMethod.indexOf("MIX") != -1) {
								cell_row.setFormula("=MIN(" + reportDatasetName
										+ "." + feildName + ")");
							} else if (aggMethod.indexOf("AVG") != -1) {
								cell_row.setFormula("=AVG(" + reportDatasetName
										+ "." + feildName + ")");
							}
							data.setText("#NAME?");
							data.setType("Error");
						}

						cell_row.setReportData(data);
						cell_row.setIndex(startCellExcelIdx + j);

						cell_row.setReportData(data);

					} else { // 最后一列作计算
						cell_row.setIndex(startCellExcelIdx + j);
						ReportData data = new ReportData();
						if (isFirstTime) {
							String formulaContent = "";
							for (int k = 0; k < dataFeildsNum; k++) {
								formulaContent = formulaContent + "RC" + "["
										+ "-" + (k + 1) + "]";
								formulaContent = formulaContent + "+";
							}

							if (!formulaContent.equals("")) {
								formulaContent = formulaContent.substring(0,
										formulaContent.length() - 1);
							}
							cell_row.setFormula("=SUM(" + formulaContent + ")");

							isFirstTime = false;
						} else {
							cell_row.setFormula("=SUM(RC[-1])");
						}

						data.setType("Number");
						data.setText("0");

						cell_row.setReportData(data);
					}

					if (cell_row.getReportData() != null) {
						aggMethordRow.getCellList().add(cell_row);
					}

				}

				report.getRowList().add(aggMethordRow);

			}

		}

	}

	/**
	 * 将交叉报表模型转换到Excel\报表模型构建injava里
	 * 
	 * @param crossModeElem
	 * @param crossReportModel
	 */
	public void procReport(Element crossModeElem, Report crossReportModel) {
		// 清除第2行数据
		List<Element> rowList = crossModeElem.elements("Row");
		// The element must have at least two Row children, or get(1) throws; the second one is
		// removed before the model's rows are written.
		crossModeElem.remove(rowList.get(1));
		// Report.convertor overwrites the ss expanded row and column counts with the model's
		// values before writing the rows.
		crossReportModel.convertor(crossModeElem);
	}
}
