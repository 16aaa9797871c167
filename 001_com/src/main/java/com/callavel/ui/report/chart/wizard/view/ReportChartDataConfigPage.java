/*
 * Builds the chart data page of a report chart wizard: it reads the report, business or common
 * data element named by the wizard's user data, lists that dataset's field names, and shows one
 * chart-type-specific configuration composite in a stack layout. The constructor must run
 * loadDataSource before initUi, because the composite built there takes chartType, datasetNames
 * and fieldNamesByDataset, and initUi before addListeners, which hooks the preview button that
 * initUi creates. Edits are written back through saveChartConfig when the page is hidden,
 * validated or previewed. A chart type or dataset change clears the series data children and
 * rebuilds the composite.
 */
package com.callavel.ui.report.chart.wizard.view;

import com.callavel.studio.StudioPlugin;
import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.studio.ui.template.config.model.ITemplateListener;
import com.callavel.studio.ui.template.config.model.TemplateItem;
import com.callavel.studio.ui.template.config.view.AbstractTemplateConfigPage;
import com.callavel.ui.chart.data.composite.ArcDialMeterChartDataConfigComposite;
import com.callavel.ui.chart.data.composite.ChartGeneralDataConfigComposite;
import com.callavel.ui.chart.data.composite.DialMeterChartDataConfigComposite;
import com.callavel.ui.chart.data.composite.GanttChartDataConfigComposite;
import com.callavel.ui.chart.data.composite.PieChartDataConfigComposite;
import com.callavel.ui.chart.data.composite.SimpleMeterChartDataConfigComposite;
import com.callavel.ui.chart.data.composite.ThermometerlMeterChartDataConfigComposite;
import com.callavel.ui.report.wizard.composite.dataset.ReportDataFeildTree;
import com.callavel.ui.report.wizard.composite.dataset.ReportDataSourceTree;
import com.callavel.ui.report.wizard.composite.dataset.ReportDataSourceTreeHelper;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * 取数界面
 * 
 */
public class ReportChartDataConfigPage extends AbstractTemplateConfigPage {

	/**
	 * Holds the config composite inside chartHolder and shows only its topControl;
	 * createChartComposite swaps that control.
	 */
	private StackLayout stackLayout = new StackLayout();

	private String[] datasetNames;
	/**
	 * Chart type from the wizard's user data; it is matched by substring, so a value takes the
	 * branch of whichever test it meets first.
	 */
	private String chartType = "";
	/**
	 * Maps a dataset name to the names of its field children; entries put by earlier reloads stay
	 * in the map, and a missing dataset name is stored under the null key, which HashMap accepts.
	 */
	private HashMap<String, String[]> fieldNamesByDataset = new HashMap<String, String[]>();
	private ToolItem previewItem;
	private XuiElement reportDataElement;
	private XuiElement reportChartElement;
	/**
	 * The series node under chart/series-set in the chart element; its "data" children are removed
	 * when the chart type or dataset changes.
	 */
	private XuiElement seriesElement;

	private XuiElement bizDataElement;

	private XuiElement commonDataElement;
	private ReportDataSourceTree dataSourceTree;

	private Composite chartHolder;
	private PieChartDataConfigComposite pieChartConfig;
	private ChartGeneralDataConfigComposite chartGeneralConfig;
	private GanttChartDataConfigComposite ganttChartConfig;
	private SimpleMeterChartDataConfigComposite simpleMeterChartConfig;
	private DialMeterChartDataConfigComposite dialMeterChartConfig;
	private ArcDialMeterChartDataConfigComposite arcDialMeterChartConfig;
	private ThermometerlMeterChartDataConfigComposite thermometerMeterChartConfig;

	public ReportChartDataConfigPage(Composite parent, TemplateItem template) {
		super(parent, template);
		loadDataSource();
		initUi();
		addListeners();
	}

	/**
	 * Resolves the data elements by the ids in the page parameters, then builds dataSourceTree
	 * from the one that datasetType names; for any other datasetType the tree stays the empty one
	 * created first, so items gets length zero.
	 */
	private void loadDataSource() {
		reportDataElement = xuiDataModel
				.findElementById(getParam("report-data-id"));
		bizDataElement = xuiDataModel
				.findElementById(getParam("biz-data-id"));
		commonDataElement = xuiDataModel
				.findElementById(getParam("common-data-id"));
		reportChartElement = xuiDataModel.findElementById(getParam("report-chart-id"));
		// 获得chart中series元素
		seriesElement = reportChartElement.getChildByTagName("chart").getChildByTagName("series-set").getChildByTagName("series");
		// Requires the chart element to hold chart, series-set and series in that nesting, since
		// the lookups above are chained.
		dataSourceTree = new ReportDataSourceTree();
		chartType = (String) getUserData("reportChartType");
		if ("reportData".equals(getUserData("datasetType"))) {
			dataSourceTree = ReportDataSourceTreeHelper.analyseReportData(reportDataElement, reportDataElement.getProperyValue("id"));
		} else if ("bizData".equals(getUserData("datasetType"))) {
			dataSourceTree = ReportDataSourceTreeHelper.analyseBIZData(bizDataElement, bizDataElement.getProperyValue("id"));
		} else if ("commonData".equals(getUserData("datasetType"))) {
			dataSourceTree = ReportDataSourceTreeHelper.analyseCommonData(commonDataElement, commonDataElement.getProperyValue("id"));
		}

		String name = (String) getUserData("datasetName");
		// An empty or null dataset name yields null datasetNames rather than a one-element array
		// holding it.
		if (!"".equals(name) && name != null) {
			this.datasetNames = new String[] { name };
		} else {
			this.datasetNames = null;
		}
		// Each slot takes the name of the ReportDataFeildTree child at the same index; other child
		// types leave a null slot, so children [field a, other, field b] give {"a", null, "b"}.
		String[] items = new String[dataSourceTree.getChildren().size()];
		for (int x = 0; x < dataSourceTree.getChildren().size(); x++) {
			Object child = dataSourceTree.getChildren().get(x);
			if (child instanceof ReportDataFeildTree) {
				items[x] = ((ReportDataFeildTree) child).getName();
			}
		}
		fieldNamesByDataset.put(name, items);
	}

	/**
	 * 创建图表配置组件
	 */
	private void createChartComposite() {
		// Kept so the composite shown before this call can be disposed once a new one replaces it.
		Control previous = stackLayout.topControl;

		// 饼图配置
		if (chartType.indexOf("pie") != -1) {
			pieChartConfig = new PieChartDataConfigComposite(chartHolder,SWT.NONE, seriesElement, datasetNames, fieldNamesByDataset);
			stackLayout.topControl = pieChartConfig;

		}
		// 普通图表配置
		else if (chartType.indexOf("bar") != -1
				|| chartType.indexOf("xy-line") != -1
				|| chartType.indexOf("line") != -1
				|| chartType.indexOf("area") != -1
				|| chartType.indexOf("time") != -1
				|| chartType.indexOf("radar") != -1) {
			chartGeneralConfig = new ChartGeneralDataConfigComposite(chartHolder,SWT.NONE, seriesElement, datasetNames, fieldNamesByDataset);
			stackLayout.topControl = chartGeneralConfig;
		}

		// 简单仪表盘表配置
		else if (chartType.indexOf("simple-meter") != -1) {
			simpleMeterChartConfig = new SimpleMeterChartDataConfigComposite(chartHolder,SWT.NONE, seriesElement, datasetNames, fieldNamesByDataset);
			stackLayout.topControl = simpleMeterChartConfig;
		}
		// 弧角仪表盘图配置
		else if (chartType.indexOf("arc-dial-meter") != -1) {
			arcDialMeterChartConfig = new ArcDialMeterChartDataConfigComposite(chartHolder,SWT.NONE, seriesElement, datasetNames, fieldNamesByDataset);
			stackLayout.topControl = arcDialMeterChartConfig;
		}

		// 圆盘表配置
		else if (chartType.indexOf("dial-meter") != -1) {
			dialMeterChartConfig = new DialMeterChartDataConfigComposite(chartHolder,SWT.NONE, seriesElement, datasetNames, fieldNamesByDataset);
			stackLayout.topControl = dialMeterChartConfig;
		}
		// 温度计表配置
		else if (chartType.indexOf("thermometer-meter") != -1) {
			thermometerMeterChartConfig = new ThermometerlMeterChartDataConfigComposite(chartHolder,SWT.NONE, seriesElement, datasetNames, fieldNamesByDataset);
			stackLayout.topControl = thermometerMeterChartConfig;
		}
		// 甘特图配置
		else if (chartType.indexOf("gantt") != -1) {
			ganttChartConfig = new GanttChartDataConfigComposite(chartHolder,SWT.NONE, seriesElement, datasetNames, fieldNamesByDataset);
			stackLayout.topControl = ganttChartConfig;
		}
		setSize(615,540);
		// If no test matched, topControl is unchanged and equals previous, so nothing is disposed;
		// when the type changes, for example from pie to bar, the pie composite is disposed after
		// the general one is on top.
		if (previous != null && previous != stackLayout.topControl) {
			previous.dispose();
		}
		chartHolder.layout();
	}

	/**
	 * Two-column grid: a title label and a right-aligned preview toolbar on the first row, then a
	 * separator and the chart holder each spanning both columns, with the holder taking all extra
	 * height.
	 */
	private void initUi() {
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		this.setLayout(layout);

		Label label = new Label(this, SWT.NONE);
		label.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		label.setText("图表数据");

		ToolBar toolBar = new ToolBar(this, SWT.RIGHT);
		toolBar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));

		previewItem = new ToolItem(toolBar, SWT.PUSH);// 预览按钮添加
		previewItem.setImage(ResourceManager.getPluginImage(StudioPlugin
				.getDefault(), "icons/xui_icons/preview.gif"));
		previewItem.setText("预览");

		Label separatorLine = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 2,1);
		separatorLine.setLayoutData(gridData);
		// 底部区域
		chartHolder = new Composite(this, SWT.NONE);
		chartHolder.setLayout(stackLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1);
		chartHolder.setLayoutData(gridData);

		createChartComposite();
		chartHolder.layout();

	}

	/**
	 * Saves the composite's edits first so reportChartElement holds them, then opens a dialog that
	 * renders that element; the template's runtime_default_chart.gif is the image shown when
	 * rendering gives no path.
	 */
	public void preview() {
		// 保存图表配置
		saveChartConfig();
		String imagePath = template.getDirPath()
				+ "/config/images/runtime_default_chart.gif";
		ReportChartPreviewDialog chartPreviewDialog = new ReportChartPreviewDialog(
				this.getShell(), reportChartElement, imagePath);
		chartPreviewDialog.open();
	}

	/**
	 * Calls saveSelfConfig on the composite matching chartType, tested in the same order as
	 * createChartComposite; a chartType matching none saves nothing.
	 */
	private void saveChartConfig() {
		// 饼图配置
		if (chartType.indexOf("pie") != -1) {

			pieChartConfig.saveSelfConfig();

		}
		// 普通图表配置
		else if (chartType.indexOf("bar") != -1
				|| chartType.indexOf("xy-line") != -1
				|| chartType.indexOf("line") != -1
				|| chartType.indexOf("area") != -1
				|| chartType.indexOf("time") != -1
				|| chartType.indexOf("radar") != -1) {
			chartGeneralConfig.saveSelfConfig();
		}

		// 简单仪表盘表配置
		else if (chartType.indexOf("simple-meter") != -1) {
			simpleMeterChartConfig.saveSelfConfig();
		}
		// 弧角仪表盘图配置
		else if (chartType.indexOf("arc-dial-meter") != -1) {
			arcDialMeterChartConfig.saveSelfConfig();
		}

		// 圆盘表配置
		else if (chartType.indexOf("dial-meter") != -1) {
			dialMeterChartConfig.saveSelfConfig();
		}
		// 温度计表配置
		else if (chartType.indexOf("thermometer-meter") != -1) {
			thermometerMeterChartConfig.saveSelfConfig();
		}

		// 甘特图配置
		else if (chartType.indexOf("gantt") != -1) {
			ganttChartConfig.saveSelfConfig();
		}

	}

	private void addListeners() {
		previewItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				preview();
			}
		});

		this.addTemplateListener(new ITemplateListener() {
			// On a chart type or dataset change, loadDataSource re-reads chartType and the field
			// names before createChartComposite builds and swaps in the new composite, an order
			// the rebuild depends on.
			public void execute(String type, Map<String, Object> map) {
				// 图表类型或数据集改变
				if (type.equals("chartTypeChanged")
						|| type.equals("dataSetChanged")) {
					// 当类型改变的时候，删除sereis之前子节点
					seriesElement.removeChildren("data");
					loadDataSource();
					createChartComposite();
				}

			}
		});
	}

	/**
	 * Saves the current edits before the page is hidden and always allows hiding by returning
	 * true.
	 */
	public boolean hide() {
		// 保存图表配置
		saveChartConfig();
		return true;
	}

	/**
	 * Saves the current edits when leaving the page and always returns null.
	 */
	public String isValidation() {
		// 切换页面，保存赋值
		saveChartConfig();

		return null;
	}

	/**
	 * These accessors expose the last composite created for each chart type; after a switch to
	 * another type the old field still holds its composite, which createChartComposite has
	 * disposed.
	 */
	public PieChartDataConfigComposite getPieChartDataConfigComposite() {
		return pieChartConfig;
	}

	public void setPieChartDataConfigComposite(
			PieChartDataConfigComposite pieChartDataConfigComposite) {
		this.pieChartConfig = pieChartDataConfigComposite;
	}

	public ChartGeneralDataConfigComposite getChartGeneralDataConfigComposite() {
		return chartGeneralConfig;
	}

	public void setChartGeneralDataConfigComposite(
			ChartGeneralDataConfigComposite chartGeneralDataConfigComposite) {
		this.chartGeneralConfig = chartGeneralDataConfigComposite;
	}

	public GanttChartDataConfigComposite getGanttChartDataConfigComposite() {
		return ganttChartConfig;
	}

	public void setGanttChartDataConfigComposite(
			GanttChartDataConfigComposite ganttChartDataConfigComposite) {
		this.ganttChartConfig = ganttChartDataConfigComposite;
	}

	public SimpleMeterChartDataConfigComposite getSimpleMeterChartDataConfigComposite() {
		return simpleMeterChartConfig;
	}

	public void setSimpleMeterChartDataConfigComposite(
			SimpleMeterChartDataConfigComposite simpleMeterChartDataConfigComposite) {
		this.simpleMeterChartConfig = simpleMeterChartDataConfigComposite;
	}

	public DialMeterChartDataConfigComposite getDialMeterChartDataConfigComposite() {
		return dialMeterChartConfig;
	}

	public void setDialMeterChartDataConfigComposite(
			DialMeterChartDataConfigComposite dialMeterChartDataConfigComposite) {
		this.dialMeterChartConfig = dialMeterChartDataConfigComposite;
	}

	public ArcDialMeterChartDataConfigComposite getArcDialMeterChartDataConfigComposite() {
		return arcDialMeterChartConfig;
	}

	public void setArcDialMeterChartDataConfigComposite(
			ArcDialMeterChartDataConfigComposite arcDialMeterChartDataConfigComposite) {
		this.arcDialMeterChartConfig = arcDialMeterChartDataConfigComposite;
	}

	public ThermometerlMeterChartDataConfigComposite getThermometerlMeterChartDataConfigComposite() {
		return thermometerMeterChartConfig;
	}

	public void setThermometerlMeterChartDataConfigComposite(
			ThermometerlMeterChartDataConfigComposite thermometerlMeterChartDataConfigComposite) {
		this.thermometerMeterChartConfig = thermometerlMeterChartDataConfigComposite;
	}

}
