/*
 * Runs GridReportConvertor on a small SpreadsheetML template holding a title row, one $label cell
 * and one $feild cell, then checks the workbook it writes. Each placeholder is repeated once per
 * field with an increasing ss:Index, the title is merged across the fields, and the declared
 * column count grows.
 */
package com.callavel.ui.report.wizard.convertor;

import static org.junit.Assert.assertEquals;

import com.callavel.ui.report.wizard.context.GridReportContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.junit.Test;

public class GridReportConvertorTest {

	/**
	 * Both the default and the ss prefix map to the spreadsheet namespace, and the two placeholder
	 * cells start at column 2 of a table declaring 3 columns.
	 */
	private static final String TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<Workbook xmlns=\"" + Convertor.URL_SS + "\" xmlns:ss=\"" + Convertor.URL_SS + "\">"
			+ "<Worksheet ss:Name=\"Sheet1\"><Table ss:ExpandedColumnCount=\"3\">"
			+ "<Row><Cell><Data ss:Type=\"String\">$title</Data></Cell></Row>"
			+ "<Row><Cell ss:Index=\"2\"><Data ss:Type=\"String\">$label</Data></Cell></Row>"
			+ "<Row><Cell ss:Index=\"2\"><Data ss:Type=\"String\">$feild</Data></Cell></Row>"
			+ "</Table></Worksheet></Workbook>";

	private static ReportFeild feild(String name, String label) {
		ReportFeild f = new ReportFeild();
		f.setName(name);
		f.setLabel(label);
		return f;
	}

	@Test
	public void fillsLabelAndFeildCellsPerField() throws Exception {
		File template = File.createTempFile("grid", ".xls");
		File target = File.createTempFile("grid-out", ".xls");
		Files.write(template.toPath(), TEMPLATE.getBytes(StandardCharsets.UTF_8));

		ArrayList<ReportFeild> feilds = new ArrayList<ReportFeild>();
		feilds.add(feild("aa", "Name"));
		feilds.add(feild("bb", "Age"));
		feilds.add(feild("cc", "Address"));
		GridReportContext context = new GridReportContext();
		context.setFeildList(feilds);
		context.setReportTemplateFilePath(template.getPath());
		context.setReportTargetFileName(target.getPath());
		context.setReportDatasetName("ds1");
		new GridReportConvertor().convertor(context);

		Document doc = new SAXReader().read(target);
		Element table = ((Element) doc.getRootElement().elements("Worksheet").get(0)).element("Table");
		// With 3 declared columns and 3 fields, the count becomes 6.
		assertEquals("6", table.attributeValue(new QName("ExpandedColumnCount", Convertor.NS_SS)));
		List<?> rows = table.elements("Row");

		Element title = ((Element) rows.get(0)).element("Cell");
		// MergeAcross 2 makes the title span three cells, one for each field.
		assertEquals("2", title.attributeValue(new QName("MergeAcross", Convertor.NS_SS)));

		List<?> labels = ((Element) rows.get(1)).elements("Cell");
		List<?> values = ((Element) rows.get(2)).elements("Cell");
		String[] expectedLabels = { "Name", "Age", "Address" };
		// Only the first field's value is wrapped in select(), and the others are plain data set
		// references.
		String[] expectedValues = { "ds1.select(ds1.aa)", "ds1.bb", "ds1.cc" };
		assertEquals(3, labels.size());
		for (int i = 0; i < 3; i++) {
			Element label = (Element) labels.get(i);
			Element value = (Element) values.get(i);
			assertEquals(expectedLabels[i], label.elementText("Data"));
			assertEquals(expectedValues[i], value.elementText("Data"));
			// The cells continue from the template's Index 2, so fields 0, 1 and 2 get indexes 2,
			// 3 and 4.
			assertEquals(String.valueOf(2 + i), label.attributeValue(new QName("Index", Convertor.NS_SS)));
			assertEquals(String.valueOf(2 + i), value.attributeValue(new QName("Index", Convertor.NS_SS)));
		}
	}
}
