/*
 * Fills a spreadsheet XML template for a grouped report. reportConvertor acts only on a
 * GroupReportContext. It enlarges the Table's declared size and finds the Data cells that hold the
 * "$label" and "$feild" placeholders. It then writes a header cell and an expression cell for each
 * group field, then for each plain field, and appends subtotal rows and a grand-total row with
 * formulas. Last, it fills the "$title" cell. copyCell clones a template cell, shifts its ss Index
 * and sets its text and MergeDown. Group cells have to come first in the field row, because later
 * steps find them by position.
 */
package com.callavel.ui.report.wizard.convertor;

import com.callavel.ui.report.wizard.context.Context;
import com.callavel.ui.report.wizard.context.GroupReportContext;

import java.util.ArrayList;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.QName;

public class GroupReportConvertor extends AbsReportConvertor {

	@Override
	public void reportConvertor(Document doc,
			Context context) throws Exception {
		// Any other context type leaves the document unchanged.
		if(!(context instanceof GroupReportContext)){
			return;
		}
		GroupReportContext rc = (GroupReportContext)context;
		String dataSetName = rc.getReportDatasetName();
		// Runs before the lists are fetched, so the loops below see whatever this call sets up.
		rc.initUseFeildList();
		ArrayList feildList = rc.getFeildList();
		ArrayList useFeildList = rc.getUseFeildList();
		ArrayList useGroupList = rc.getUseGroupList();
		
		//Worksheet实际根
		Element worksheetEle = (Element)doc.getRootElement().elements("Worksheet").get(0);
		//根表格
		Element table = (Element) worksheetEle.element("Table");
		//原始行数与列数
		int ExpandedRowCount =Integer.valueOf(table.attributeValue(new QName("ExpandedRowCount",NS_SS)));
		// Both counts are parsed with no default, so a template Table that lacks either attribute
		// throws NumberFormatException here. Columns then grow by the full field count and rows by
		// the context's largest group row span.
		int ExpandedColumnCount =Integer.valueOf(table.attributeValue(new QName("ExpandedColumnCount",NS_SS)));
		//添加列数
		int addCol = feildList.size();
		//重置总列数
		table.addAttribute(new QName("ExpandedColumnCount", NS_SS), ""+(ExpandedColumnCount+addCol));
		//重置总行数
		table.addAttribute(new QName("ExpandedRowCount", NS_SS), ""+(ExpandedRowCount+rc.getMaxGroupRowSpan()));
		 
		//找到表格中的标识图示符号
		Element labelFlagEle = (Element) table.selectSingleNode("child::node()[name()='Row']/child::node()[name()='Cell']/child::node()[name()='Data' and text()='"+"$label"+"']");	
		// Each lookup returns the first Data element, found under a Row/Cell placed directly in
		// the Table, whose whole text equals the placeholder.
		Element feildFlagEle = (Element) table.selectSingleNode("child::node()[name()='Row']/child::node()[name()='Cell']/child::node()[name()='Data' and text()='"+"$feild"+"']");
		
		// Without both placeholders no columns or total rows are added, although the size
		// attributes above were already raised and the title is still set.
		if(labelFlagEle!=null&&feildFlagEle!=null){
			//复制单元格的模板行
			Element labelTempRow = (Element) labelFlagEle.getParent();
			// labelTempRow and feildTempRow are the template Cell elements despite their names;
			// the Container variables are the Rows that new cells are appended to.
			Element labelTempRowContainer = (Element) labelFlagEle.getParent().getParent();
			Element feildTempRow = (Element) feildFlagEle.getParent();
			Element feildTempRowContainer = (Element) feildFlagEle.getParent().getParent();
			// Cloned before the first group edits the cell, so the copies never inherit that
			// group's MergeDown.
			Element oriFeildTempRow = (Element)feildTempRow.clone();
			
			// Offset added to the template Index for each appended cell. The first group reuses
			// the template cell itself, so offsets begin at 1. Example: a template Index of 2
			// gives the second group Index 3 and the third group Index 4.
			int startCol = 1;
			
			//添加分组字段
			boolean first = true;
			for(int i=0;i<useGroupList.size();i++){
				ReportFeild rf = (ReportFeild)useGroupList.get(i);
				String label = rf.getLabel();
				String funStr = rf.getFunStr();
				
				if(first){
					labelFlagEle.setText(label);
					// A rowSpan of 0 or less leaves the cell unmerged.
					if(rf.getRowSpan()>0){
						feildTempRow.addAttribute(new QName("MergeDown",NS_SS), ""+rf.getRowSpan());
					}
					feildFlagEle.setText(funStr);
					first = false;
				}else{ 
					Element newLabelCell = copyCell(labelTempRow,label,startCol,0,"");
					labelTempRowContainer.add(newLabelCell); ;
					Element newFeildCell = copyCell(oriFeildTempRow,funStr,startCol,rf.getRowSpan(),"");
					feildTempRowContainer.add(newFeildCell);
					startCol++;
				}

			}
			
			//添加普通字段
			first = true;
			for(Iterator iter = useFeildList.iterator();iter.hasNext();){
				ReportFeild rf = (ReportFeild)iter.next();
				// Group fields were already written by the loop above.
				if(rf.isGroupFeild()) continue;
				String label = rf.getLabel();
				String name = rf.getName();

				// Only the first plain field is wrapped in select. With dataset ds1 and plain
				// fields name then age, the cells read ds1.select(ds1.name) and then ds1.age.
				if(first){
					Element newLabelCell = copyCell(labelTempRow,label,startCol,0,"");
					labelTempRowContainer.add(newLabelCell); ;
					Element newFeildCell = copyCell(oriFeildTempRow,dataSetName+".select("+dataSetName+"."+name+")",startCol,0,"");
					feildTempRowContainer.add(newFeildCell);
					startCol++;
					first = false;
				}else{
					Element newLabelCell = copyCell(labelTempRow,label,startCol,0,"");
					labelTempRowContainer.add(newLabelCell); ;
					Element newFeildCell = copyCell(oriFeildTempRow,dataSetName+"." + name,startCol,0,"");
					feildTempRowContainer.add(newFeildCell);
					startCol++;
				}
			}
			
			int lastColIndex = 0;
			// Index of the last cell in the field row, or 0 when that cell has no ss Index; it
			// bounds the columns of each subtotal row.
			String lastColStr = ((Element)feildTempRowContainer.elements().get(feildTempRowContainer.elements().size()-1)).attributeValue(new QName("Index",NS_SS));
			if(lastColStr!=null){
				lastColIndex = Integer.parseInt(lastColStr); 
			}
			
			int maxDownRow = 0; 
			// Walks the groups from last to first. maxDownRow holds the largest rowSpan seen so
			// far, so a group gets a subtotal row only when its rowSpan exceeds the span of every
			// later group. Example: spans 3, 1, 2 give rows for the third group (2) and the first
			// group (3).
			for(int i=useGroupList.size()-1;i>=0;i--){
				ReportFeild rf = (ReportFeild)useGroupList.get(i);
				int rowSpan = rf.getRowSpan();
				if(rowSpan<=maxDownRow){
					continue;
				}else{
					// Takes the cell at position i in the field row. Without an ss Index the group
					// is skipped and maxDownRow is not raised.
					String indexStr = ((Element)feildTempRowContainer.elements().get(i)).attributeValue(new QName("Index",NS_SS));
					if(indexStr!=null){
						maxDownRow = rowSpan;
						int rowMergeIndex = Integer.parseInt(indexStr);
						Element newRow = (Element)table.addElement("Row");
						newRow.addAttribute(new QName("AutoFitHeight",NS_SS),"0");
						// Cells run from one column right of the group's own column to the last
						// column. Each one is a blank clone of the untouched field template with
						// an explicit Index.
						for(int j = rowMergeIndex+1;j<=lastColIndex;j++){
							Element newCell = (Element)oriFeildTempRow.clone();
							newCell.element("Data").setText("");
							newRow.add(newCell);
							newCell.addAttribute(new QName("Index",NS_SS),""+j); 
							// Maps column j back to a field by counting from the end of
							// useFeildList, so j equal to lastColIndex is the last entry. Example:
							// four fields and lastColIndex 5 map j 4 to the entry at index 2.
							ReportFeild p = (ReportFeild)useFeildList.get(useFeildList.size()-(lastColIndex-j)-1);
							// The cell is already in the row, so group columns stay as blank
							// cells.
							if(p.isGroupFeild()) continue;
							
							String name = p.getName();
							
							ArrayList afeildList = rf.getAggregationFeildList();
							
							for(Iterator iter = afeildList.iterator();iter.hasNext();){
								ReportFeild p1 = (ReportFeild)iter.next();
								String name1 = p1.getName();
								String aggregationFun = p1.getAggregationFun();
								if(name1.equals(name)){
									// The keywords are tested in order, and the first one that
									// aggregationFun contains decides. "SUM" gives =SUM(R[-n]C),
									// an R1C1 reference n rows up in the same column. A matching
									// field with a null aggregationFun throws
									// NullPointerException.
									if(aggregationFun.indexOf("SUM")!=-1){
										newCell.addAttribute(new QName("Formula",NS_SS), "=SUM(R[-"+rowSpan+"]C)");
									}else if(aggregationFun.indexOf("COUNT")!=-1){
										newCell.addAttribute(new QName("Formula",NS_SS), "=COUNT(R[-"+rowSpan+"]C)");
									}else if(aggregationFun.indexOf("MAX")!=-1){
										newCell.addAttribute(new QName("Formula",NS_SS), "=MAX(R[-"+rowSpan+"]C)");
									}else if(aggregationFun.indexOf("MIX")!=-1){
										newCell.addAttribute(new QName("Formula",NS_SS), "=MIN(R[-"+rowSpan+"]C)");
									}else if(aggregationFun.indexOf("AVG")!=-1){
										newCell.addAttribute(new QName("Formula",NS_SS), "=AVG(R[-"+rowSpan+"]C)");
									}
									// Set for every matched field, whether or not a keyword
									// produced a formula.
									newCell.element("Data").setText("0");
									newCell.element("Data").addAttribute(new QName("Type",NS_SS), "Number");
								}
							}
						}
	
					}
				}

			}

			
			//添加总计行
			ArrayList aggregationFeildList = rc.getAggregationFeildList();
			// The grand-total row is added only when the context lists aggregation fields.
			if(aggregationFeildList.size()>0){ 
				Element newRow = (Element)table.addElement("Row");
				newRow.addAttribute(new QName("AutoFitHeight",NS_SS),"0");
				// Counted after all additions, so it covers every group column and plain column in
				// the field row.
				int mergeCellCount = feildTempRowContainer.elements().size(); 
				for(int m =0;m<mergeCellCount;m++){
					Element p = (Element)feildTempRowContainer.elements().get(m);
					Element newCell = (Element)p.clone();
					newRow.add(newCell);
					// A null value makes dom4j remove the attribute, so no cell in the total row
					// merges downward.
					newCell.addAttribute(new QName("MergeDown",NS_SS),null);
					newCell.element("Data").setText("");
					// Cell m is paired with the m-th field by position, so useFeildList needs at
					// least as many entries as the row has cells.
					ReportFeild p1 = (ReportFeild)useFeildList.get(m);
					if(p1.isGroupFeild()) continue;
					
					String name = p1.getName();
					for(Iterator iter = aggregationFeildList.iterator();iter.hasNext();){
						ReportFeild p2 = (ReportFeild)iter.next();
						String name1 = p2.getName();
						String aggregationFun = p2.getAggregationFun();
						if(name1.equals(name)){
							// The offset is the largest group row span, the same amount the row
							// count was raised by at the start.
							int maxGroupRowSpan = rc.getMaxGroupRowSpan();
							if(aggregationFun.indexOf("SUM")!=-1){
								newCell.addAttribute(new QName("Formula",NS_SS), "=SUM(R[-"+maxGroupRowSpan+"]C)");
							}else if(aggregationFun.indexOf("COUNT")!=-1){
								newCell.addAttribute(new QName("Formula",NS_SS), "=COUNT(R[-"+maxGroupRowSpan+"]C)");
							}else if(aggregationFun.indexOf("MAX")!=-1){
								newCell.addAttribute(new QName("Formula",NS_SS), "=MAX(R[-"+maxGroupRowSpan+"]C)");
							}else if(aggregationFun.indexOf("MIX")!=-1){
								newCell.addAttribute(new QName("Formula",NS_SS), "=MIN(R[-"+maxGroupRowSpan+"]C)");
							}else if(aggregationFun.indexOf("AVG")!=-1){
								newCell.addAttribute(new QName("Formula",NS_SS), "=AVG(R[-"+maxGroupRowSpan+"]C)");
							}
							newCell.element("Data").setText("0");
							newCell.element("Data").addAttribute(new QName("Type",NS_SS), "Number");
						}
					}
				} 
			} 

		}
		
		//更改报表标题
		Element titleEle = (Element) table.selectSingleNode("child::node()[name()='Row']/child::node()[name()='Cell']/child::node()[name()='Data' and text()='"+"$title"+"']");
		// MergeAcross is the field count minus one, so four fields make the title span four
		// columns.
		if(titleEle!=null){
			titleEle.setText("分组报表");
			titleEle.getParent().addAttribute(new QName("MergeAcross",NS_SS), String.valueOf(feildList.size()-1));
		} 
	}

	/**
	 * 复制模板单元格并设置内容
	 * 
	 * @param orgCell 模板单元格
	 * @param content 内容
	 * @param startCol 列索引偏移
	 * @param mergeRow 合并行数
	 * @param formula 未使用
	 * @return 新单元格
	 */
	private Element copyCell(Element orgCell,String content,int startCol,int mergeRow,String formula) {
		Element newCell = (Element)orgCell.clone(); 
		// Only cells that carry an ss Index are shifted; a cell without one takes its place from
		// its order in the row.
		String indexStr = newCell.attributeValue(new QName("Index",NS_SS));
		if(indexStr!=null){
			int index = Integer.parseInt(indexStr);
			newCell.addAttribute(new QName("Index",NS_SS),""+(index+startCol));
		}
		
		// Zero keeps whatever MergeDown the template cell already had.
		if(mergeRow!=0){
			newCell.addAttribute(new QName("MergeDown",NS_SS),""+mergeRow);
		}
		newCell.element("Data").setText(content);
		return newCell;
	}

}
