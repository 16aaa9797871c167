/*
 * Drives the group report wizard page by page through ReportWizardDriver, pressing widgets as a
 * user would, and checks the SpreadsheetML report and the saved window it writes. The shared setup
 * selects all three fields, moves the first into the grouping and stops on the aggregation page.
 * Each test then adds aggregations under a group chosen in the combo. A null from finish means no
 * warning, since finish otherwise returns the page's warning text.
 */
package com.callavel.ui.report.wizard.handler;

import static com.callavel.ui.report.wizard.ReportWizardDriver.cells;
import static com.callavel.ui.report.wizard.ReportWizardDriver.find;
import static com.callavel.ui.report.wizard.ReportWizardDriver.ss;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.junit.Test;

import com.callavel.studio.StudioPlugin;
import com.callavel.studio.data.DataRecord;
import com.callavel.ui.report.wizard.ReportWizardDriver;

public class GroupReportHandlerTest {

	@Test
	public void groupWizardWritesGroupColumnSubtotalAndTotalRows() throws Exception {
		ReportWizardDriver wizard = groupedByArea();
		// sum of amount per area, and over all records
		Combo group = find(wizard.host.getCurrentPage(), Combo.class).get(0);
		// The total group over all records comes first, then one entry per grouping field, shown
		// as label(name).
		assertEquals(Arrays.asList("总计组(针对所有记录进行统计)", "area(area)"), Arrays.asList(group.getItems()));
		// Index 1 (area) is handled first, then 0 (the total), so one aggregation is added under
		// each. The selection event is fired by hand because Combo.select sends none.
		for (int i : new int[] { 1, 0 }) {
			group.select(i);
			group.notifyListeners(SWT.Selection, new Event());
			Tree available = find(wizard.host.getCurrentPage(), Tree.class).get(0);
			// Item 1 is chosen for both groups, so the same field is aggregated at both levels.
			available.setSelection(available.getItem(1));
			wizard.click(" >  ");
		}
		assertNull(wizard.host.finish());

		Document report = wizard.report();
		List<List<String>> rows = cells(report);
		// The five rows are the title, the header, the data row, the area subtotal and the grand
		// total.
		assertEquals(5, rows.size());
		assertEquals(Arrays.asList("分组报表"), rows.get(0));
		assertEquals(Arrays.asList("area", "year", "amount"), rows.get(1));
		// Data cells hold data-set expressions: the grouping field wrapped in group(), the other
		// plain field in select(), and the aggregated field bare.
		assertEquals(Arrays.asList("ds1.group(ds1.area)", "ds1.select(ds1.year)", "ds1.amount"), rows.get(2));
		assertEquals(Arrays.asList("", "0"), rows.get(3));
		assertEquals(Arrays.asList("", "", "0"), rows.get(4));
		Element table = report.getRootElement().element("Worksheet").element("Table");
		List<?> rowElements = table.elements("Row");
		// MergeDown of 1 makes the group cell span its data row and the subtotal row beneath it.
		assertEquals("1", ss(cell(rowElements, 2, 0), "MergeDown"));
		// R[-1]C is a relative reference to the cell one row up in the same column, here the data
		// row. Index is 1-based, so 3 puts the subtotal under amount.
		assertEquals("=SUM(R[-1]C)", ss(cell(rowElements, 3, 1), "Formula"));
		assertEquals("3", ss(cell(rowElements, 3, 1), "Index"));
		// The grand total reaches two rows up, past the subtotal, to the data row, so the subtotal
		// is not summed again.
		assertEquals("=SUM(R[-2]C)", ss(cell(rowElements, 4, 2), "Formula"));
		assertEquals("4", ss(table, "ExpandedColumnCount"));
		assertEquals("5", ss(table, "ExpandedRowCount"));

		// The saved window holds the report component, pointing at the generated .xls, and its
		// data set ds1.
		Element window = wizard.savedWindow().getRootElement();
		assertEquals("reports/order_report1.xls", window.selectSingleNode("//*[@id='report1']").valueOf("@src"));
		assertEquals("ds1", window.selectSingleNode("//*[local-name()='data']").valueOf("@id"));
	}

	@Test
	public void aggregationsStayAfterGoingBackAndTheMinimumIsWrittenAsMin() throws Exception {
		ReportWizardDriver wizard = groupedByArea();
		// the minimum of amount per area, as the combo cell editor offers it
		Combo group = find(wizard.host.getCurrentPage(), Combo.class).get(0);
		group.select(1);
		group.notifyListeners(SWT.Selection, new Event());
		Tree available = find(wizard.host.getCurrentPage(), Tree.class).get(0);
		available.setSelection(available.getItem(1));
		wizard.click(" >  ");
		Table aggregations = find(wizard.host.getCurrentPage(), Table.class).get(0);
		// The function is written straight into the row's record, using the editor item whose text
		// contains 最小值, as the combo cell editor would store it.
		for (String item : StudioPlugin.getDefault().getEditorItems("reportAggregationFunEditorType")) {
			if (item.contains("最小值")) {
				((DataRecord) aggregations.getItem(0).getData()).setValue("flabel", item);
			}
		}
		// back to the group fields and on again, changing nothing
		assertTrue(wizard.host.back());
		// Going back and on again must keep the chosen function, which the MIN formula below
		// checks.
		assertTrue(wizard.host.next());
		assertNull(wizard.host.finish());

		List<?> rowElements = wizard.report().getRootElement().element("Worksheet").element("Table").elements("Row");
		// There are four rows and no grand total, because only the area group got an aggregation.
		assertEquals(4, rowElements.size());
		assertEquals("=MIN(R[-1]C)", ss(cell(rowElements, 3, 1), "Formula"));
	}

	@Test
	public void aSingleGroupRowDoesNotMoveAndGoesBackByItsName() throws Exception {
		ReportWizardDriver wizard = new ReportWizardDriver("report-group");
		// The model labels each relation, and the action's select aliases the relations as area
		// and amount.
		wizard.ksqlActionDataSet("queryOrder", "<model>"
				+ "<concept name=\"DemoOrder\"><has-relation relation=\"fArea\"/><has-relation relation=\"fAmount\"/></concept>"
				+ "<relation name=\"fArea\" data-type=\"String\"><label>区域</label></relation>"
				+ "<relation name=\"fAmount\" data-type=\"Decimal\"><label>金额(元)</label></relation>"
				+ "<action name=\"queryOrder\"><private name=\"ksql\">select o.fArea as area, o.fAmount as amount"
				+ " from DemoOrder o</private></action>"
				+ "<process name=\"orderProcess\"><has-action action=\"queryOrder\"/></process>"
				+ "</model>");
		assertTrue(wizard.host.next());
		// only the amount, whose label holds parentheses
		Tree fields = find(wizard.host.getCurrentPage(), Tree.class).get(0);
		fields.setSelection(fields.getItem(1));
		wizard.click(" >  ");
		assertTrue(wizard.host.next());
		// Every selected field goes to the grouping, leaving a single group row.
		wizard.click(" >> ");
		Table groups = find(wizard.host.getCurrentPage(), Table.class).get(0);
		assertEquals(1, groups.getItemCount());
		// With one row there is nowhere to move it, so every tool item must be disabled. The item
		// text names the button that fails.
		for (ToolItem move : find(wizard.host.getCurrentPage(), ToolBar.class).get(0).getItems()) {
			assertFalse(move.getText(), move.getEnabled());
		}
		// taken out of the group, it is offered again
		groups.setSelection(0);
		groups.notifyListeners(SWT.Selection, new Event());
		wizard.click(" <  ");
		Tree available = find(wizard.host.getCurrentPage(), Tree.class).get(0);
		assertEquals(1, available.getItemCount());
		// The returned field shows label(name) again, even though its label holds parentheses of
		// its own.
		assertEquals("金额(元)(amount)", available.getItem(0).getText());
	}

	/** The group wizard on its aggregation page: all of area, year, amount used, grouped by area. */
	private static ReportWizardDriver groupedByArea() throws Exception {
		ReportWizardDriver wizard = new ReportWizardDriver("report-group");
		wizard.actionDataSet("queryOrder", "area,year,amount");
		assertTrue(wizard.host.next());
		wizard.click(" >> ");
		assertTrue(wizard.host.next());
		Tree fields = find(wizard.host.getCurrentPage(), Tree.class).get(0);
		// The first tree item is area, so area becomes the grouping field.
		fields.setSelection(fields.getItem(0));
		wizard.click(" >  ");
		assertTrue(wizard.host.next());
		return wizard;
	}

	/**
	 * Cells are picked by their position among the row's Cell elements, not by column, because
	 * columns skipped through Index have no element.
	 */
	private static Element cell(List<?> rows, int row, int cell) {
		return (Element) ((Element) rows.get(row)).elements("Cell").get(cell);
	}
}
