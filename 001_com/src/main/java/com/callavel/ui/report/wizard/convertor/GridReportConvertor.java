/*
 * Fills a grid report template in the first worksheet's Table: one header cell and one data cell
 * per field in place of the $label and $feild placeholders, and a title in the $title cell. The
 * first field reuses the placeholder Data elements. Each further field gets clones of the
 * placeholder cells, added to the same rows with an Index one higher each time.
 * ExpandedColumnCount grows by the field count so the new cells are covered.
 */
package com.callavel.ui.report.wizard.convertor;

import com.callavel.ui.report.wizard.context.Context;
import com.callavel.ui.report.wizard.context.GridReportContext;

import java.util.ArrayList;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.QName;

public class GridReportConvertor extends AbsReportConvertor {
	

	

	
	@Override
	public void reportConvertor(Document document, Context context) throws Exception {
		if(!(context instanceof GridReportContext)) return;
		
		GridReportContext gridReportContext = (GridReportContext) context;
		
		String reportDatasetName = gridReportContext.getReportDatasetName();
		ArrayList feildList = gridReportContext.getFeildList();
		
		// Only the first Worksheet is read; the Table must carry a numeric ExpandedColumnCount, or
		// Integer.valueOf throws.
		Element table = ((Element)document.getRootElement().elements("Worksheet").get(0)).element("Table");
		
		int expandedColumnCount = Integer.valueOf(table.attributeValue(new QName("ExpandedColumnCount",NS_SS)));
		
		int ffsize = feildList.size();
		
		// Adds one column per field, counting the first field even though it reuses the
		// placeholder.
		table.addAttribute(new QName("ExpandedColumnCount",NS_SS), ""+(expandedColumnCount + ffsize));
		
		
		StringBuffer xpathTmp = new StringBuffer();
		xpathTmp.append("child::node()[name()='Row']");
		xpathTmp.append("/child::node()[name()='Cell']");
		xpathTmp.append("/child::node()[name()='Data' and text()='");
		xpathTmp.append("$label");
		xpathTmp.append("']");  
		
		String xpath1 = xpathTmp.toString();
		
		xpathTmp = new StringBuffer();
		xpathTmp.append("child::node()[name()='Row']");
		xpathTmp.append("/child::node()[name()='Cell']");
		xpathTmp.append("/child::node()[name()='Data' and text()='");
		xpathTmp.append("$feild");
		xpathTmp.append("']");
		
		String xpath2 = xpathTmp.toString();
		
	
		// Both placeholders must be found; if either is missing, no field cells are written, but
		// the title is still set.
		Element labelElement = (Element)table.selectSingleNode(xpath1);
		Element feildElement = (Element)table.selectSingleNode(xpath2);
		
		if(labelElement != null && feildElement != null ){
			Element lCellElement = labelElement.getParent();
			Element lRowElement = labelElement.getParent().getParent();
			
			Element fCellElement = feildElement.getParent();
			Element fRowElement = feildElement.getParent().getParent();
			
			// Offset for the next clone: with the label placeholder at Index 2 and fields a, b and
			// c, a fills the placeholders, b goes to 3 and c goes to 4.
			int rowCount = 1;
			boolean first = true;
			for(Iterator it = feildList.iterator(); it.hasNext(); ){
				ReportFeild reportFeild = (ReportFeild)it.next();
				String label = reportFeild.getLabel();
				String name = reportFeild.getName();
				if(first){
					labelElement.setText(label);
					// Only the first data cell uses dataset.select(dataset.name); the others are
					// plain dataset.name.
					feildElement.setText(reportDatasetName + ".select(" +reportDatasetName + "." + name + ")");
					first = false;
				}else{
					lRowElement.add(
							this.createOffsetCell(lCellElement, label, rowCount));	
					fRowElement.add(
							this.createOffsetCell(fCellElement, reportDatasetName + "." + name, rowCount));	
					rowCount++;
				}
			}
			
		}
		
		
		xpathTmp = new StringBuffer();
		xpathTmp.append("child::node()[name()='Row']");
		xpathTmp.append("/child::node()[name()='Cell']");
		xpathTmp.append("/child::node()[name()='Data' and text()='");
		xpathTmp.append("$title");
		xpathTmp.append("']");
		
		
		Element titleElement = (Element)table.selectSingleNode(xpathTmp.toString());
		if(titleElement != null){
			// Sets a fixed title and merges it across one column per field, e.g. MergeAcross 2 for
			// three fields.
			titleElement.setText("网格报表");
			titleElement.getParent().addAttribute(new QName("MergeAcross",NS_SS), String.valueOf(feildList.size() -1));
		}
	}
	
	private Element createOffsetCell(Element templateCell, String str, int rowoffset){
		Element cell = (Element) templateCell.clone();
		// If the template has no Index, the clone has none either and only its Data text changes.
		String index = cell.attributeValue(new QName("Index",NS_SS));
		if(index != null){
			int currentRow = Integer.parseInt(index);
			cell.addAttribute(new QName("Index",NS_SS), "" + (currentRow + rowoffset));
		}

		cell.element("Data").setText(str);
		return cell;
	}
}
