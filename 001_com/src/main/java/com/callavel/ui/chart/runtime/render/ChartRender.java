/*
 * executeChart takes the chart type from the first series and keeps it in a field that setting,
 * createChart and createMeterPlot all read, so they run only after it is set, and each call
 * replaces it. createChart turns the sample records into a JFreeChart dataset and chart chosen by
 * that type. applyPlotConfig then styles the plot and its axes from the series config, and
 * applyChartConfig styles titles, legend, comment, background, border and anti-aliasing from the
 * chart config. Every lookup goes through setting, so a missing setting, or no config at all,
 * draws with the type's defaults; any failure ends in a null path.
 */
package com.callavel.ui.chart.runtime.render;

import com.callavel.ui.chart.runtime.data.ChartTempDataHelper;
import com.callavel.ui.chart.util.ChartConfigHelper;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.RenderingHints;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DialShape;
import org.jfree.chart.plot.MeterInterval;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.SpiderWebPlot;
import org.jfree.chart.plot.ThermometerPlot;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.plot.dial.ArcDialFrame;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialCap;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.DialValueIndicator;
import org.jfree.chart.plot.dial.StandardDialFrame;
import org.jfree.chart.plot.dial.StandardDialRange;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.chart.renderer.category.GradientBarPainter;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.Range;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.gantt.Task;
import org.jfree.data.gantt.TaskSeries;
import org.jfree.data.gantt.TaskSeriesCollection;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleEdge;

/**
 * Draws a chart element of the report (its "chart" child: "config", "series-set/series" with its
 * "data" and "config") to a PNG image file, with the sample records of ChartTempDataHelper for
 * the fields the data elements name. Settings absent from the element are drawn with their
 * defaults from ChartConfigHelper.
 */
public class ChartRender {

	/**
	 * Shared by every instance; SimpleDateFormat keeps parse state, so parseDate locks on it.
	 * Month and day may be written with one or two digits.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-M-d");

	private Element rootElement;
	private int width;
	private int height;
	/**
	 * Set from the series' chart-type attribute on each executeChart call.
	 */
	private String chartType;

	/**
	 * @param rootElement
	 *            the report chart element, or its "chart" child
	 */
	public ChartRender(Element rootElement, int width, int height) {
		this.rootElement = rootElement;
		this.width = width;
		this.height = height;
	}

	/**
	 * The path of the image file drawn, width by height pixels; null when there is no element, no
	 * series, a chart type that is not drawn, or data that cannot be drawn (the caller then shows
	 * its default image).
	 */
	public String executeChart() {
		if (rootElement == null) return null;
		try {
			// The given element if it is named chart, otherwise the first such descendant found
			// depth-first in document order.
			Element chart = findChart(rootElement);
			Element seriesSet = chart == null ? null : chart.element("series-set");
			// Only the first series of the set is drawn.
			Element series = seriesSet == null ? null : seriesSet.element("series");
			if (series == null) return null;
			chartType = series.attributeValue("chart-type");
			if (chartType == null) return null;
			// Sample records for the data sets that the series-set names, later looked up by id in
			// records.
			Document data = ChartTempDataHelper.generateTempDataDoc(seriesSet);
			Element seriesConfig = series.element("config");
			// Either config element may be null; setting then falls back to the chart type's
			// defaults.
			JFreeChart jfreeChart = createChart(series, data, seriesConfig, chart.element("config"));
			if (jfreeChart == null) return null;
			applyPlotConfig(jfreeChart.getPlot(), seriesConfig);
			applyChartConfig(jfreeChart, chart.element("config"));
			// A new temporary file for each call, deleted when the JVM exits.
			File file = File.createTempFile("chart", ".png");
			file.deleteOnExit();
			ChartUtilities.saveChartAsPNG(file, jfreeChart, width, height);
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private Element findChart(Element element) {
		if (element.getName().equals("chart")) return element;
		List<?> children = element.elements();
		for (int i = 0; i < children.size(); i++) {
			Element found = findChart((Element) children.get(i));
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * The records of the data set with this id, in order; none for an unknown id.
	 */
	private List<Element> records(Document data, String ref) {
		List<Element> result = new ArrayList<Element>();
		List<?> datasets = data.getRootElement().elements();
		for (int i = 0; i < datasets.size(); i++) {
			Element dataset = (Element) datasets.get(i);
			// String.valueOf turns a null ref into the text "null" instead of throwing; every data
			// set with a matching id adds its records, in document order.
			if (String.valueOf(ref).equals(dataset.attributeValue("id"))) {
				List<?> records = dataset.element("datas").elements("record");
				for (int j = 0; j < records.size(); j++) {
					result.add((Element) records.get(j));
				}
			}
		}
		return result;
	}

	/**
	 * The data element's ref, or the series' own when it has none.
	 */
	private String ref(Element series, Element data) {
		String ref = data.attributeValue("ref");
		// An absent or empty ref on the data element falls back to the series' own ref.
		return ref == null || ref.equals("") ? series.attributeValue("ref") : ref;
	}

	private JFreeChart createChart(Element series, Document data, Element seriesConfig, Element chartConfig) throws Exception {
		String title = setting(chartConfig, "title").getText();
		boolean legend = Boolean.parseBoolean(setting(chartConfig, "legend").attributeValue("visible"));
		String categoryLabel = setting(seriesConfig, "category-title").getText();
		String valueLabel = setting(seriesConfig, "serie-title").getText();
		// Any type name containing horizontal lies on its side; only the area, line, bar and
		// xy-line factories use this.
		PlotOrientation orientation = chartType.indexOf("horizontal") != -1 ? PlotOrientation.HORIZONTAL : PlotOrientation.VERTICAL;
		List<?> datas = series.elements("data");
		// Pipes bound the name so a whole-name test works: "|pie-3d|" is found in "|pie|pie-3d|",
		// but a longer name that merely contains pie is not.
		String flag = "|" + chartType + "|";

		if ("|pie|pie-3d|".indexOf(flag) != -1) {
			DefaultPieDataset dataset = new DefaultPieDataset();
			// Only the first data element feeds a pie; each record adds one slice keyed by its
			// category field, and a repeated key replaces the earlier value.
			Element first = series.element("data");
			if (first == null) return null;
			List<Element> records = records(data, ref(series, first));
			for (int i = 0; i < records.size(); i++) {
				Element record = records.get(i);
				dataset.setValue(record.elementText(first.attributeValue("categoryAxis")),
						Double.parseDouble(record.elementText(first.attributeValue("numberAxis"))));
			}
			return chartType.equals("pie-3d") ? ChartFactory.createPieChart3D(title, dataset, legend, true, false)
					: ChartFactory.createPieChart(title, dataset, legend, true, false);
		}
		// A name containing bar, area or line (but not xy-line), or exactly radar, makes a
		// category dataset; stacked-bar-3d lands here, while xy-line goes on to the XY branch.
		if (chartType.indexOf("bar") != -1 || chartType.indexOf("area") != -1 || chartType.equals("radar")
				|| (chartType.indexOf("line") != -1 && chartType.indexOf("xy-line") == -1)) {
			DefaultCategoryDataset dataset = new DefaultCategoryDataset();
			for (int i = 0; i < datas.size(); i++) {
				Element dataElement = (Element) datas.get(i);
				// autoData is compared case-insensitively; when it is set, the break below stops
				// after this first data element.
				boolean autoData = "true".equalsIgnoreCase(dataElement.attributeValue("autoData"));
				List<Element> records = records(data, ref(series, dataElement));
				for (int j = 0; j < records.size(); j++) {
					Element record = records.get(j);
					// With autoData the title field's value names the series of each record.
					String rowKey = autoData ? record.elementText(dataElement.attributeValue("title")) : seriesName(dataElement, i);
					// Without autoData each data element is one row named by seriesName; a
					// repeated row and category pair overwrites the earlier value.
					dataset.addValue(Double.parseDouble(record.elementText(dataElement.attributeValue("numberAxis"))), rowKey,
							record.elementText(dataElement.attributeValue("categoryAxis")));
				}
				if (autoData) break;
			}
			if (chartType.equals("radar")) {
				// A spider web plot has no axes, so applyPlotConfig only sets its background and
				// alphas.
				return new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, new SpiderWebPlot(dataset), legend);
			}
			boolean threeD = chartType.endsWith("-3d");
			// Area is tested before line and bar and has no 3D form here, so a -3d suffix is
			// ignored for it.
			if (chartType.indexOf("area") != -1) {
				return ChartFactory.createAreaChart(title, categoryLabel, valueLabel, dataset, orientation, legend, true, false);
			}
			// Tested before the bar factories, so a name containing both line and bar draws lines.
			if (chartType.indexOf("line") != -1) {
				return threeD ? ChartFactory.createLineChart3D(title, categoryLabel, valueLabel, dataset, orientation, legend, true, false)
						: ChartFactory.createLineChart(title, categoryLabel, valueLabel, dataset, orientation, legend, true, false);
			}
			// Stacked names take the stacked factories; a cylinder name, which must also contain
			// bar to get here, is shaded after the chart is made unless it ends in -3d.
			JFreeChart barChart;
			if (chartType.startsWith("stacked")) {
				barChart = threeD ? ChartFactory.createStackedBarChart3D(title, categoryLabel, valueLabel, dataset, orientation, legend, true, false)
						: ChartFactory.createStackedBarChart(title, categoryLabel, valueLabel, dataset, orientation, legend, true, false);
			} else {
				barChart = threeD ? ChartFactory.createBarChart3D(title, categoryLabel, valueLabel, dataset, orientation, legend, true, false)
						: ChartFactory.createBarChart(title, categoryLabel, valueLabel, dataset, orientation, legend, true, false);
			}
			// Cylinders are drawn as shaded bars.
			if (chartType.startsWith("cylinder") && !threeD) {
				((BarRenderer) barChart.getCategoryPlot().getRenderer()).setBarPainter(new GradientBarPainter());
			}
			return barChart;
		}
		if (chartType.indexOf("xy-line") != -1) {
			// Each data element is one XY series; its category field is parsed as the x number, so
			// non-numeric categories make the whole render return null.
			XYSeriesCollection dataset = new XYSeriesCollection();
			for (int i = 0; i < datas.size(); i++) {
				Element dataElement = (Element) datas.get(i);
				XYSeries xySeries = new XYSeries(seriesName(dataElement, i));
				List<Element> records = records(data, ref(series, dataElement));
				for (int j = 0; j < records.size(); j++) {
					Element record = records.get(j);
					xySeries.add(Double.parseDouble(record.elementText(dataElement.attributeValue("categoryAxis"))),
							Double.parseDouble(record.elementText(dataElement.attributeValue("numberAxis"))));
				}
				dataset.addSeries(xySeries);
			}
			return ChartFactory.createXYLineChart(title, categoryLabel, valueLabel, dataset, orientation, legend, true, false);
		}
		if (chartType.equals("time-series")) {
			// Each data element is one time series holding one value per Day.
			TimeSeriesCollection dataset = new TimeSeriesCollection();
			for (int i = 0; i < datas.size(); i++) {
				Element dataElement = (Element) datas.get(i);
				TimeSeries timeSeries = new TimeSeries(seriesName(dataElement, i));
				List<Element> records = records(data, ref(series, dataElement));
				for (int j = 0; j < records.size(); j++) {
					Element record = records.get(j);
					// addOrUpdate keeps one value per day: a later record for the same day
					// replaces the earlier one.
					timeSeries.addOrUpdate(new Day(parseDate(record.elementText(dataElement.attributeValue("categoryAxis")))),
							Double.parseDouble(record.elementText(dataElement.attributeValue("numberAxis"))));
				}
				dataset.addSeries(timeSeries);
			}
			// This factory takes no orientation, so horizontal names make no difference here.
			return ChartFactory.createTimeSeriesChart(title, categoryLabel, valueLabel, dataset, legend, true, false);
		}
		if (chartType.indexOf("meter") != -1) {
			// Only the first record of the first data element counts, read from its value field,
			// not numberAxis; no records gives null and the default image.
			Element first = series.element("data");
			if (first == null) return null;
			List<Element> records = records(data, ref(series, first));
			if (records.isEmpty()) return null;
			DefaultValueDataset dataset = new DefaultValueDataset(Double.parseDouble(records.get(0).elementText(first.attributeValue("value"))));
			// Meters are drawn without a legend whatever the legend setting says.
			return new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, createMeterPlot(dataset, seriesConfig), false);
		}
		if (chartType.indexOf("gantt") != -1) {
			// Each data element is one task series; each record is a task named by its category
			// field, spanning its start and end date fields.
			TaskSeriesCollection dataset = new TaskSeriesCollection();
			for (int i = 0; i < datas.size(); i++) {
				Element dataElement = (Element) datas.get(i);
				TaskSeries taskSeries = new TaskSeries(seriesName(dataElement, i));
				List<Element> records = records(data, ref(series, dataElement));
				for (int j = 0; j < records.size(); j++) {
					Element record = records.get(j);
					taskSeries.add(new Task(record.elementText(dataElement.attributeValue("categoryAxis")), new SimpleTimePeriod(
							parseDate(record.elementText(dataElement.attributeValue("startDate"))),
							parseDate(record.elementText(dataElement.attributeValue("endDate"))))));
				}
				dataset.add(taskSeries);
			}
			JFreeChart ganttChart = ChartFactory.createGanttChart(title, categoryLabel, valueLabel, dataset, legend, true, false);
			// A gantt chart lies horizontally by default; the vertical one stands its bars up.
			if (chartType.equals("vertical-gantt")) {
				ganttChart.getCategoryPlot().setOrientation(PlotOrientation.VERTICAL);
			}
			return ganttChart;
		}
		// Any other chart type draws nothing.
		return null;
	}

	/**
	 * The data element's title, else its number field's name, else "系列n".
	 */
	private String seriesName(Element dataElement, int index) {
		String title = dataElement.attributeValue("title");
		if (title == null || title.equals("")) title = dataElement.attributeValue("numberAxis");
		if (title == null || title.equals("")) title = "系列" + (index + 1);
		return title;
	}

	/**
	 * A parse error is thrown on to executeChart, which turns it into null.
	 */
	private Date parseDate(String text) throws Exception {
		synchronized (DATE_FORMAT) {
			return DATE_FORMAT.parse(text);
		}
	}

	/**
	 * The scale ("dial-scale": bounds, angles and ticks) and ranges ("dial-rangle": lower, upper,
	 * colour) set on the data page, drawn as a meter, a dial, an arc dial or a thermometer.
	 */
	private Plot createMeterPlot(DefaultValueDataset dataset, Element seriesConfig) {
		// Without a series config the scale and every range lookup below fall back to their
		// defaults through number.
		Element scale = seriesConfig == null ? null : seriesConfig.element("dial-scale");
		double lower = number(scale, "lower-bound", 0);
		double upper = number(scale, "upper-bound", 100);
		List<?> ranges = seriesConfig == null ? new ArrayList<Object>() : seriesConfig.elements("dial-rangle");
		// The thermometer's range is the scale bounds, 0..100 when they are absent.
		if (chartType.equals("thermometer-meter")) {
			ThermometerPlot plot = new ThermometerPlot(dataset);
			plot.setRange(lower, upper);
			// A thermometer has three sub-ranges (normal, warning, critical): the first three
			// ranges fill them.
			for (int i = 0; i < ranges.size() && i < 3; i++) {
				Element range = (Element) ranges.get(i);
				// A range missing lower or upper takes the scale's bound, so a bare range covers
				// the whole scale.
				plot.setSubrange(i, number(range, "lower", lower), number(range, "upper", upper));
				plot.setSubrangePaint(i, color(range.attributeValue("color")));
			}
			return plot;
		}
		if (chartType.equals("simple-meter")) {
			MeterPlot plot = new MeterPlot(dataset);
			plot.setRange(new Range(lower, upper));
			// The meter angle is the size of the scale extent in degrees: -300 gives 300, and none
			// gives 270.
			plot.setMeterAngle((int) Math.abs(number(scale, "extent", -270)));
			plot.setDialShape(DialShape.PIE);
			for (int i = 0; i < ranges.size(); i++) {
				Element range = (Element) ranges.get(i);
				Color color = color(range.attributeValue("color"));
				// Each range becomes an unlabelled interval with the same colour for outline and
				// fill.
				plot.addInterval(new MeterInterval("", new Range(number(range, "lower", lower), number(range, "upper", upper)), color,
						new BasicStroke(1.0f), color));
			}
			return plot;
		}
		// Every other meter name becomes a dial plot; arc-dial-meter gets an arc frame over the
		// scale's angles, the rest a standard frame.
		DialPlot plot = new DialPlot(dataset);
		double startAngle = number(scale, "start-angle", -120);
		double extent = number(scale, "extent", -300);
		if (chartType.equals("arc-dial-meter")) {
			plot.setDialFrame(new ArcDialFrame(startAngle, extent));
		} else {
			plot.setDialFrame(new StandardDialFrame());
		}
		plot.setBackground(new DialBackground());
		// Major ticks default to a tenth of the span, so 0..100 gives 10; a fractional
		// minor-tick-count is truncated by the cast.
		StandardDialScale dialScale = new StandardDialScale(lower, upper, startAngle, extent,
				number(scale, "major-tick-increment", (upper - lower) / 10), (int) number(scale, "minor-tick-count", 4));
		dialScale.setTickRadius(0.88);
		dialScale.setTickLabelOffset(0.15);
		plot.addScale(0, dialScale);
		for (int i = 0; i < ranges.size(); i++) {
			Element range = (Element) ranges.get(i);
			StandardDialRange dialRange = new StandardDialRange(number(range, "lower", lower), number(range, "upper", upper),
					color(range.attributeValue("color")));
			// Each range is drawn as a thin band between radii 0.52 and 0.55.
			dialRange.setInnerRadius(0.52);
			dialRange.setOuterRadius(0.55);
			plot.addLayer(dialRange);
		}
		// Shows the value of dataset 0 as text, with a pointer and a cap added for the needle.
		plot.addLayer(new DialValueIndicator(0));
		plot.addPointer(new DialPointer.Pointer());
		plot.setCap(new DialCap());
		return plot;
	}

	/**
	 * The attribute as a number; absent or not a number gives the default.
	 */
	private double number(Element element, String attribute, double defaultValue) {
		// A null element or attribute makes parseDouble throw, which is caught like any
		// non-number.
		String text = element == null ? null : element.attributeValue(attribute);
		try {
			return Double.parseDouble(text);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * "#rrggbb" as a colour; text that is not a colour gives white.
	 */
	private Color color(String hexRGB) {
		try {
			// Null text fails on trim and also gives white; Color.decode also accepts 0x-prefixed
			// and plain decimal numbers.
			return Color.decode(hexRGB.trim());
		} catch (Exception e) {
			return Color.WHITE;
		}
	}

	/**
	 * The setting from the config element, or its default for the chart type when the element
	 * has none.
	 */
	private Element setting(Element config, String tag) {
		Element element = config == null ? null : config.element(tag);
		// A null config sends every lookup to the defaults.
		return element != null ? element : ChartConfigHelper.getChartConfigHelper().getDefaultElement(chartType, tag);
	}

	/**
	 * A font setting: name, style 0..3 (plain, bold, italic, bold italic) and size.
	 */
	private Font font(Element config, String tag) {
		Element font = setting(config, tag);
		// Styles 0..3 equal Font.PLAIN, BOLD, ITALIC and BOLD|ITALIC, the same order as the
		// editor's style combo; a size that is not a whole number makes parseInt throw and the
		// render return null.
		return new Font(font.attributeValue("name"), Integer.parseInt(font.attributeValue("style")),
				Integer.parseInt(font.attributeValue("size")));
	}

	/**
	 * Title, subtitle, legend, comment, background, border and anti-aliasing of the whole chart.
	 */
	private void applyChartConfig(JFreeChart jfreeChart, Element config) {
		// getTitle is null when createChart was given a null title, and then there is nothing to
		// style.
		if (jfreeChart.getTitle() != null) {
			jfreeChart.getTitle().setFont(font(config, "title-font"));
			jfreeChart.getTitle().setPaint(color(setting(config, "title-color").getText()));
		}
		String subtitle = setting(config, "subtitle").getText();
		if (!subtitle.equals("")) {
			TextTitle subtitleTitle = new TextTitle(subtitle, font(config, "subtitle-font"));
			subtitleTitle.setPaint(color(setting(config, "subtitle-color").getText()));
			// Inserted at index 0, ahead of the legend that the chart constructors add as a
			// subtitle.
			jfreeChart.addSubtitle(0, subtitleTitle);
		}
		LegendTitle legend = jfreeChart.getLegend();
		// A legend exists only when createChart asked for one, so a legend setting that is off
		// skips this block, and meter charts never enter it.
		if (legend != null) {
			Element legendSetting = setting(config, "legend");
			legend.setVisible(Boolean.parseBoolean(legendSetting.attributeValue("visible")));
			String position = legendSetting.attributeValue("position");
			// Any position other than TOP, LEFT or RIGHT, including none, puts the legend at the
			// bottom.
			legend.setPosition("TOP".equals(position) ? RectangleEdge.TOP : "LEFT".equals(position) ? RectangleEdge.LEFT
					: "RIGHT".equals(position) ? RectangleEdge.RIGHT : RectangleEdge.BOTTOM);
			legend.setItemFont(font(config, "legend-font"));
			legend.setItemPaint(color(setting(config, "legend-color").getText()));
			legend.setFrame(BlockBorder.NONE);
		}
		String comment = setting(config, "comment").getText();
		if (!comment.equals("")) {
			TextTitle commentTitle = new TextTitle(comment, font(config, "comment-font"));
			commentTitle.setPaint(color(setting(config, "comment-color").getText()));
			commentTitle.setPosition(RectangleEdge.BOTTOM);
			// Appended after every other subtitle, at the bottom edge.
			jfreeChart.addSubtitle(commentTitle);
		}
		jfreeChart.setBackgroundPaint(color(setting(config, "chart-background-color").getText()));
		Element border = setting(config, "border");
		jfreeChart.setBorderVisible(Boolean.parseBoolean(border.attributeValue("visible")));
		jfreeChart.setBorderPaint(color(border.attributeValue("color")));
		// Read from the element text; anything other than true, in any case, turns both shape and
		// text anti-aliasing off.
		boolean antiAlias = Boolean.parseBoolean(setting(config, "anti-alias").getText());
		jfreeChart.setAntiAlias(antiAlias);
		jfreeChart.setTextAntiAlias(antiAlias ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}

	/**
	 * The series' settings: plot background and transparency, the category (or x, or time) axis,
	 * the data axis and the marker.
	 */
	private void applyPlotConfig(Plot plot, Element config) {
		// Applied to every plot type; the axis settings below need a category or XY plot, so pie,
		// radar and meter charts stop after the alphas.
		plot.setBackgroundPaint(color(setting(config, "background-color").getText()));
		// The alphas are parsed as floats from text; a non-number throws and ends the render with
		// null.
		plot.setBackgroundAlpha(Float.parseFloat(setting(config, "background-alpha").getText()));
		plot.setForegroundAlpha(Float.parseFloat(setting(config, "foreground-alpha").getText()));
		Axis domainAxis = null;
		ValueAxis rangeAxis = null;
		if (plot instanceof CategoryPlot) {
			CategoryPlot categoryPlot = (CategoryPlot) plot;
			domainAxis = categoryPlot.getDomainAxis();
			rangeAxis = categoryPlot.getRangeAxis();
			String position = setting(config, "category").attributeValue("label-position");
			CategoryAxis categoryAxis = categoryPlot.getDomainAxis();
			// STANDARD, or any other text, keeps the axis' default label positions.
			if ("UP_45".equals(position)) categoryAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
			else if ("DOWN_45".equals(position)) categoryAxis.setCategoryLabelPositions(CategoryLabelPositions.DOWN_45);
			else if ("UP_90".equals(position)) categoryAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
			else if ("DOWN_90".equals(position)) categoryAxis.setCategoryLabelPositions(CategoryLabelPositions.DOWN_90);
			Element serie = setting(config, "serie");
			// Unknown or absent locations become TOP_OR_LEFT in axisLocation.
			categoryPlot.setRangeAxisLocation(axisLocation(serie.attributeValue("one-axis-location")));
			// A gantt chart's range axis holds dates, so it never gets the second axis.
			if (Boolean.parseBoolean(serie.attributeValue("double-axis")) && rangeAxis instanceof NumberAxis) {
				// The second data axis repeats the first on the other side.
				NumberAxis secondAxis = new NumberAxis(rangeAxis.getLabel());
				secondAxis.setRange(rangeAxis.getRange());
				categoryPlot.setRangeAxis(1, secondAxis);
				categoryPlot.setRangeAxisLocation(1, axisLocation(serie.attributeValue("two-axis-location")));
			}
			// The category plot is the one used, so no XY plot is passed.
			addMarker(categoryPlot, null, config);
		} else if (plot instanceof XYPlot) {
			XYPlot xyPlot = (XYPlot) plot;
			domainAxis = xyPlot.getDomainAxis();
			rangeAxis = xyPlot.getRangeAxis();
			xyPlot.setRangeAxisLocation(axisLocation(setting(config, "serie").attributeValue("one-axis-location")));
			addMarker(null, xyPlot, config);
		}
		// This label replaces the one createChart gave the factory; both come from the same
		// setting.
		if (domainAxis != null) {
			domainAxis.setVisible(Boolean.parseBoolean(setting(config, "category").attributeValue("visible")));
			domainAxis.setLabel(setting(config, "category-title").getText());
			domainAxis.setLabelFont(font(config, "category-title-font"));
			domainAxis.setLabelPaint(color(setting(config, "category-title-color").getText()));
			domainAxis.setTickLabelFont(font(config, "category-tick-label-font"));
			domainAxis.setTickLabelPaint(color(setting(config, "category-tick-label-color").getText()));
		}
		if (rangeAxis != null) {
			Element number = setting(config, "serie-number");
			rangeAxis.setVisible(Boolean.parseBoolean(number.attributeValue("visible")));
			rangeAxis.setLabel(setting(config, "serie-title").getText());
			rangeAxis.setLabelFont(font(config, "serie-title-font"));
			rangeAxis.setLabelPaint(color(setting(config, "serie-title-color").getText()));
			rangeAxis.setTickLabelFont(font(config, "serie-tick-label-font"));
			rangeAxis.setTickLabelPaint(color(setting(config, "serie-tick-label-color").getText()));
			// Applies to date axes too; the block below applies only to numeric ones.
			rangeAxis.setUpperMargin(Double.parseDouble(setting(config, "serie-upper-margin").getText()));
			if (rangeAxis instanceof NumberAxis) {
				NumberAxis numberAxis = (NumberAxis) rangeAxis;
				// The text is a DecimalFormat pattern; an invalid pattern throws and ends the
				// render.
				numberAxis.setNumberFormatOverride(new DecimalFormat(setting(config, "serie-number-format").getText()));
				// With auto off the range is fixed, defaulting to start 0, end 1000 and step 100;
				// setting the range also turns auto-ranging off.
				if (!Boolean.parseBoolean(number.attributeValue("auto"))) {
					numberAxis.setRange(number(number, "start", 0), number(number, "end", 1000));
					numberAxis.setTickUnit(new NumberTickUnit(number(number, "step", 100)));
				}
				// The upper margin or the fixed range above re-ranged the first axis; the second follows it.
				if (plot instanceof CategoryPlot && ((CategoryPlot) plot).getRangeAxis(1) instanceof NumberAxis) {
					NumberAxis secondAxis = (NumberAxis) ((CategoryPlot) plot).getRangeAxis(1);
					secondAxis.setRange(numberAxis.getRange());
					// A fixed tick unit turned off auto selection on the first axis, so the second
					// copies it; otherwise the second picks its own.
					if (!numberAxis.isAutoTickUnitSelection()) secondAxis.setTickUnit(numberAxis.getTickUnit());
				}
			}
		}
	}

	/**
	 * Location names as the editor stores them; anything else, including null, gives TOP_OR_LEFT.
	 */
	private AxisLocation axisLocation(String location) {
		if ("TOP_OR_RIGHT".equals(location)) return AxisLocation.TOP_OR_RIGHT;
		if ("BOTTOM_OR_LEFT".equals(location)) return AxisLocation.BOTTOM_OR_LEFT;
		if ("BOTTOM_OR_RIGHT".equals(location)) return AxisLocation.BOTTOM_OR_RIGHT;
		return AxisLocation.TOP_OR_LEFT;
	}

	/**
	 * The marker line on the data axis, when it is shown.
	 */
	private void addMarker(CategoryPlot categoryPlot, XYPlot xyPlot, Element config) {
		Element marker = setting(config, "marker");
		// visible is parsed as a boolean, so an absent attribute shows no marker.
		if (!Boolean.parseBoolean(marker.attributeValue("visible"))) return;
		// Drawn at the value, default 0, with the label in the same colour as the line.
		ValueMarker valueMarker = new ValueMarker(number(marker, "value", 0), color(marker.attributeValue("color")), new BasicStroke(1.5f));
		valueMarker.setLabel(marker.attributeValue("label"));
		valueMarker.setLabelFont(font(config, "marker-label-font"));
		valueMarker.setLabelPaint(color(marker.attributeValue("color")));
		// applyPlotConfig passes exactly one of the two plots as non-null.
		if (categoryPlot != null) categoryPlot.addRangeMarker(valueMarker);
		else xyPlot.addRangeMarker(valueMarker);
	}
}
