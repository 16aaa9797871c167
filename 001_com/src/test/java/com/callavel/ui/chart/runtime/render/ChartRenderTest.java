/*
 * Drives the chart wizard from picking a type to mapping the data set's name and amount columns.
 * It then renders the resulting chart element with ChartRender and checks that the written image
 * file has the pixel size that was asked for. A null element, or one whose series carries no chart
 * type, yields null instead of a path.
 */
package com.callavel.ui.chart.runtime.render;

import static com.callavel.ui.report.wizard.ReportWizardDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.dom4j.DocumentHelper;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.callavel.ui.chart.data.composite.DialMeterChartDataConfigComposite;
import com.callavel.ui.report.chart.wizard.view.ChartWizard;
import com.callavel.ui.report.chart.wizard.view.ReportChartDataConfigPage;

/**
 * The preview: the chart element as the wizard's pages left it, drawn to an image file.
 */
public class ChartRenderTest {

	@Test
	public void pieRendersToAnImageOfTheAskedSize() throws Exception {
		ChartWizard chart = new ChartWizard("queryOrder", "name,amount");
		// The pie composite takes the fields at combos 1 and 2, while the bar's general composite
		// takes them at combos 2 and 3, after the source and title combos.
		List<Combo> combos = ChartWizard.combos(chart.pickType("pie").getPieChartDataConfigComposite());
		ChartWizard.select(combos.get(1), "name");
		ChartWizard.select(combos.get(2), "amount");
		assertTrue(chart.wizard.host.next());
		assertImage(new ChartRender(chart.chartElement(), 450, 300).executeChart(), 450, 300);
	}

	@Test
	public void barRendersToAnImageOfTheAskedSize() throws Exception {
		ChartWizard chart = new ChartWizard("queryOrder", "name,amount");
		List<Combo> combos = ChartWizard.combos(chart.pickType("vertical-bar-3d").getChartGeneralDataConfigComposite());
		ChartWizard.select(combos.get(2), "name");
		ChartWizard.select(combos.get(3), "amount");
		// As in the data page test, Apply is pressed before next() so the chosen fields are
		// written into the chart element.
		chart.wizard.click("应用");
		assertTrue(chart.wizard.host.next());
		assertImage(new ChartRender(chart.chartElement(), 300, 200).executeChart(), 300, 200);
	}

	@Test
	public void dialMeterWithARangeRendersToAnImageOfTheAskedSize() throws Exception {
		ChartWizard chart = new ChartWizard("queryOrder", "name,amount");
		ReportChartDataConfigPage dataPage = chart.pickType("dial-meter");
		DialMeterChartDataConfigComposite meter = dataPage.getDialMeterChartDataConfigComposite();
		List<Combo> combos = ChartWizard.combos(meter);
		// The meter takes the data set first and then the value field.
		ChartWizard.select(combos.get(0), "ds1");
		ChartWizard.select(combos.get(1), "amount");
		// lower and upper bound, hidden team id, range start, end and colour
		List<Text> texts = find(meter, Text.class);
		// Sets an upper bound of 50 and one range from 0 to 30, while the lower bound and the
		// colour keep what the composite gave them.
		texts.get(1).setText("50");
		texts.get(3).setText("0");
		texts.get(4).setText("30");
		chart.wizard.click("应用");
		assertTrue(chart.wizard.host.next());
		assertImage(new ChartRender(chart.chartElement(), 240, 240).executeChart(), 240, 240);
	}

	@Test
	public void elementWithoutASeriesTypeGivesNoImage() throws Exception {
		// the preview dialog then shows the template's default image
		assertNull(new ChartRender(null, 450, 300).executeChart());
		// This series has an empty ref and no chart-type attribute.
		assertNull(new ChartRender(DocumentHelper.parseText(
				"<report-chart><chart><config/><series-set><series ref=''/></series-set></chart></report-chart>").getRootElement(),
				450, 300).executeChart());
	}

	/**
	 * Reads the image back from the returned path, so a null path or a file ImageIO cannot read
	 * fails the test with an exception instead of passing.
	 */
	private static void assertImage(String path, int width, int height) throws Exception {
		BufferedImage image = ImageIO.read(new File(path));
		assertEquals(width, image.getWidth());
		assertEquals(height, image.getHeight());
	}
}
