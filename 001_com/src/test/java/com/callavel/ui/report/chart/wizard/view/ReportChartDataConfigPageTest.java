/*
 * Checks the chart wizard's data page. Choosing the fields for a vertical bar and finishing writes
 * a single data element onto the saved series, holding the source, the title and both axis fields.
 * A dial-meter composite built over data that names an unknown data set opens with no source
 * selected and no value fields.
 */
package com.callavel.ui.report.chart.wizard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.junit.Test;

import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.ui.chart.data.composite.DialMeterChartDataConfigComposite;
import com.callavel.ui.report.wizard.ReportWizardDriver;

public class ReportChartDataConfigPageTest {

	@Test
	public void pickedTypeGetsItsDataCompositeWhichWritesTheSeriesData() throws Exception {
		ChartWizard chart = new ChartWizard("queryOrder", "name,amount");
		ReportChartDataConfigPage dataPage = chart.pickType("vertical-bar");

		// source, title, category axis, number axis: the fields are the data set's
		List<Combo> combos = ChartWizard.combos(dataPage.getChartGeneralDataConfigComposite());
		// The data set made on the first page, ds1, is already the source.
		assertEquals("ds1", combos.get(0).getText());
		ChartWizard.select(combos.get(2), "name");
		ChartWizard.select(combos.get(3), "amount");
		combos.get(1).setText("销量");
		chart.wizard.click("应用");
		assertTrue(chart.wizard.host.next());
		// The test treats a null result from finish() as success.
		assertNull(chart.wizard.host.finish());

		Element window = chart.wizard.savedWindow().getRootElement();
		// local-name() finds the series whatever namespace the saved window gives it.
		Element series = (Element) window.selectSingleNode("//*[@id='reportChart1']//*[local-name()='series']");
		assertEquals("vertical-bar", series.attributeValue("chart-type"));
		List<?> datas = series.elements("data");
		assertEquals(1, datas.size());
		Element data = (Element) datas.get(0);
		assertEquals("ds1", data.attributeValue("ref"));
		assertEquals("false", data.attributeValue("autoData"));
		assertEquals("销量", data.attributeValue("title"));
		assertEquals("name", data.attributeValue("categoryAxis"));
		assertEquals("amount", data.attributeValue("numberAxis"));
	}

	@Test
	public void dialMeterWhoseDataNamesAnUnknownDataSetOpensWithoutFields() throws Exception {
		ReportWizardDriver wizard = new ReportWizardDriver("report-chart");
		XuiElement series = wizard.host.getXuiDataModel().findElementById("reportChart1").getChildByTagName("chart")
				.getChildByTagName("series-set").getChildByTagName("series");
		// The data refers to 'sales', but only ds1 is offered to the composite, so the ref matches
		// no known data set.
		series.getXuiDataModel().addElement("data", series, null, null, "<data ref=\"sales\" value=\"amount\"/>", null);
		HashMap<String, String[]> fields = new HashMap<String, String[]>();
		fields.put("ds1", new String[] { "name", "amount" });
		List<Combo> combos = ChartWizard.combos(new DialMeterChartDataConfigComposite(wizard.host.getShell(), SWT.NONE,
				series, new String[] { "ds1" }, fields));
		// An index of -1 is SWT's value for no selection, and with no data set matched the value
		// combo gets no items.
		assertEquals(-1, combos.get(0).getSelectionIndex());
		assertEquals(0, combos.get(1).getItemCount());
	}
}
