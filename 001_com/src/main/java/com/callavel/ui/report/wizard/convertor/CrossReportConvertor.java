/*
 * Rewrites the first worksheet's Table in a spreadsheet XML template (Worksheet, Table, Row, Cell
 * and Data elements) so that it lays out a cross report. The overridden reportConvertor passes
 * that Table to a CrossReportModel, which first builds a model from the Table and the
 * CrossReportContext and then applies that model back to the same Table. reportConvertor2 works
 * differently: it finds the Data element whose text is the $cross placeholder and uses the
 * context's aggregation flags and the emptiness of the row and column field lists to choose an
 * expand method. Each expand method raises the Table's expanded counts to fit what it adds and
 * then clears or fills the placeholder. It builds new cells with createCell from a copy of the
 * placeholder cell and places them in the placeholder's row or in new Row elements appended at the
 * end of the Table.
 */
package com.callavel.ui.report.wizard.convertor;

import com.callavel.ui.report.wizard.context.Context;
import com.callavel.ui.report.wizard.context.CrossReportContext;
import com.callavel.ui.report.wizard.model.CrossReportModel;

import java.util.ArrayList;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.QName;

public class CrossReportConvertor extends AbsReportConvertor {
	
	@Override
	public void reportConvertor(Document document, Context context) throws Exception {
		// Any other context type leaves the document untouched.
		if(!(context instanceof CrossReportContext)) return;
		
		CrossReportContext crossReportContext = (CrossReportContext) context;
		// Only the first Worksheet is used, so a document with no Worksheet fails on get(0); the
		// Table found there is what the model reads and also rewrites.
		Element element_xls = ((Element)document.getRootElement().elements("Worksheet").get(0)).element("Table");
		CrossReportModel crossReportModel = new CrossReportModel();
		// procReportModel runs first and its result goes straight into procReport on the same
		// Table, so the model is built before any change is applied.
		crossReportModel.procReport(element_xls, crossReportModel.procReportModel(element_xls, crossReportContext));
	}
	
	/**
	 * Expands the $cross placeholder directly in this class instead of going through
	 * CrossReportModel; does nothing for a context that is not a CrossReportContext.
	 */
	public void reportConvertor2(Document document,Context context) throws Exception {
		if(!(context instanceof CrossReportContext)) return;
		
		CrossReportContext crossReportContext = (CrossReportContext) context;
		// The branches below only compare these list sizes with zero, so which method runs depends
		// on which lists are empty, not on how many fields they hold.
		ArrayList rowFeildList = crossReportContext.getRowFeildList();
		ArrayList colFeildList = crossReportContext.getColFeildList();
		
		Element table = ((Element)document.getRootElement().elements("Worksheet").get(0)).element("Table");
		
		// XPath relative to the Table that matches a Data element under a Cell under a Row whose
		// whole text equals $cross; selectSingleNode returns the first such element in document
		// order.
		StringBuffer xpath = new StringBuffer();
		xpath.append("child::node()[name()='Row']");
		xpath.append("/child::node()[name()='Cell']");
		xpath.append("/child::node()[name()='Data' and text()='");
		xpath.append("$cross");
		xpath.append("']");
		
	
		Element dataElement = (Element)table.selectSingleNode(xpath.toString());
		// Without the placeholder the document is left unchanged.
		if(dataElement==null) return;
		//存在行列聚合
		if(crossReportContext.isReportCrossColAggregation() && crossReportContext.isReportCrossRowAggregation()){
			if(rowFeildList.size() > 0 && colFeildList.size() > 0){
			}else if(rowFeildList.size() > 0 && colFeildList.size() == 0){
			}else if(colFeildList.size() > 0 && rowFeildList.size() == 0){
			}
		}else if(crossReportContext.isReportCrossColAggregation()){
			//存在列聚合
			if(rowFeildList.size() > 0 && colFeildList.size() > 0){
			}else if(rowFeildList.size() > 0 && colFeildList.size() == 0){
			}else if(colFeildList.size() > 0 && rowFeildList.size() == 0){
			}
		}else if(crossReportContext.isReportCrossRowAggregation()){
			// With only row aggregation, the header-plus-subtotal layout is built when both row
			// and column fields are present.
			if(rowFeildList.size() > 0 && colFeildList.size() > 0){
				this.expandRowAggregation(crossReportContext, table, dataElement);
			}else if(rowFeildList.size() > 0 && colFeildList.size() == 0){
			}else if(colFeildList.size() > 0 && rowFeildList.size() == 0){
			}
		}else{
			// With neither aggregation flag set, the layout depends on which field lists are
			// non-empty; if both lists are empty, nothing is done.
			if(rowFeildList.size() > 0 && colFeildList.size() > 0){
				this.expandRowsAndColumns(crossReportContext, table, dataElement);
			}else if(rowFeildList.size() > 0 && colFeildList.size() == 0){
				this.expandRowsOnly(crossReportContext, table, dataElement);
			}else if(colFeildList.size() > 0 && rowFeildList.size() == 0){
				this.expandColumnsOnly(crossReportContext, table, dataElement);
			}
		}
	}
	
	/**
	 * 展开行聚合
	 */
	private void expandRowAggregation(CrossReportContext crossReportContext, Element table, Element dataElement){
		// Both counts must already be on the Table as numbers, because Integer.valueOf throws
		// otherwise. The comments below use an example with two row fields, two column fields, two
		// aggregate fields and a placeholder cell that has no Index.
		int expandedRowCount = Integer.valueOf(table.attributeValue(new QName("ExpandedRowCount",NS_SS)));
		int expandedColumnCount = Integer.valueOf(table.attributeValue(new QName("ExpandedColumnCount",NS_SS)));
		String reportDatasetName = crossReportContext.getReportDatasetName();
		ArrayList rowFeildList = crossReportContext.getRowFeildList();
		ArrayList colFeildList = crossReportContext.getColFeildList();
		ArrayList aggFeildList = crossReportContext.getAggFeildList();
		
		Element cellElement = dataElement.getParent();
		// Data sits inside a Cell inside a Row, so the grandparent is the row that receives the
		// first column-field cell.
		Element rowElement = dataElement.getParent().getParent();

		// The copy is taken before the placeholder gets MergeAcross, MergeDown and empty text, so
		// new cells inherit only the placeholder's original attributes and style.
		Element cellTemplate = (Element) cellElement.clone();
		
		//文本扩展
		if(rowFeildList.size() > 0){
			// Row fields spread across columns and the placeholder already holds one of them; in
			// the example, two row fields and two aggregate fields add 1 + 2 = 3 columns.
			expandedColumnCount += rowFeildList.size() -1;
		}
		if(aggFeildList.size() > 0){
			expandedColumnCount += aggFeildList.size();
		}else {
			// Without aggregate fields, one column is still reserved beside the header for the
			// column-field cells.
			if(colFeildList.size() > 0 ){
				expandedColumnCount += 1;
			}
		}
		table.addAttribute(new QName("ExpandedColumnCount",NS_SS), ""+expandedColumnCount);
		
		if(colFeildList.size() > 0){
			// Adds one row per column field; with no column fields, one header row is added if
			// there is anything to put in it.
			expandedRowCount += colFeildList.size();
		}else{
			if(rowFeildList.size() > 0 || aggFeildList.size() > 0){
				expandedRowCount += 1;
			}
		}
		// Adds one subtotal row per row field plus one grand-total row; in the example the total
		// increase is 2 + (2 + 1) = 5 rows.
		if(rowFeildList.size() > 0){
			expandedRowCount += rowFeildList.size() + 1;
		}
		table.addAttribute(new QName("ExpandedRowCount",NS_SS), ""+expandedRowCount);
		
		int startRow = 1;
		// The template's Index attribute sets where later cells are placed; if it is missing, the
		// start stays at 1.
		String startRowStr = cellTemplate.attributeValue(new QName("Index",NS_SS));
		if(startRowStr != null){
			startRow = Integer.parseInt(startRowStr);
		}
		// The placeholder becomes an empty header cell that spans the row-field columns and the
		// column-field rows, e.g. MergeAcross 1 and MergeDown 1 for two of each.
		dataElement.setText("");
		
		if(rowFeildList.size() > 1){
			cellElement.addAttribute(new QName("MergeAcross",NS_SS), "" + (rowFeildList.size() - 1));
		}
		if(colFeildList.size() > 1){
			cellElement.addAttribute(new QName("MergeDown",NS_SS), "" + (colFeildList.size() - 1));
		}
		// Each column-field cell spans one column per aggregate field, so two aggregate fields
		// give MergeAcross 1.
		int acrwssI = 0;
		if(aggFeildList.size() > 1){
			acrwssI = aggFeildList.size() - 1;
		}
		
		
		// The first column field shares the placeholder's row, and each later one goes into a new
		// Row appended at the end of the Table. Its Index is the row-field count (at least 1) plus
		// the start, which is 3 in the example.
		boolean fristFlag = true;
		for(int i = 0; i < colFeildList.size(); i++){			
			ReportFeild reportFeild = (ReportFeild)colFeildList.get(i);			
			String funStr = reportFeild.getFunStr();
			
			
			if(fristFlag){
				rowElement.add(
						this.createCell(cellTemplate, funStr, (rowFeildList.size()==0 ? 1 : rowFeildList.size()) + startRow, 0, acrwssI, ""));	
				fristFlag =false;
			}else{
				Element row = table.addElement("Row");
				
				row.addAttribute(new QName("AutoFitHeight",NS_SS), "0");

				row.add(
						this.createCell(cellTemplate, funStr, (rowFeildList.size()==0 ? 1 : rowFeildList.size()) + startRow, 0, acrwssI, ""));	
			}
			
		}
		
		// The header row for row fields and aggregate values is built only if at least one of
		// those lists is non-empty.
		if(rowFeildList.size() > 0 || aggFeildList.size() > 0){
			
			Element row2 = table.addElement("Row");
			
			row2.addAttribute(new QName("AutoFitHeight",NS_SS), "0");
			
			// Row-field cells begin at the placeholder's own Index.
			int startCol  = startRow;
			// Each row-field cell merges down by the number of row fields from it to the last one,
			// 2 and then 1 in the example, so it covers the subtotal rows below it.
			for(int j = 0; j < rowFeildList.size(); j++){
				ReportFeild reportFeild = (ReportFeild)rowFeildList.get(j);
				row2.add(
						this.createCell(cellTemplate, reportFeild.getFunStr(), startCol, rowFeildList.size() - j, 0, ""));
				startCol++;
			}
			// With no row fields, one column is skipped so that aggregate cells do not land on the
			// placeholder's column.
			if(startCol  == startRow){
				startCol++;
			}
			// Saved so the subtotal rows can place their cells under the aggregate columns,
			// starting at column 3 in the example.
			int afterRowRsumStartCol = startCol;
			
			for(int j = 0; j < aggFeildList.size(); j++){
				ReportFeild reportFeild = (ReportFeild)aggFeildList.get(j);
				String name = reportFeild.getName();
				String funStr = reportFeild.getFunStr();
				// Each aggregate cell shows dataset.name, e.g. ds1.xx.
				Element sumCell = this.createCell(cellTemplate, reportDatasetName + "." + name, startCol++, 0, 0, "");
				if(funStr == null || funStr.equals("")){
					
				}else{
					// The first keyword found in funStr by substring search picks the Formula.
					// Whenever funStr is non-empty, the Data is set to an Error-typed value, even
					// if no keyword matched and no Formula was added.
					if(funStr.indexOf("SUM") != -1){
						sumCell.addAttribute(new QName("Formula",NS_SS), "=SUM(" +reportDatasetName + "." + name + ")");
					}else if(funStr.indexOf("COUNT") != -1){
						sumCell.addAttribute(new QName("Formula",NS_SS), "=COUNT(" +reportDatasetName + "." + name + ")");
					}else if(funStr.indexOf("MAX") != -1){
						sumCell.addAttribute(new QName("Formula",NS_SS), "=MAX(" +reportDatasetName + "." + name + ")");
					}else if(funStr.indexOf("MIX") != -1){
						sumCell.addAttribute(new QName("Formula",NS_SS), "=MIN(" +reportDatasetName + "." + name + ")");
					}else if(funStr.indexOf("AVG") != -1){
						sumCell.addAttribute(new QName("Formula",NS_SS), "=AVG(" +reportDatasetName + "." + name + ")");
					}
					sumCell.element("Data").setText("#NAME?");
					sumCell.element("Data").addAttribute(new QName("Type",NS_SS), "Error");
					
				}
				
				row2.add(sumCell);	
			}
			
			// Counts the appended rows so the grand-total formula can reach back over all of them.
			int rowCount = 0; //追加行数
			startCol  = afterRowRsumStartCol;
			
			for(int j = 0; j < rowFeildList.size(); j++){
				// One subtotal row per row field. Row j sums the cell j+1 rows above in the same
				// column, using an R1C1 relative reference such as R[-1]C and then R[-2]C.
				row2 = table.addElement("Row");
				
				row2.addAttribute(new QName("AutoFitHeight",NS_SS), "0");
				
				int tempCol = startCol;
				
				for(int z = 0; z < aggFeildList.size(); z++){
					Element sumCell = this.createCell(cellTemplate, "", tempCol++, 0, 0, "");
					sumCell.addAttribute(new QName("Formula",NS_SS), "=SUM(R[-" + (j + 1) + "]C)");
					sumCell.element("Data").setText("0");
					sumCell.element("Data").addAttribute(new QName("Type",NS_SS), "Number");
					row2.add(sumCell);	
				}
				rowCount++;
			}
			// Also counts the header row, so with two row fields the grand total refers to R[-3]C.
			rowCount++;
			Element lastRow = table.addElement("Row");
			lastRow.addAttribute(new QName("AutoFitHeight",NS_SS), "0");
			// Passing Index 0 keeps the template's Index; the label cell spans the row-field
			// columns, one merge for two fields.
			lastRow.add(this.createCell(cellTemplate, "", 0, 0, rowFeildList.size() - 1, ""));
			// Grand totals start just after the row-field columns, at column 3 in the example.
			startCol = startRow + rowFeildList.size();
			for(int z = 0; z < aggFeildList.size(); z++){
				Element sumCell = this.createCell(cellTemplate, "", startCol++, 0, 0, "");
				sumCell.addAttribute(new QName("Formula",NS_SS), "=SUM(R[-" + rowCount + "]C)");
				sumCell.element("Data").setText("0");
				sumCell.element("Data").addAttribute(new QName("Type",NS_SS), "Number");
				lastRow.add(sumCell);	
			}
		}
	}
	
	
	/**
	 * 行与列展开
	 */
	private void expandRowsAndColumns(CrossReportContext crossReportContext, Element table, Element dataElement){
		// Uses the same header layout as expandRowAggregation but adds no subtotal or total rows,
		// so the row count grows only by the column-field count, or by one when there are no
		// column fields.
		int expandedRowCount = Integer.valueOf(table.attributeValue(new QName("ExpandedRowCount",NS_SS)));
		int expandedColumnCount = Integer.valueOf(table.attributeValue(new QName("ExpandedColumnCount",NS_SS)));
		
		String reportDatasetName = crossReportContext.getReportDatasetName();
		ArrayList rowFeildList = crossReportContext.getRowFeildList();
		ArrayList colFeildList = crossReportContext.getColFeildList();
		ArrayList aggFeildList = crossReportContext.getAggFeildList();
		
		Element cellElement = dataElement.getParent();
		Element rowElement = dataElement.getParent().getParent();

		// The copy is taken before the placeholder is cleared and merged, so cloned cells keep the
		// placeholder's original attributes.
		Element cellTemplate = (Element) cellElement.clone();
		//文本扩展
		if(rowFeildList.size() > 0){
			expandedColumnCount += rowFeildList.size() -1;
		}
		if(aggFeildList.size() > 0){
			expandedColumnCount += aggFeildList.size();
		}else {
			if(colFeildList.size() > 0 ){
				expandedColumnCount += 1;
			}
		}
		table.addAttribute(new QName("ExpandedColumnCount",NS_SS), ""+expandedColumnCount);
		
		if(colFeildList.size() > 0){
			expandedRowCount += colFeildList.size();
		}else{
			if(rowFeildList.size() > 0 || aggFeildList.size() > 0){
				expandedRowCount += 1;
			}
		}
		table.addAttribute(new QName("ExpandedRowCount",NS_SS), ""+expandedRowCount);
		
		int startRow = 1;
		String startRowStr = cellTemplate.attributeValue(new QName("Index",NS_SS));
		if(startRowStr != null){
			startRow = Integer.parseInt(startRowStr);
		}
		dataElement.setText("");
		
		if(rowFeildList.size() > 1){
			cellElement.addAttribute(new QName("MergeAcross",NS_SS), "" + (rowFeildList.size() - 1));
		}
		if(colFeildList.size() > 1){
			cellElement.addAttribute(new QName("MergeDown",NS_SS), "" + (colFeildList.size() - 1));
		}
		int acrwssI = 0;
		if(aggFeildList.size() > 1){
			acrwssI = aggFeildList.size() - 1;
		}
		
		
		boolean fristFlag = true;
		for(int i = 0; i < colFeildList.size(); i++){			
			ReportFeild reportFeild = (ReportFeild)colFeildList.get(i);			
			String funStr = reportFeild.getFunStr();
			
			
			if(fristFlag){
				// The first column field goes into the placeholder's row and later ones go into
				// appended rows, each at the row-field count plus the start.
				rowElement.add(
						this.createCell(cellTemplate, funStr, (rowFeildList.size()==0 ? 1 : rowFeildList.size()) + startRow, 0, acrwssI, ""));	
				fristFlag =false;
			}else{
				Element row = table.addElement("Row");
				
				row.addAttribute(new QName("AutoFitHeight",NS_SS), "0");

				row.add(
						this.createCell(cellTemplate, funStr, (rowFeildList.size()==0 ? 1 : rowFeildList.size()) + startRow, 0, acrwssI, ""));	
			}
			
		}
		
		if(rowFeildList.size() > 0 || aggFeildList.size() > 0){
			
			Element row2 = table.addElement("Row");
			
			row2.addAttribute(new QName("AutoFitHeight",NS_SS), "0");
			
			int startCol  = startRow;
			// These row-field cells carry no MergeDown because no subtotal rows follow them.
			for(int j = 0; j < rowFeildList.size(); j++){
				ReportFeild reportFeild = (ReportFeild)rowFeildList.get(j);
				row2.add(
						this.createCell(cellTemplate, reportFeild.getFunStr(), startCol, 0, 0, ""));
				startCol++;
			}
			// With no row fields, aggregate cells start one column past the placeholder.
			if(startCol  == startRow){
				startCol++;
			}
			
			for(int j = 0; j < aggFeildList.size(); j++){
				ReportFeild reportFeild = (ReportFeild)aggFeildList.get(j);
				String name = reportFeild.getName();
				String funStr = reportFeild.getFunStr();
				Element sumCell = this.createCell(cellTemplate, reportDatasetName + "." + name, startCol++, 0, 0, "");
				if(funStr == null || funStr.equals("")){
					
				}else{
					// The formula is chosen by the same keyword order as in expandRowAggregation,
					// and the Data gets the same Error-typed value.
					if(funStr.indexOf("SUM") != -1){
						sumCell.addAttribute(new QName("Formula",NS_SS), "=SUM(" +reportDatasetName + "." + name + ")");
					}else if(funStr.indexOf("COUNT") != -1){
						sumCell.addAttribute(new QName("Formula",NS_SS), "=COUNT(" +reportDatasetName + "." + name + ")");
					}else if(funStr.indexOf("MAX") != -1){
						sumCell.addAttribute(new QName("Formula",NS_SS), "=MAX(" +reportDatasetName + "." + name + ")");
					}else if(funStr.indexOf("MIX") != -1){
						sumCell.addAttribute(new QName("Formula",NS_SS), "=MIN(" +reportDatasetName + "." + name + ")");
					}else if(funStr.indexOf("AVG") != -1){
						sumCell.addAttribute(new QName("Formula",NS_SS), "=AVG(" +reportDatasetName + "." + name + ")");
					}
					sumCell.element("Data").setText("#NAME?");
					sumCell.element("Data").addAttribute(new QName("Type",NS_SS), "Error");
					
				}
				
				row2.add(sumCell);	
			}
				
		}
		
	}
	
	/**
	 * 行展开
	 */
	private void expandRowsOnly(CrossReportContext crossReportContext, Element table, Element dataElement){
		// Only the column count grows because every cell goes into the placeholder's row.
		// reportConvertor2 calls this method only with a non-empty row list, so rows minus one is
		// at least zero.
		int expandedColumnCount = Integer.valueOf(table.attributeValue(new QName("ExpandedColumnCount",NS_SS)));
		
		String reportDatasetName = crossReportContext.getReportDatasetName();
		ArrayList rowFeildList = crossReportContext.getRowFeildList();
		ArrayList aggFeildList = crossReportContext.getAggFeildList();
		
		Element cellElement = dataElement.getParent();
		Element rowElement = dataElement.getParent().getParent();

		Element cellTemplate = (Element) cellElement.clone();
		
		//文本扩展
		expandedColumnCount += rowFeildList.size() -1;
		if(aggFeildList.size() > 0){
			expandedColumnCount += aggFeildList.size();
		}
		table.addAttribute(new QName("ExpandedColumnCount",NS_SS), ""+expandedColumnCount);
		
		int startRow = 1;
		String startRowStr = cellTemplate.attributeValue(new QName("Index",NS_SS));
		if(startRowStr != null){
			startRow = Integer.parseInt(startRowStr);
		}
		
	
		// Example: with start 1, row fields a and b, and aggregates x and y, the cells land at a
		// 1, b 2, x 3, y 4.
		int currentRow = startRow;	
		
		boolean fristFlag = true;
		
		for(int i = 0; i < rowFeildList.size(); i++){			
			ReportFeild reportFeild = (ReportFeild)rowFeildList.get(i);			
			String funStr = reportFeild.getFunStr();
			
			if(fristFlag){
				// The first row field reuses the placeholder's Data; each later one is a clone at
				// the next Index.
				dataElement.setText(funStr);
				fristFlag = false;
			}else{
				rowElement.add(
							this.createCell(cellTemplate, funStr, currentRow, 0, 0, ""));				
			}	
			currentRow++;
		}	
		// If no row field advanced the position, aggregate cells start one column past the
		// placeholder.
		if(currentRow == startRow){
			currentRow++;
		}
		
		boolean fristAggFlag = true;
		for(int i = 0; i < aggFeildList.size(); i++){
			ReportFeild reportFeild = (ReportFeild)aggFeildList.get(i);
			String name = reportFeild.getName();
			String expression = reportDatasetName + "." + name;
			// Only the first aggregate is written as dataset.select(dataset.name), e.g.
			// ds1.select(ds1.xx); the rest are plain, like ds1.yy.
			if(fristAggFlag){
				expression = reportDatasetName + ".select(" +reportDatasetName + "." + name + ")";
				fristAggFlag = false;
			}	
			rowElement.add(
					this.createCell(cellTemplate, expression, currentRow, 0, 0, ""));	
			currentRow++;
		}
		
		
		
		
	}
	
	/**
	 * 列展开
	 */
	private void expandColumnsOnly(CrossReportContext crossReportContext, Element table, Element dataElement){
		// Both counts must already be on the Table as numbers, because Integer.valueOf throws
		// otherwise.
		int expandedRowCount = Integer.valueOf(table.attributeValue(new QName("ExpandedRowCount",NS_SS)));
		int expandedColumnCount = Integer.valueOf(table.attributeValue(new QName("ExpandedColumnCount",NS_SS)));
		
		String reportDatasetName = crossReportContext.getReportDatasetName();
		ArrayList rowFeildList = crossReportContext.getRowFeildList();
		ArrayList colFeildList = crossReportContext.getColFeildList();
		ArrayList aggFeildList = crossReportContext.getAggFeildList();
		
		Element cellElement = dataElement.getParent();
		Element rowElement = dataElement.getParent().getParent();

		Element cellTemplate = (Element) cellElement.clone();
		
		//文本扩展
		if(aggFeildList.size() > 0){
			expandedColumnCount += aggFeildList.size();
		}else {
			if(colFeildList.size() > 0 ){
				expandedColumnCount += 1;
			}
		}
		table.addAttribute(new QName("ExpandedColumnCount",NS_SS), ""+expandedColumnCount);
		
		
		// Adds one row per column field; the aggregate row below them fits within the
		// placeholder's merged span.
		expandedRowCount +=colFeildList.size();
		table.addAttribute(new QName("ExpandedRowCount",NS_SS), ""+expandedRowCount);
		 
		
		dataElement.setText("");
		
		// The placeholder spans the column-field rows plus one more row when aggregates exist, so
		// two column fields and two aggregate fields give MergeDown 2.
		int mergeDown = 0;
		if(colFeildList.size() > 1){
			mergeDown = colFeildList.size() -1;
		}
		if(aggFeildList.size() > 0){
			mergeDown++;
		}
		cellElement.addAttribute(new QName("MergeDown",NS_SS), "" + mergeDown);
		// Passing a null value makes dom4j remove StyleID from the placeholder only; the earlier
		// copy still has it.
		cellElement.addAttribute(new QName("StyleID",NS_SS), null);
		
		
		int startRow = 1;
		String startRowStr = cellTemplate.attributeValue(new QName("Index",NS_SS));
		if(startRowStr != null){
			startRow = Integer.parseInt(startRowStr);
		}
		
		int acrwssI = 0;
		if(aggFeildList.size() > 1){
			acrwssI = aggFeildList.size() - 1;
		}
		
		boolean fristFlag = true;
		for(int i = 0; i < colFeildList.size(); i++){			
			ReportFeild reportFeild = (ReportFeild)colFeildList.get(i);			
			String funStr = reportFeild.getFunStr();
			
			
			// Row fields are empty on this path, so column-field cells sit at Index start+1, each
			// spanning one column per aggregate field.
			if(fristFlag){
				rowElement.add(
						this.createCell(cellTemplate, funStr, (rowFeildList.size()==0 ? 1 : rowFeildList.size()) + startRow, 0, acrwssI, ""));	
				fristFlag =false;
			}else{
				Element row = table.addElement("Row");
				
				row.addAttribute(new QName("AutoFitHeight",NS_SS), "0");

				row.add(
						this.createCell(cellTemplate, funStr, (rowFeildList.size()==0 ? 1 : rowFeildList.size()) + startRow, 0, acrwssI, ""));	
			}
			
		}
		
		// A final appended row lists the aggregate fields from start+1 onward, e.g. ds1.xx at 2
		// and ds1.yy at 3 when the start is 1.
		Element row = table.addElement("Row");
		row.addAttribute(new QName("AutoFitHeight",NS_SS), "0");
		int startCol  = startRow + 1;
		
		for(int j = 0; j < aggFeildList.size(); j++){
			ReportFeild reportFeild = (ReportFeild)aggFeildList.get(j);
			String name = reportFeild.getName();
			row.add(
					this.createCell(cellTemplate, reportDatasetName + "." + name, startCol++, 0, 0, ""));	
		}
		
	}
	

	
	/**
	 * 生成新的单元
	 */
	private Element createCell(Element templateCell,String str, int rowIndex, int mergeDown, int mergeAcross, String formula){
		// Each call clones the template, so the template itself is never changed. Index, MergeDown
		// and MergeAcross are set only for non-zero arguments, so a zero keeps whatever value the
		// template already has.
		Element cell = (Element) templateCell.clone();
		if(rowIndex != 0){
			cell.addAttribute(new QName("Index",NS_SS), "" + rowIndex);
		}
		if(mergeDown != 0){
			cell.addAttribute(new QName("MergeDown",NS_SS), "" + mergeDown);
		}
		if(mergeAcross != 0){
			cell.addAttribute(new QName("MergeAcross",NS_SS), "" + mergeAcross);
		}
		// The template must have a Data child; otherwise element returns null and setText throws.
		cell.element("Data").setText(str);
		return cell;
	}
	
}
