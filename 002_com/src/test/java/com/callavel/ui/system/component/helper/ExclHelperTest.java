/*
 * Runs ExclHelper.process on an XHTML layout table inside xui:layout and reads back each cell's
 * height attribute. A cell with rowspan gets the sum of the heights of the rows it covers, a px
 * unit is dropped, and a cell with its own height keeps it. The second test shows that the rows of
 * a table nested in a cell do not count as rows of the outer table.
 */
package com.callavel.ui.system.component.helper;

import static org.junit.Assert.assertEquals;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

/**
 * The Excel helper on a page's layout table: each cell gets the summed height of the rows it spans.
 */
public class ExclHelperTest {

	@Test
	public void cellsGetTheHeightOfTheRowsTheySpan() throws Exception {
		Document doc = DocumentHelper.parseText("<xui:layout xmlns:xui='http://www.callavel.com/xui' xmlns='http://www.w3.org/1999/xhtml'><table>"
				+ "<tr height='30px'><td id='a' rowspan='2'/><td id='b'/></tr>"
				+ "<tr height='20'><td id='c' height='5'/></tr>"
				+ "</table></xui:layout>");
		ExclHelper.process(doc);
		// a spans the rows of 30px and 20, so 30 + 20 = 50; b spans one row and gets 30 without
		// the unit.
		assertEquals("50", cell(doc, "a").attributeValue("height"));
		assertEquals("30", cell(doc, "b").attributeValue("height"));
		// c's own height of 5 wins over its row's height of 20.
		assertEquals("5", cell(doc, "c").attributeValue("height"));
	}

	@Test
	public void aNestedTableKeepsItsRowsOutOfTheLayoutTable() throws Exception {
		Document doc = DocumentHelper.parseText("<xui:layout xmlns:xui='http://www.callavel.com/xui' xmlns='http://www.w3.org/1999/xhtml'><table>"
				+ "<tr height='30'><td id='a' rowspan='2'/><td><table><tr height='7'><td id='n'/></tr></table></td></tr>"
				+ "<tr height='20'><td id='c'/></tr>"
				+ "</table></xui:layout>");
		ExclHelper.process(doc);
		// Still 30 + 20 = 50: had the nested row of height 7 been taken as the outer second row,
		// the sum would be 37.
		assertEquals("50", cell(doc, "a").attributeValue("height"));
		// c sits in the second outer row, so it gets 20 and not 7.
		assertEquals("20", cell(doc, "c").attributeValue("height"));
	}

	private static Element cell(Document doc, String id) {
		return (Element) doc.selectSingleNode("//*[@id='" + id + "']");
	}
}
