/*
 * Drives the chart wizard to the property page for a bar or a time-series chart, edits values in
 * its panels, and checks what finish writes into the saved window's chart and series config
 * elements. Only settings that differ from their defaults are written. Text typed into a combo is
 * stored exactly as typed, even a value its list does not offer. Panels are found by class under
 * the page, and the last instance of each class is the one edited.
 */
package com.callavel.ui.report.chart.wizard.view;

import static com.callavel.ui.report.wizard.ReportWizardDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

import com.callavel.ui.chart.property.config.composite.bar.ChartBarDataComposite;
import com.callavel.ui.chart.property.config.composite.general.ChartGenetalTitleComposite;
import com.callavel.ui.chart.property.config.composite.line.ChartLineClassComposite;
import com.callavel.ui.chart.property.config.composite.line.ChartLineGeneralComposite;
import com.callavel.ui.chart.property.config.composite.line.ChartLineMapComposite;
import com.callavel.ui.chart.property.config.composite.time.ChartTimeGeneralComposite;
import com.callavel.ui.chart.property.config.composite.time.ChartTimeMapComposite;
import com.callavel.ui.chart.property.config.composite.time.ChartTimeMarkerComposite;

public class ReportChartPropertyConfigPageTest {

	@Test
	public void editedValueIsWrittenAndDefaultsAreNot() throws Exception {
		ChartWizard chart = new ChartWizard("queryOrder", "name,amount");
		chart.pickType("vertical-bar");
		// The second next() goes from the data page to the property page without choosing any
		// fields.
		assertTrue(chart.wizard.host.next());
		ReportChartPropertyConfigPage page = (ReportChartPropertyConfigPage) chart.wizard.host.getCurrentPage();

		Tree tree = find(page, Tree.class).get(0);
		// The tree holds a general group and then a group for the chart type, each with five
		// panels in this order.
		assertEquals("常规", tree.getItem(0).getText());
		assertEquals(names(tree.getItem(0)), List.of("标题", "副标题", "图例", "注释", "其他"));
		assertEquals("柱图", tree.getItem(1).getText());
		assertEquals(names(tree.getItem(1)), List.of("分类轴", "数据轴", "警戒线", "热点", "其他"));

		// the panels of the type first shown (pie) are disposed once the bar is chosen
		find(last(find(page, ChartGenetalTitleComposite.class)), Text.class).get(0).setText("销售统计");
		// background alpha: 0.6f is the default, 1.0f is not; the foreground alpha stays at its default
		Combo backgroundAlpha = find(last(find(page, ChartLineGeneralComposite.class)), Combo.class).get(0);
		ChartWizard.select(backgroundAlpha, "1.0f");
		// A null result from finish() is taken as success.
		assertNull(chart.wizard.host.finish());

		Element window = chart.wizard.savedWindow().getRootElement();
		Element chartConfig = (Element) window.selectSingleNode("//*[@id='reportChart1']/*[local-name()='chart']/*[local-name()='config']");
		// The chart config holds exactly one child, the edited title, and none of the untouched
		// settings.
		assertEquals(1, chartConfig.elements().size());
		assertEquals("销售统计", chartConfig.element("title").getText());
		Element seriesConfig = (Element) window.selectSingleNode("//*[local-name()='series']/*[local-name()='config']");
		// The series config likewise holds only background-alpha, and the foreground alpha left at
		// its default is absent.
		assertEquals(1, seriesConfig.elements().size());
		assertEquals("1.0f", seriesConfig.element("background-alpha").getText());
	}

	@Test
	public void valuesTypedIntoTheBarPanelsCombosAreWrittenAsTyped() throws Exception {
		ChartWizard chart = new ChartWizard("queryOrder", "name,amount");
		chart.pickType("vertical-bar");
		assertTrue(chart.wizard.host.next());
		ReportChartPropertyConfigPage page = (ReportChartPropertyConfigPage) chart.wizard.host.getCurrentPage();

		// font sizes and an alpha that the lists do not offer, and a format type typed in
		find(last(find(page, ChartGenetalTitleComposite.class)), Combo.class).get(2).setText("13");
		// 0.65f is typed straight into the background alpha combo.
		find(last(find(page, ChartLineGeneralComposite.class)), Combo.class).get(0).setText("0.65f");
		// title font, style, size; label position, tick font, style, size
		find(last(find(page, ChartLineClassComposite.class)), Combo.class).get(2).setText("13");
		find(last(find(page, ChartBarDataComposite.class)), Combo.class).get(2).setText("13");
		find(last(find(page, ChartTimeMarkerComposite.class)), Combo.class).get(2).setText("13");
		// The first combo of the map panel is the tool-tip format type, which is checked below as
		// map-tool-tip-format.
		find(last(find(page, ChartLineMapComposite.class)), Combo.class).get(0).setText("date");
		assertNull(chart.wizard.host.finish());

		Element window = chart.wizard.savedWindow().getRootElement();
		Element chartConfig = (Element) window.selectSingleNode("//*[@id='reportChart1']/*[local-name()='chart']/*[local-name()='config']");
		// A font size combo ends up as the size attribute of the matching font element.
		assertEquals("13", chartConfig.element("title-font").attributeValue("size"));
		Element seriesConfig = (Element) window.selectSingleNode("//*[local-name()='series']/*[local-name()='config']");
		assertEquals("0.65f", seriesConfig.element("background-alpha").getText());
		assertEquals("13", seriesConfig.element("category-title-font").attributeValue("size"));
		assertEquals("13", seriesConfig.element("serie-title-font").attributeValue("size"));
		assertEquals("13", seriesConfig.element("marker-label-font").attributeValue("size"));
		assertEquals("date", seriesConfig.element("map-tool-tip-format").attributeValue("type"));
	}

	@Test
	public void valuesTypedIntoTheTimeSeriesPanelsCombosAreWrittenAsTyped() throws Exception {
		ChartWizard chart = new ChartWizard("queryOrder", "name,amount");
		chart.pickType("time-series");
		assertTrue(chart.wizard.host.next());
		ReportChartPropertyConfigPage page = (ReportChartPropertyConfigPage) chart.wizard.host.getCurrentPage();

		// Combo 1 of the time general panel is the foreground alpha, which is written as
		// foreground-alpha.
		find(last(find(page, ChartTimeGeneralComposite.class)), Combo.class).get(1).setText("0.95f");
		// category type, data axis type
		find(last(find(page, ChartTimeMapComposite.class)), Combo.class).get(1).setText("date");
		assertNull(chart.wizard.host.finish());

		Element window = chart.wizard.savedWindow().getRootElement();
		Element seriesConfig = (Element) window.selectSingleNode("//*[local-name()='series']/*[local-name()='config']");
		assertEquals("0.95f", seriesConfig.element("foreground-alpha").getText());
		// The data axis type combo ends up as the type attribute of map-tool-tip-serie-format.
		assertEquals("date", seriesConfig.element("map-tool-tip-serie-format").attributeValue("type"));
	}

	/**
	 * An empty list throws IndexOutOfBoundsException, which fails the test.
	 */
	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	/**
	 * Collects the texts of an item's direct children in tree order, so they can be compared with
	 * a fixed list.
	 */
	private static List<String> names(TreeItem item) {
		List<String> names = new ArrayList<String>();
		for (TreeItem child : item.getItems()) {
			names.add(child.getText());
		}
		return names;
	}
}
