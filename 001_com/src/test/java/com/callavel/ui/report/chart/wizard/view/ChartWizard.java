package com.callavel.ui.report.chart.wizard.view;

import static com.callavel.ui.report.wizard.ReportWizardDriver.find;

import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import com.callavel.studio.ui.editors.xui.W3cDocumentHelper;
import com.callavel.ui.report.wizard.ReportWizardDriver;

/**
 * The chart wizard (template report-chart) in the example host, driven as a user would: data set
 * page, type page, data page, property page.
 */
public class ChartWizard {
	public final ReportWizardDriver wizard;

	/**
	 * Opens the wizard, gives the data set the action and its columns and goes to the type page.
	 */
	public ChartWizard(String action, String columns) throws Exception {
		wizard = new ReportWizardDriver("report-chart");
		wizard.actionDataSet(action, columns);
		if (!wizard.host.next()) throw new AssertionError(wizard.host.getMessage());
	}

	/**
	 * On the type page: picks the chart type in its tree and goes on to the data page.
	 */
	public ReportChartDataConfigPage pickType(String chartType) {
		Tree tree = find(wizard.host.getCurrentPage(), Tree.class).get(0);
		for (TreeItem group : tree.getItems()) {
			for (TreeItem item : group.getItems()) {
				if (chartType.equals(item.getData())) {
					tree.setSelection(item);
					Event event = new Event();
					event.item = item;
					tree.notifyListeners(SWT.Selection, event);
					if (!wizard.host.next()) throw new AssertionError(wizard.host.getMessage());
					return (ReportChartDataConfigPage) wizard.host.getCurrentPage();
				}
			}
		}
		throw new AssertionError("no chart type " + chartType);
	}

	public static void select(Combo combo, String item) {
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	public static List<Combo> combos(Composite composite) {
		return find(composite, Combo.class);
	}

	/**
	 * The report chart element as the preview dialog hands it to the renderer (same text steps).
	 */
	public Element chartElement() throws Exception {
		String text = W3cDocumentHelper.asXML(wizard.host.getXuiDataModel().findElementById("reportChart1").getOriginElement());
		return DocumentHelper.parseText(text.replaceAll("xhtml:", "").replaceAll("xmlns=\"\"", "").replaceAll("&", "&amp;"))
				.getRootElement();
	}
}
