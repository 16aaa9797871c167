/*
 * Drives the cross-report wizard from start to finish against a KSQL action written into a
 * temporary model. Fields are placed in the column, row and statistics lists, and the generated
 * workbook and saved window are checked. The first test checks the grouped layout, the SUM
 * formulas and the totals. The second checks that two statistics fields each keep their own
 * aggregate function, with totals both on and off. addFields relies on the order of the page's
 * unlabelled push buttons.
 */
package com.callavel.ui.report.wizard.handler;

import static com.callavel.ui.report.wizard.ReportWizardDriver.cells;
import static com.callavel.ui.report.wizard.ReportWizardDriver.find;
import static com.callavel.ui.report.wizard.ReportWizardDriver.ss;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.junit.Test;

import com.callavel.studio.StudioPlugin;
import com.callavel.studio.data.DataRecord;
import com.callavel.ui.report.wizard.ReportWizardDriver;

public class CrossReportHandlerTest {
	/**
	 * One concept with a string, an integer and a decimal relation, plus a query action whose
	 * aliases area, year and amount become the data set's fields.
	 */
	private static final String MODEL = "<model>"
			+ "<concept name=\"DemoOrder\"><has-relation relation=\"fArea\"/><has-relation relation=\"fYear\"/>"
			+ "<has-relation relation=\"fAmount\"/></concept>"
			+ "<relation name=\"fArea\" data-type=\"String\"><label>区域</label></relation>"
			+ "<relation name=\"fYear\" data-type=\"Integer\"><label>年度</label></relation>"
			+ "<relation name=\"fAmount\" data-type=\"Decimal\"><label>金额</label></relation>"
			+ "<action name=\"queryOrder\"><private name=\"ksql\">select o.fArea as area, o.fYear as year,"
			+ " o.fAmount as amount from DemoOrder o where o.fYear > 2000</private></action>"
			+ "<process name=\"orderProcess\"><has-action action=\"queryOrder\"/></process>"
			+ "</model>";

	@Test
	public void crossWizardReplacesTheCrossCellWithGroupsAndTotals() throws Exception {
		ReportWizardDriver wizard = new ReportWizardDriver("report-cross");
		// The data set is filled through the action dialog, and next() then opens the field
		// placement page.
		wizard.ksqlActionDataSet("queryOrder", MODEL);
		assertTrue(wizard.host.next());
		// year to the columns, area to the rows, amount to the statistics
		addFields(wizard, 1, 0, 2);
		// the statistics function, as its combo cell editor sets it
		Table statistics = find(wizard.host.getCurrentPage(), Table.class).get(2);
		((DataRecord) statistics.getItem(0).getData()).setValue("flabel", "SUM(求和)");
		for (Button button : find(wizard.host.getCurrentPage(), Button.class)) {
			// row and column totals
			if ((button.getStyle() & SWT.CHECK) != 0) {
				button.setSelection(true);
			}
		}
		assertNull(wizard.host.finish());

		Document report = wizard.report();
		// The rows table's record shows the label with the alias in brackets.
		assertEquals("区域(area)", ((DataRecord) find(wizard.host.getCurrentPage(), Table.class).get(1).getItem(0).getData()).getString("fname"));
		// There are four rows: the title, a header with the year group and a total column, the
		// area group with its value and row total, and the totals row.
		assertEquals(Arrays.asList(Arrays.asList("交叉报表"), Arrays.asList("| |", "ds1.grouph(ds1.year)", "合计"),
				Arrays.asList("ds1.group(ds1.area)", "#NAME?", "0"), Arrays.asList("合计", "#NAME?", "#NAME?")), cells(report));
		Element table = report.getRootElement().element("Worksheet").element("Table");
		assertEquals("3", ss(table, "ExpandedColumnCount"));
		assertEquals("4", ss(table, "ExpandedRowCount"));
		// cell(table, 2, 1) is the second cell of the third row, where the area and year groups
		// meet and amount is summed.
		assertEquals("=SUM(ds1.amount)", ss(cell(table, 2, 1), "Formula"));
		// These are R1C1 relative references, where RC[-1] is the cell to the left in the same row
		// and R[-1]C is the cell above in the same column.
		assertEquals("=SUM(RC[-1])", ss(cell(table, 2, 2), "Formula"));
		assertEquals("=SUM(R[-1]C)", ss(cell(table, 3, 1), "Formula"));

		Element window = wizard.savedWindow().getRootElement();
		// The report element's src is the workbook path relative to the window's folder.
		assertEquals("reports/order_report1.xls", window.selectSingleNode("//*[@id='report1']").valueOf("@src"));
		assertEquals("ds1", window.selectSingleNode("//*[local-name()='data']").valueOf("@id"));
		Element action = (Element) window.selectSingleNode("//*[@id='ds1']/*[local-name()='source']/*[local-name()='action']");
		assertEquals("queryOrder", action.attributeValue("name"));
		// A data set chosen through the action dialog gets the source type ksqlaction, while the
		// grid test's typed action gets action.
		assertEquals("ksqlaction", action.attributeValue("type"));
	}

	@Test
	public void eachStatisticsColumnTakesItsOwnFieldAndFunction() throws Exception {
		// Both passes expect the formulas in the same cells, whether totals are on or off.
		for (boolean totals : new boolean[] { true, false }) {
			ReportWizardDriver wizard = new ReportWizardDriver("report-cross");
			// The model gains an integer fQty relation and a qty alias, which makes qty the fourth
			// field, at index 3.
			wizard.ksqlActionDataSet("queryOrder", MODEL.replace("<has-relation relation=\"fAmount\"/>",
					"<has-relation relation=\"fAmount\"/><has-relation relation=\"fQty\"/>")
					.replace("o.fAmount as amount", "o.fAmount as amount, o.fQty as qty")
					.replace("</model>", "<relation name=\"fQty\" data-type=\"Integer\"><label>数量</label></relation></model>"));
			assertTrue(wizard.host.next());
			// year to the columns, area to the rows, amount and qty to the statistics
			addFields(wizard, 1, 0, 2, 3);
			// amount by SUM, qty by the minimum, as the combo cell editor offers them
			Table statistics = find(wizard.host.getCurrentPage(), Table.class).get(2);
			((DataRecord) statistics.getItem(0).getData()).setValue("flabel", "SUM(求和)");
			// The minimum's label is taken from the editor items containing '最小值', exactly as the
			// combo offers it.
			for (String item : StudioPlugin.getDefault().getEditorItems("reportAggregationFunEditorType")) {
				if (item.contains("最小值")) {
					((DataRecord) statistics.getItem(1).getData()).setValue("flabel", item);
				}
			}
			for (Button button : find(wizard.host.getCurrentPage(), Button.class)) {
				if ((button.getStyle() & SWT.CHECK) != 0) {
					button.setSelection(totals);
				}
			}
			assertNull(wizard.host.finish());

			Element table = wizard.report().getRootElement().element("Worksheet").element("Table");
			assertEquals("=SUM(ds1.amount)", ss(cell(table, 2, 1), "Formula"));
			// The next cell in the same row uses the second statistics field with MIN.
			assertEquals("=MIN(ds1.qty)", ss(cell(table, 2, 2), "Formula"));
		}
	}

	/**
	 * Adds the fields of the given tree items with the image buttons, in order: to columns, to rows,
	 * then the rest to the statistics.
	 */
	private static void addFields(ReportWizardDriver wizard, int... items) {
		// The add buttons are the unlabelled push buttons in page order, and Math.min caps the
		// button index at 2: the first item goes to columns, the second to rows, and every later
		// item to statistics, so items 1, 0, 2, 3 send year, area, amount and qty in that order.
		Tree fields = find(wizard.host.getCurrentPage(), Tree.class).get(0);
		List<Button> adds = new ArrayList<Button>();
		for (Button button : find(wizard.host.getCurrentPage(), Button.class)) {
			if ((button.getStyle() & SWT.PUSH) != 0 && button.getText().equals("")) {
				adds.add(button);
			}
		}
		for (int i = 0; i < items.length; i++) {
			fields.setSelection(fields.getItem(items[i]));
			adds.get(Math.min(i, 2)).notifyListeners(SWT.Selection, new Event());
		}
	}

	/**
	 * The row and cell indexes count Row and Cell children from zero and are not ss:Index columns.
	 */
	private static Element cell(Element table, int row, int cell) {
		return (Element) ((Element) table.elements("Row").get(row)).elements("Cell").get(cell);
	}
}
