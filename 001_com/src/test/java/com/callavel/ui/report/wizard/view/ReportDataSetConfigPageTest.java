package com.callavel.ui.report.wizard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.widgets.Combo;
import org.junit.Test;

import com.callavel.ui.report.wizard.ReportWizardDriver;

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
}
