package com.callavel.ui.report.wizard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.callavel.studio.ui.commonpanel.kql.KSQLTextArea;
import com.callavel.ui.report.wizard.ReportWizardDriver;
import com.callavel.ui.report.wizard.composite.dataset.reportdata.ReportDataSetKSQLActionComposite;

public class ReportDataSetConfigPageTest {

	@Test
	public void actionWithoutColumnsKeepsThePageWithItsWarning() throws Exception {
		ReportWizardDriver wizard = new ReportWizardDriver("report-grid");
		wizard.actionDataSet("queryOrder", "");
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
		assertFalse(area.getEditable());
		// then a new action, with no KSQL given
		final Display display = Display.getDefault();
		display.timerExec(500, new Runnable() {
			public void run() {
				Shell dialog = display.getActiveShell();
				ReportWizardDriver.find(dialog, Text.class).get(0).setText("newOrder");
				for (Button button : ReportWizardDriver.find(dialog, Button.class)) {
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
		assertEquals("", area.getText());
		assertTrue(area.getEditable());
	}
}
