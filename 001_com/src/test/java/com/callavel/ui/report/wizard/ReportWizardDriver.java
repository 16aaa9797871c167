/*
 * A test helper that builds a TemplateWizardHost for a report template inside a fresh temporary
 * model directory. It then acts on the wizard's pages the way a user would, setting widget values
 * and firing SWT Selection events by hand. It also reads back what finishing produced, namely the
 * saved window and the generated workbook, and offers static helpers for walking controls and
 * workbook cells. The constructor points the studio.model system property at the new directory.
 */
package com.callavel.ui.report.wizard;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

import com.callavel.studio.ui.template.TemplateWizardHost;
import com.callavel.ui.report.wizard.composite.dataset.reportdata.ReportDataSetComposite;
import com.callavel.ui.report.wizard.view.ReportDataSetConfigPage;

/**
 * Drives a report wizard in the example host as a user would: the new window is
 * model/UI/demo/report/order.w in a temporary model root.
 */
public class ReportWizardDriver {
	/**
	 * The temporary model root, which is a new directory for each driver.
	 */
	public final File model;
	public final File window;
	public final TemplateWizardHost host;

	/**
	 * The system property is global to the JVM, so the driver constructed last decides it for
	 * everything running afterwards.
	 */
	public ReportWizardDriver(String templateId) throws Exception {
		model = Files.createTempDirectory("report-wizard").toFile();
		System.setProperty("studio.model", model.getPath());
		window = new File(model, "UI/demo/report/order.w");
		// new File(URI) needs a file: URI, so the template must be a directory on disk, and a
		// missing template makes getResource return null.
		File templateDir = new File(ReportWizardDriver.class.getResource("/template/" + templateId).toURI());
		host = new TemplateWizardHost(Display.getDefault(), templateDir.getPath(), window.getPath());
	}

	/**
	 * On the data-set page: picks the ACTION source and types the action and its columns.
	 */
	public void actionDataSet(String action, String columns) {
		ReportDataSetComposite composite = ((ReportDataSetConfigPage) host.getPages().get(0)).getReportDataSetComposite();
		Combo type = composite.getReportDataTypeCombo();
		// indexOf returns -1 if ACTION is not offered, and Combo ignores an out-of-range select,
		// leaving the previous type in place.
		type.select(type.indexOf("ACTION"));
		// select() fires no event, so the Selection listener is notified by hand to bring up the
		// action composite.
		type.notifyListeners(SWT.Selection, new Event());
		// The first text holds the action name and the second holds the comma-separated column
		// list.
		List<Text> texts = find(composite.getReportDataSetActionComposite(), Text.class);
		texts.get(0).setText(action);
		texts.get(1).setText(columns);
	}

	/**
	 * On the data-set page: picks the KSQLAction source and chooses the action in the action
	 * dialog. The action, with its KSQL, is written to the model first.
	 */
	public void ksqlActionDataSet(String action, String modelXml) throws Exception {
		// The model file is written under BIZ/demo/report before the button is pressed, so it is
		// in place when the dialog opens.
		File file = new File(model, "BIZ/demo/report/order.m");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), modelXml.getBytes("UTF-8"));
		ReportDataSetComposite composite = ((ReportDataSetConfigPage) host.getPages().get(0)).getReportDataSetComposite();
		final Display display = Display.getDefault();
		// The dialog only opens when '...' is pressed below, so the steps inside it are scheduled
		// beforehand on a 500 ms timer that runs while the dialog is showing.
		display.timerExec(500, new Runnable() {
			public void run() {
				Shell dialog = display.getActiveShell();
				Tree tree = find(dialog, Tree.class).get(0);
				// Picks the first child of the first top-level item in the dialog's tree.
				tree.setSelection(tree.getItem(0).getItem(0));
				tree.notifyListeners(SWT.Selection, new Event());
				for (Button button : find(dialog, Button.class)) {
					// Each button carrying JFace's OK label is fired.
					if (button.getText().equals(IDialogConstants.OK_LABEL)) {
						button.notifyListeners(SWT.Selection, new Event());
					}
				}
			}
		});
		for (Button button : find(composite.getReportDataSetKSQLActionComposite(), Button.class)) {
			if (button.getText().equals("...")) {
				button.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	/**
	 * Fires only the first button whose text matches exactly, spaces included as in ' >> ', and
	 * fails the assertion if none does.
	 */
	public void click(String buttonText) {
		for (Button button : find(host.getCurrentPage(), Button.class)) {
			if (button.getText().equals(buttonText)) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + buttonText);
	}

	/**
	 * Searches depth-first with each parent before its children, so list positions follow the
	 * widget tree's order, and the control itself is included when it matches.
	 */
	public static <T> List<T> find(Control control, Class<T> type) {
		List<T> result = new ArrayList<T>();
		if (type.isInstance(control)) {
			result.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				result.addAll(find(child, type));
			}
		}
		return result;
	}

	public Document report() throws Exception {
		// The wizard writes the first report as reports/order_report1.xls next to the window.
		return new SAXReader().read(new File(window.getParentFile(), "reports/order_report1.xls"));
	}

	public Document savedWindow() throws Exception {
		return new SAXReader().read(window);
	}

	/**
	 * The Data texts of the table's rows, row by row.
	 */
	public static List<List<String>> cells(Document report) {
		List<List<String>> rows = new ArrayList<List<String>>();
		Element table = report.getRootElement().element("Worksheet").element("Table");
		for (Object row : table.elements("Row")) {
			List<String> cells = new ArrayList<String>();
			for (Object cell : ((Element) row).elements("Cell")) {
				cells.add(((Element) cell).element("Data").getText());
			}
			rows.add(cells);
		}
		return rows;
	}

	/**
	 * Reads an attribute in the spreadsheet namespace, such as ss:Index, and returns null when the
	 * attribute is absent.
	 */
	public static String ss(Element element, String name) {
		return element.attributeValue(new QName(name, ReportConstants.NS_SS));
	}
}
