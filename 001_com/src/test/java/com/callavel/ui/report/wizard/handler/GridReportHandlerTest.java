/*
 * Runs the grid report wizard with a typed action data set and checks both outcomes of finish. On
 * success, the workbook holds a title row, a label row and a value row, and the saved window
 * points its report element at that workbook. When a file sits where the reports folder should go,
 * finish throws and the window keeps an empty src.
 */
package com.callavel.ui.report.wizard.handler;

import static com.callavel.ui.report.wizard.ReportWizardDriver.cells;
import static com.callavel.ui.report.wizard.ReportWizardDriver.ss;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.Test;

import com.callavel.ui.report.wizard.ReportWizardDriver;

public class GridReportHandlerTest {

	@Test
	public void gridWizardWritesReportAndPointsTheReportElementAtIt() throws Exception {
		ReportWizardDriver wizard = new ReportWizardDriver("report-grid");
		wizard.actionDataSet("queryOrder", "name,age");
		assertTrue(wizard.host.next());
		// After ' >> ', both name and age show up as report fields below.
		wizard.click(" >> ");
		assertNull(wizard.host.finish());

		Document report = wizard.report();
		List<List<String>> rows = cells(report);
		assertEquals(Arrays.asList("网格报表"), rows.get(0));
		assertEquals(Arrays.asList("name", "age"), rows.get(1));
		assertEquals(Arrays.asList("ds1.select(ds1.name)", "ds1.age"), rows.get(2));
		Element table = report.getRootElement().element("Worksheet").element("Table");
		assertEquals("3", ss(table, "ExpandedColumnCount"));
		// With two fields, the title merges across one extra cell and the value row starts at
		// Index 2.
		assertEquals("1", ss((Element) ((Element) table.elements("Row").get(0)).elements("Cell").get(0), "MergeAcross"));
		assertEquals("2", ss((Element) ((Element) table.elements("Row").get(2)).elements("Cell").get(1), "Index"));

		Element window = wizard.savedWindow().getRootElement();
		assertEquals("reports/order_report1.xls", window.selectSingleNode("//*[@id='report1']").valueOf("@src"));
		// Exactly one data element is written for the single data set.
		assertEquals(1, window.selectNodes("//*[local-name()='data']").size());
		Element action = (Element) window.selectSingleNode("//*[@id='ds1']/*[local-name()='source']/*[local-name()='action']");
		assertEquals("queryOrder", action.attributeValue("name"));
		assertEquals("action", action.attributeValue("type"));
		assertEquals("name,age", action.attributeValue("columns"));
	}

	@Test
	public void aReportThatCannotBeWrittenStopsTheFinish() throws Exception {
		ReportWizardDriver wizard = new ReportWizardDriver("report-grid");
		wizard.actionDataSet("queryOrder", "name,age");
		assertTrue(wizard.host.next());
		wizard.click(" >> ");
		// a file, not a folder, where the reports go
		assertTrue(new File(wizard.window.getParentFile(), "reports").createNewFile());
		try {
			wizard.host.finish();
			// fail() throws AssertionError, which the IllegalStateException catch does not catch.
			fail();
		} catch (IllegalStateException e) {
			// the window is not saved pointing at a report that was never written
			assertEquals("", wizard.savedWindow().getRootElement().selectSingleNode("//*[@id='report1']").valueOf("@src"));
		}
	}
}
