/*
 * Builds a wizard page for editing a report chart's style settings, where a tree of setting groups
 * on the left picks which editor panel the stack on the right shows. The panels are built over the
 * chart's config element and its series config element. Both elements are found through the
 * report-chart-id parameter, and both are emptied each time the panels are rebuilt. The chart type
 * comes from shared user data under reportChartType, and a chartTypeChanged template event
 * disposes every panel and rebuilds the panels and the tree for the new type. Preview and
 * validation both make every panel save its settings first, so the element tree is current.
 */
package com.callavel.ui.report.chart.wizard.view;

import com.callavel.studio.StudioPlugin;
import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.studio.ui.template.config.model.ITemplateListener;
import com.callavel.studio.ui.template.config.model.TemplateItem;
import com.callavel.studio.ui.template.config.view.AbstractTemplateConfigPage;
import com.callavel.ui.chart.common.ChartConstant;
import com.callavel.ui.chart.property.config.composite.IChartCompositeContainer;
import com.callavel.ui.chart.property.config.composite.area.ChartAreaCompositeContainer;
import com.callavel.ui.chart.property.config.composite.bar.ChartBarCompositeContainer;
import com.callavel.ui.chart.property.config.composite.gantt.ChartGanttCompositeContainer;
import com.callavel.ui.chart.property.config.composite.general.ChartGeneralCommentComposite;
import com.callavel.ui.chart.property.config.composite.general.ChartGeneralLegendComposite;
import com.callavel.ui.chart.property.config.composite.general.ChartGeneralOtherComposite;
import com.callavel.ui.chart.property.config.composite.general.ChartGeneralSubTitleComposite;
import com.callavel.ui.chart.property.config.composite.general.ChartGenetalTitleComposite;
import com.callavel.ui.chart.property.config.composite.line.ChartLineCompositeContainer;
import com.callavel.ui.chart.property.config.composite.meter.ChartMeterCompositeContainer;
import com.callavel.ui.chart.property.config.composite.pie.ChartPieCompositeContainer;
import com.callavel.ui.chart.property.config.composite.radar.ChartRadarCompositeContainer;
import com.callavel.ui.chart.property.config.composite.time.ChartTimeCompositeContainer;
import com.callavel.ui.chart.property.config.composite.xyline.ChartXyLineCompositeContainer;
import com.callavel.ui.chart.property.config.treeviewer.ChartTreeContentProvider;
import com.callavel.ui.chart.property.config.treeviewer.ChartTreeLabelProvider;
import com.callavel.ui.chart.property.config.treeviewer.ChartTreeNode;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;


public class ReportChartPropertyConfigPage extends AbstractTemplateConfigPage {

	/**
	 * Shows one child of contentComposite at a time; setting topControl and then calling layout on
	 * contentComposite switches the visible panel.
	 */
	private StackLayout stackLayout = new StackLayout();
	private Composite contentComposite;
	private ChartGenetalTitleComposite titleComposite;
	private ChartGeneralSubTitleComposite subTitleComposite;
	private ChartGeneralLegendComposite legendComposite;
	private ChartGeneralCommentComposite commentComposite;
	private ChartGeneralOtherComposite otherComposite;
	/**
	 * Type-specific panels for the series, chosen from chartType in createComposites; it also
	 * builds the tree and resolves node ids that are not one of the general ones.
	 */
	private IChartCompositeContainer chartContainer;
	private TreeViewer treeViewer;
	/**
	 * Substrings in this value decide which container class createComposites builds.
	 */
	private String chartType = "";
	private ToolItem previewItem;

	public ReportChartPropertyConfigPage(Composite parent,
			TemplateItem template) {
		super(parent, template);
		// Must be read before createComposites runs, because that method picks the container from
		// it.
		this.chartType = (String) getUserData("reportChartType");
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		this.setLayout(layout);
		Label titleLabel = new Label(this, SWT.NONE);
		titleLabel.setLayoutData(new GridData());
		titleLabel.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		titleLabel.setText("样式配置");
		ToolBar toolBar = new ToolBar(this, SWT.RIGHT);
		toolBar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		previewItem = new ToolItem(toolBar, SWT.PUSH);
		previewItem.setImage(ResourceManager.getPluginImage(
				StudioPlugin.getDefault(), "icons/xui_icons/preview.gif"));
		previewItem.setText("预览");

		new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

		SashForm configPageSashForm = new SashForm(this, SWT.NONE);
		configPageSashForm.setSashWidth(1);
		configPageSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				false, true, 2, 1));

		Composite treeViewerComposite = new Composite(configPageSashForm,
				SWT.NONE);
		treeViewerComposite.setLayout(new FillLayout());

		contentComposite = new Composite(configPageSashForm, SWT.NONE);

		contentComposite.setLayout(this.stackLayout);

		// Panels must exist before the tree is built, since createDefaultTree takes
		// chartContainer, and before topControl can point at titleComposite.
		createComposites();
		stackLayout.topControl = titleComposite;

		// Gives the tree 20 parts and the content stack 80 parts of the sash width.
		configPageSashForm.setWeights(new int[] { 20, 80 });
		treeViewer = new TreeViewer(treeViewerComposite, SWT.BORDER);
		treeViewer.setLabelProvider(new ChartTreeLabelProvider());
		treeViewer.setContentProvider(new ChartTreeContentProvider());
		treeViewer.setInput(ChartConstant.createDefaultTree(chartType,
				chartContainer));
		treeViewer.expandAll();
		// Highlights the first item in the widget directly; the title panel was already made
		// topControl above.
		treeViewer.getTree().select(treeViewer.getTree().getItem(0));

		addListeners();
	}

	/**
	 * Walks from the element with the report-chart-id parameter's id to its chart child, then to
	 * that chart's config child and to series-set/series and its config child; the chain assumes
	 * each of these children exists.
	 */
	private void createComposites() {
		String reportChartId = getParam("report-chart-id");
		XuiElement chartElement = xuiDataModel.findElementById(reportChartId)
				.getChildByTagName("chart");
		XuiElement chartConfigElement = chartElement
				.getChildByTagName("config");
		XuiElement seriesElement = chartElement.getChildByTagName("series-set")
				.getChildByTagName("series");
		XuiElement seriesConfigElement = seriesElement
				.getChildByTagName("config");
		// Both config elements are emptied before the panels are made, so settings from an earlier
		// build or chart type do not carry over.
		chartConfigElement.removeAllChildren();
		seriesConfigElement.removeAllChildren();
		this.titleComposite = new ChartGenetalTitleComposite(this.contentComposite,
				SWT.NONE, chartConfigElement);
		this.subTitleComposite = new ChartGeneralSubTitleComposite(
				this.contentComposite, SWT.NONE, chartConfigElement);
		this.legendComposite = new ChartGeneralLegendComposite(
				this.contentComposite, SWT.NONE, chartConfigElement);
		this.commentComposite = new ChartGeneralCommentComposite(
				this.contentComposite, SWT.NONE, chartConfigElement);
		this.otherComposite = new ChartGeneralOtherComposite(
				this.contentComposite, SWT.NONE, chartConfigElement);
		// Matching is by substring and the first match wins, so order counts: xy-line also
		// contains line, and the xy-line test must come before the line test to get the xy-line
		// container.
		if (chartType.indexOf("pie") != -1) {
			chartContainer = new ChartPieCompositeContainer(contentComposite,
					SWT.NONE, seriesElement, chartType);
		} else if (chartType.indexOf("bar") != -1) {
			chartContainer = new ChartBarCompositeContainer(contentComposite,
					SWT.NONE, seriesElement, chartType);
		} else if (chartType.indexOf("area") != -1) {
			chartContainer = new ChartAreaCompositeContainer(contentComposite,
					SWT.NONE, seriesElement, chartType);
		} else if (chartType.indexOf("xy-line") != -1) {
			chartContainer = new ChartXyLineCompositeContainer(
					contentComposite, SWT.NONE, seriesElement, chartType);
		} else if (chartType.indexOf("line") != -1) {
			chartContainer = new ChartLineCompositeContainer(contentComposite,
					SWT.NONE, seriesElement, chartType);
		} else if (chartType.indexOf("time") != -1) {
			chartContainer = new ChartTimeCompositeContainer(contentComposite,
					SWT.NONE, seriesElement, chartType);
		} else if (chartType.indexOf("meter") != -1) {
			chartContainer = new ChartMeterCompositeContainer(contentComposite,
					SWT.NONE, seriesElement, chartType);
		} else if (chartType.indexOf("gantt") != -1) {
			chartContainer = new ChartGanttCompositeContainer(contentComposite,
					SWT.NONE, seriesElement, chartType);
		} else if (chartType.indexOf("radar") != -1) {
			chartContainer = new ChartRadarCompositeContainer(contentComposite,
					SWT.NONE, seriesElement, chartType);
		}
	}

	private void addListeners() {
		// Lets the anonymous listener read user data and the page's current titleComposite field
		// after a rebuild.
		final ReportChartPropertyConfigPage me = this;
		this.addTemplateListener(new ITemplateListener() {
			public void execute(String event, Map<String, Object> userData) {
				// The rebuild runs only for this event name, which the chart type page fires when
				// the chosen type differs from the one it was shown with.
				if (event.equals("chartTypeChanged")) {
					String reportChartId = getParam("report-chart-id");
					XuiElement chartElement = xuiDataModel.findElementById(
							reportChartId).getChildByTagName("chart");
					chartElement.getChildByTagName("config")
							.removeAllChildren();
					chartElement.getChildByTagName("series-set")
							.getChildByTagName("series")
							.getChildByTagName("config").removeAllChildren();
					// Tree input is cleared first, so the tree holds no nodes for the old
					// container while its panels are disposed.
					treeViewer.setInput(null);
					treeViewer.refresh();
					chartType = (String) me.getUserData("reportChartType");
					// Old panels are disposed before createComposites adds new ones to
					// contentComposite; without this the old controls would stay as children of
					// the stack.
					for (Control child : contentComposite.getChildren()) {
						child.dispose();
					}
					createComposites();
					treeViewer
							.setInput(ChartConstant.createDefaultTree(
									chartType, chartContainer));
					treeViewer.refresh();
					// Puts the new title panel on top and lays it out, to match the first tree
					// item selected below.
					stackLayout.topControl = me.titleComposite;
					contentComposite.layout();
					treeViewer.expandAll();
					treeViewer.getTree()
							.select(treeViewer.getTree().getItem(0));
				}
			}
		});
		this.treeViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						// An empty selection leaves the current panel showing.
						if (event.getSelection().isEmpty()) {
							System.out.println("Selected Nothing");
							return;
						}
						if (event.getSelection() instanceof IStructuredSelection) {
							IStructuredSelection selection = (IStructuredSelection) event
									.getSelection();
							// Ids of all selected nodes are joined with a comma and a space, and
							// the trailing separator is cut off. For example, one node 105 gives
							// 105, while nodes 103 and 105 give 103, 105, which matches no general
							// id and goes to the container lookup.
							StringBuffer buffer = new StringBuffer();
							for (Iterator iter = selection.iterator(); iter
									.hasNext();) {
								ChartTreeNode element = (ChartTreeNode) iter
										.next();
								String id = (((ChartTreeNode) element).getId());
								buffer.append("" + id);
								buffer.append(", ");
							}
							if (buffer.length() > 0)
								buffer.setLength(buffer.length() - 2);
							String nodeId = buffer.toString();
							// Ids 10 and 101 show the title panel; 103, 105, 107 and 109 show the
							// subtitle, legend, comment and other panels.
							if (nodeId.equalsIgnoreCase("10") || nodeId.equalsIgnoreCase("101")){
								stackLayout.topControl = titleComposite;
							}
							else if (nodeId.equalsIgnoreCase("103")){
								stackLayout.topControl = subTitleComposite;
							}
							else if (nodeId.equalsIgnoreCase("105")){
								stackLayout.topControl = legendComposite;
							}
							else if (nodeId.equalsIgnoreCase("107")){
								stackLayout.topControl = commentComposite;
							}
							else if (nodeId.equalsIgnoreCase("109")){
								stackLayout.topControl = otherComposite;
							}
							else{
								// Any other id is resolved by the chart-type container, and the
								// composite it returns becomes the top control.
								Composite comp = chartContainer
										.findParticularComposite(nodeId);
								stackLayout.topControl = comp;
							}
							// Needed for the stack to display the newly chosen topControl.
							contentComposite.layout();
						}
					}
				});
		previewItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				preview();
			}
		});
	}

	/**
	 * Each general panel and the type container write their current widget values back; preview
	 * and isValidation call this before anything else.
	 */
	private void saveAllConfigs() {
		this.titleComposite.saveSelfConfig();
		this.subTitleComposite.saveSelfConfig();
		this.legendComposite.saveSelfConfig();
		this.commentComposite.saveSelfConfig();
		this.otherComposite.saveSelfConfig();
		this.chartContainer.saveConfig();
	}

	/**
	 * Saves all settings, then opens a preview dialog on the element with the report-chart-id id,
	 * passing a default image path under the template directory's config/images folder.
	 */
	public void preview() {
		saveAllConfigs();
		String reportChartId = getParam("report-chart-id");
		XuiElement reportChartElement = xuiDataModel
				.findElementById(reportChartId);
		String iconPath = template.getDirPath()
				+ "/config/images/runtime_default_chart.gif";
		new ReportChartPreviewDialog(getShell(), reportChartElement, iconPath)
				.open();
	}

	/**
	 * Saves all settings and returns null, so this page never reports a validation error.
	 */
	@Override
	public String isValidation() {
		saveAllConfigs();
		return null;
	}
}
