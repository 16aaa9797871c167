/*
 * Exercises the data-set page of the report wizards: how an action without columns blocks the
 * wizard, how the source-type combo and the KSQL action editor react, and how the common data grid
 * writes its columns and rows into the commonData element of the XUI model. Grid tests build a
 * ReportCommonDataSetComposite directly on the wizard shell. They press its tool buttons by their
 * text, fire mouse and selection events by hand and read the result back from the model.
 */
package com.callavel.ui.report.wizard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.Test;

import com.callavel.studio.data.DataRecord;
import com.callavel.studio.ui.commonpanel.kql.KSQLTextArea;
import com.callavel.studio.ui.editors.xui.W3cDocumentHelper;
import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.ui.report.wizard.ReportWizardDriver;
import com.callavel.ui.report.wizard.composite.dataset.commondata.ReportCommonDataSetComposite;
import com.callavel.ui.report.wizard.composite.dataset.reportdata.ReportDataSetKSQLActionComposite;

public class ReportDataSetConfigPageTest {

	@Test
	public void actionWithoutColumnsKeepsThePageWithItsWarning() throws Exception {
		ReportWizardDriver wizard = new ReportWizardDriver("report-grid");
		wizard.actionDataSet("queryOrder", "");
		// An action without columns fails the page check: next returns false, the warning shows
		// and the first page stays current. Finish then returns the same text instead of null.
		assertFalse(wizard.host.next());
		assertEquals("业务字段不能定义为空", wizard.host.getMessage());
		assertSame(wizard.host.getPages().get(0), wizard.host.getCurrentPage());
		assertEquals("业务字段不能定义为空", wizard.host.finish());
	}

	@Test
	public void textTypedIntoTheSourceTypeKeepsTheChosenType() throws Exception {
		ReportWizardDriver wizard = new ReportWizardDriver("report-grid");
		wizard.actionDataSet("queryOrder", "name,age");
		Combo type = ((ReportDataSetConfigPage) wizard.host.getCurrentPage()).getReportDataSetComposite().getReportDataTypeCombo();
		// Only the combo's text changes; next still succeeds, so the page keeps using the type
		// already chosen.
		type.setText("KSQL");
		assertTrue(wizard.host.next());
	}

	@Test
	public void aNewActionWithoutKsqlLetsTheKsqlBeTyped() throws Exception {
		ReportWizardDriver wizard = new ReportWizardDriver("report-grid");
		wizard.ksqlActionDataSet("queryOrder", "<model><action name=\"queryOrder\"><private name=\"ksql\">"
				+ "select o.fArea as area from DemoOrder o</private></action>"
				+ "<process name=\"orderProcess\"><has-action action=\"queryOrder\"/></process></model>");
		ReportDataSetKSQLActionComposite composite = ((ReportDataSetConfigPage) wizard.host.getCurrentPage())
				.getReportDataSetComposite().getReportDataSetKSQLActionComposite();
		KSQLTextArea area = ReportWizardDriver.find(composite, KSQLTextArea.class).get(0);
		// The KSQL of an existing action is shown read-only.
		assertFalse(area.getEditable());
		// then a new action, with no KSQL given
		final Display display = Display.getDefault();
		// The dialog that + opens keeps notifyListeners below from returning until the dialog
		// closes. So the dialog is answered from a timer queued beforehand, which runs 500 ms
		// later inside the dialog's event loop.
		display.timerExec(500, new Runnable() {
			public void run() {
				Shell dialog = display.getActiveShell();
				ReportWizardDriver.find(dialog, Text.class).get(0).setText("newOrder");
				for (Button button : ReportWizardDriver.find(dialog, Button.class)) {
					// Only OK is pressed, accepting the name typed into the dialog's first text
					// field.
					if (button.getText().equals(IDialogConstants.OK_LABEL)) {
						button.notifyListeners(SWT.Selection, new Event());
					}
				}
			}
		});
		for (Button button : ReportWizardDriver.find(composite, Button.class)) {
			if (button.getText().equals(" + ")) {
				button.notifyListeners(SWT.Selection, new Event());
			}
		}
		// The new action has no KSQL yet, so the area is emptied and made editable.
		assertEquals("", area.getText());
		assertTrue(area.getEditable());
	}

	@Test
	public void removingAColumnKeepsTheOtherColumnsWithTheirValues() throws Exception {
		ReportWizardDriver wizard = new ReportWizardDriver("report-grid");
		Table table = commonData(wizard, new String[] { "a", "b", "c" }, new String[] { "1", "2", "3" });
		// Table row 0 holds the column names, so clicking its first cell picks column a.
		click(table, 0, 0);
		tool(table, "删除列");
		XuiElement element = wizard.host.getXuiDataModel().findElementById("commonData");
		// Removing a column drops its name from the columns list and its value from each data row,
		// and the other columns keep their order.
		assertEquals("b,c", element.getProperyValue("columns"));
		assertEquals(List.of(List.of("2", "3")), rows(element));
		// a column added then is named as the others are and starts empty
		tool(table, "增加列");
		tool(table, "增加行");
		assertEquals("b,c,FeildName3", element.getProperyValue("columns"));
		assertEquals(List.of(List.of("2", "3", ""), List.of("", "", "")), rows(element));
	}

	@Test
	public void removeColumnRemovesTheColumnOfTheClickedCell() throws Exception {
		ReportWizardDriver wizard = new ReportWizardDriver("report-grid");
		Table table = commonData(wizard, new String[] { "a", "b", "c" }, new String[] { "1", "2", "3" },
				new String[] { "4", "5", "6" });
		// Row 2 is the second data row; the column removed follows the clicked cell's column,
		// whatever the row.
		click(table, 2, 0);
		tool(table, "删除列");
		assertEquals("b,c", wizard.host.getXuiDataModel().findElementById("commonData").getProperyValue("columns"));
	}

	@Test
	public void cellValuesWithMarkupCharactersAreKeptInTheRows() throws Exception {
		ReportWizardDriver wizard = new ReportWizardDriver("report-grid");
		// & and < are kept as text and come back unchanged from the cell's text content.
		commonData(wizard, new String[] { "dept" }, new String[] { "R&D <east>" });
		assertEquals(List.of(List.of("R&D <east>")), rows(wizard.host.getXuiDataModel().findElementById("commonData")));
	}

	/**
	 * A common data grid on the data set's element, its columns and rows added with the tool
	 * buttons and its cells typed in; the first row holds the column names.
	 */
	private static Table commonData(ReportWizardDriver wizard, String[]... rows) {
		// Sizing and laying out give the table real cell bounds, which click needs in order to hit
		// a cell.
		ReportCommonDataSetComposite composite = new ReportCommonDataSetComposite(wizard.host.getShell(), SWT.NONE,
				wizard.host.getXuiDataModel().findElementById("commonData"));
		composite.setSize(400, 300);
		composite.layout();
		Table table = ReportWizardDriver.find(composite, Table.class).get(0);
		// One column is added per name in the first row. The table already has its first row, so
		// rows are added only from the second row on.
		for (int j = 0; j < rows[0].length; j++) {
			tool(table, "增加列");
		}
		for (int i = 0; i < rows.length; i++) {
			if (i > 0) {
				tool(table, "增加行");
			}
			table.setSelection(i);
			for (int j = 0; j < rows[i].length; j++) {
				// as the cell editor writes a typed value
				((DataRecord) table.getItem(i).getData()).setValue("FeildName" + (j + 1), rows[i][j]);
			}
		}
		return table;
	}

	private static void tool(Table table, String text) {
		// Every tool item whose text matches is fired; a text with no match fires nothing.
		for (ToolItem item : ReportWizardDriver.find(table.getParent(), ToolBar.class).get(0).getItems()) {
			if (item.getText().equals(text)) {
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	private static void click(Table table, int row, int column) {
		// The row is selected first, then a left-button MouseDown lands 2 pixels inside the cell's
		// bounds, so the table's listener can tell the column from the point.
		table.setSelection(row);
		Rectangle cell = table.getItem(row).getBounds(column);
		Event event = new Event();
		event.button = 1;
		event.x = cell.x + 2;
		event.y = cell.y + 2;
		table.notifyListeners(SWT.MouseDown, event);
	}

	/**
	 * Reads the model back as rows/row/cell text, one list per data row; the column names live in
	 * the columns property, not here.
	 */
	private static List<List<String>> rows(XuiElement element) {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (XuiElement row : element.getChildByTagName("rows").getChildListByTagName("row")) {
			List<String> cells = new ArrayList<String>();
			for (XuiElement cell : row.getChildListByTagName("cell")) {
				// The text is read from the underlying DOM element, so markup characters come back
				// as the plain characters that were typed.
				cells.add(W3cDocumentHelper.getText(cell.getOriginElement()));
			}
			rows.add(cells);
		}
		return rows;
	}
}
