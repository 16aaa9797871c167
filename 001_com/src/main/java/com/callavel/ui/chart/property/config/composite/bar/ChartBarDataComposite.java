/*
 * Builds an SWT panel for a bar chart's data-axis settings, loads them from the chart element's
 * "config" child and writes them back to it. The constructor fixes the call order. initLayout
 * creates every widget, and registerEvent attaches listeners to those widgets. initDefaultValue
 * then picks built-in selections, and initSelfDefaultValue overwrites them with whatever the
 * stored config holds. saveSelfConfig reads the same widget fields back into "serie*" child
 * elements, and each one is kept or removed depending on ChartConfigHelper.compare. Three check
 * boxes drive the enabled state: show-axis gates almost every control, auto-value gates
 * start/end/step, and double-axis gates the second axis location.
 */
package com.callavel.ui.chart.property.config.composite.bar;

import com.callavel.studio.ui.editors.xui.W3cDocumentHelper;
import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.ui.chart.common.ChartConstant;
import com.callavel.ui.chart.property.config.composite.IChartComposite;
import com.callavel.ui.chart.util.ChartConfigHelper;
import com.callavel.ui.chart.util.ColorUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 条形图特有数据源信息配置
 */
public class ChartBarDataComposite extends Composite implements IChartComposite {

	private Text tickLabelColorText;
	private Combo tickLabelSizeCombo;
	private Combo tickLabelStyleCombo;
	private Combo tickLabelFontCombo;
	private Text numberFormat;
	private Text step;
	private Text end;
	private Text start;
	private Combo upperMarginCombo;
	private Combo twoAxisLocationCombo;
	private Combo oneAxisLocationCombo;
	private Combo titleFontSizeCombo;
	private Text titleColorText;
	/**
	 * Parent shell for the two color dialogs, taken once in the constructor.
	 */
	Shell shell;
	private Button titleColorButton;
	private Button tickLabelColorButton;
	private Button doubleAxisButton;
	private Button autoValueButton;
	private Button showAxisButton;
	private Text titleText;
	private Combo titleFontStyleCombo;
	private Combo titleFontCombo;
	/**
	 * Element whose "config" child is read and written; initSelfDefaultValue tolerates null by
	 * returning early, but saveSelfConfig dereferences it, so it must be non-null before saving.
	 */
	private XuiElement chartElement;
	/**
	 * Passed unchanged to ChartConfigHelper.compare for every tag saved.
	 */
	private String chartType;

	/**
	 * @param parent
	 * @param style
	 * @param chartElement
	 *            图形元素
	 * @param chartType
	 */
	public ChartBarDataComposite(Composite parent, int style, XuiElement chartElement, String chartType) {
		// The steps below must stay in this order: listeners and default selections touch widget
		// fields that are only assigned in initLayout, and stored values must be applied after the
		// defaults so they win.
		super(parent, style);
		this.chartElement = chartElement;
		this.chartType = chartType;
		shell = this.getShell();
		initLayout();
		registerEvent();
		initDefaultValue();
		initSelfDefaultValue();
	} 

	/**
	 * 系统设置默认值
	 */
	public void initDefaultValue() {
		// Runs after initLayout has filled the combo items, so the indexes land on real entries;
		// the last font of the system list is chosen, e.g. index 9 for a ten-font list; with an
		// empty list the index is -1, which SWT's select ignores.
		titleFontCombo.select(ChartConstant.getSYSFontList().length - 1);
		titleFontStyleCombo.select(0);
		// Index 5 of the size list is "12".
		titleFontSizeCombo.select(5);
		oneAxisLocationCombo.select(0);
		// Main axis defaults to index 0 "TOP_OR_LEFT", the second axis to index 3
		// "BOTTOM_OR_RIGHT".
		twoAxisLocationCombo.select(3);
		// Index 0 of the margin list is "0.1".
		upperMarginCombo.select(0);
		doubleAxisButton.setSelection(false);
		autoValueButton.setSelection(true);
		showAxisButton.setSelection(true);
		// Kept disabled because double axis is unchecked just above; the double-axis listener
		// re-enables it.
		twoAxisLocationCombo.setEnabled(false);
		tickLabelFontCombo.select(ChartConstant.getSYSFontList().length - 1);
		tickLabelStyleCombo.select(0);
		tickLabelSizeCombo.select(5);
	}

	/**
	 * 保存自定义配置信息到图形元素
	 */
	public void saveSelfConfig() {
		// Each combo's text is saved: the selected list item, or the text typed into an editable
		// combo.
		XuiElement config = getOrCreateChild(chartElement, "config");
		//双数据
        String double_axis = "" + this.doubleAxisButton.getSelection();
         // 主坐标轴
        String one_axis_location = this.oneAxisLocationCombo.getText();
		// 次坐标轴
		String two_axis_location = this.twoAxisLocationCombo.getText();
		
	    // The three axis values become attributes of one "serie" element whose text is empty.
	    HashMap<String,String> serieAttributes = new HashMap<String,String>();
	    serieAttributes.put("double-axis", double_axis);
	    serieAttributes.put("one-axis-location", one_axis_location);
	    serieAttributes.put("two-axis-location", two_axis_location);
	    setChildTextWithAttributes(config, "serie","",serieAttributes);

		// 数据类标题
		setChildText(config, "serie-title", this.titleText.getText());
		//字体颜色
	    setChildText(config, "serie-title-color", this.titleColorText.getText());
		// 字体名称
		String titleFontName = this.titleFontCombo.getText();
		// Font style is stored as the list index, not the label: the second entry is saved as "1",
		// and initSelfDefaultValue restores it with select(parseInt).
		String stitleFontStyle = this.titleFontStyleCombo.getSelectionIndex() + "";
		// Size is stored as combo text; on load it is matched case-insensitively against the list,
		// so a typed size that is not in the list will not be reselected.
		String titleFontSize = this.titleFontSizeCombo.getText();
		HashMap<String,String> serieTitleFontAttributes = new HashMap<String,String>();
		serieTitleFontAttributes.put("name", titleFontName);
		serieTitleFontAttributes.put("style", stitleFontStyle);
		serieTitleFontAttributes.put("size", titleFontSize);
	    setChildTextWithAttributes(config, "serie-title-font","",serieTitleFontAttributes);
		//距顶距离
	    setChildText(config, "serie-upper-margin", this.upperMarginCombo.getText());
		// 数据轴刻度值设置
		String visible = "" + this.showAxisButton.getSelection();
		// Booleans are stored as "true"/"false" and read back with Boolean.parseBoolean.
		String auto = "" + this.autoValueButton.getSelection();
		// Start, end and step are saved as typed, with no numeric check, even while disabled by
		// auto mode.
		String start = this.start.getText();
		String end = this.end.getText();
		String step = this.step.getText();
		HashMap<String,String> serieNumberAttributes = new HashMap<String,String>();
		serieNumberAttributes.put("visible", visible);
		serieNumberAttributes.put("auto", auto);
		serieNumberAttributes.put("start", start);
		serieNumberAttributes.put("end", end);
		serieNumberAttributes.put("step", step);
	    setChildTextWithAttributes(config, "serie-number","",serieNumberAttributes);
		//数值格式
	    setChildText(config, "serie-number-format", this.numberFormat.getText());
		//字体名称
	    String tickLabelFontName = this.tickLabelFontCombo.getText();
		// Same index encoding as the title font style above.
		String btickLabelFontStyle = this.tickLabelStyleCombo.getSelectionIndex() + "";
		String tickLabelFontSize = this.tickLabelSizeCombo.getText();
		HashMap<String,String> serieTickLabelFontAttributes = new HashMap<String,String>();
		serieTickLabelFontAttributes.put("name", tickLabelFontName);
		serieTickLabelFontAttributes.put("style", btickLabelFontStyle);
		serieTickLabelFontAttributes.put("size", tickLabelFontSize);
	    setChildTextWithAttributes(config, "serie-tick-label-font","",serieTickLabelFontAttributes);
	    //字体颜色
	    setChildText(config, "serie-tick-label-color", this.tickLabelColorText.getText());
	}

	/**
	 * Writes one text-only child: compare gets an empty attribute map; when it returns true the
	 * child is found or created and its text replaced, otherwise every child with that tag is
	 * removed from config.
	 */
	private void setChildText(XuiElement config, String tag, String value) {
		if(ChartConfigHelper.getChartConfigHelper().compare(this.chartType, tag, value, new HashMap<String, String>())){
			XuiElement child = getOrCreateChild(config, tag);
			// Sets the text on the underlying W3C element rather than through the data model.
			W3cDocumentHelper.setElementText(child.getOriginElement(),value);
		}else{
			config.removeChildren(tag);
		}
	}
	
	/**
	 * Like setChildText, but also pushes each attribute through the element's data model before
	 * setting the text; HashMap gives no fixed order, so the attributes are written in no
	 * particular sequence.
	 */
	private void setChildTextWithAttributes(XuiElement config, String tag, String value,HashMap<String,String> attributes) {
		if(ChartConfigHelper.getChartConfigHelper().compare(this.chartType, tag, value, attributes)){
			XuiElement child = getOrCreateChild(config, tag);
			for(Map.Entry<String,String> entry:attributes.entrySet()){
				String key = entry.getKey();
				String attrValue = entry.getValue();
				// Existing attributes with other keys are not touched; only keys in the map are
				// set.
				child.getXuiDataModel().setPropertyValue(child, key, attrValue);
			}
			W3cDocumentHelper.setElementText(child.getOriginElement(),value);
		}else{
			// When compare returns false, the whole tag is dropped, attributes included.
			config.removeChildren(tag);
		}
	}

	/**
	 * 自定义设置默认值
	 */
	public void initSelfDefaultValue() {
		// Nothing stored to read, so the defaults from initDefaultValue stay in place.
		if(chartElement == null){
			return;
		}
		XuiElement config = chartElement.getChildByTagName("config");
		if(config == null){
			return;
		}
		XuiElement configSerie = config.getChildByTagName("serie");
		if(configSerie != null){
		    // parseBoolean yields false for a missing or non-"true" value, so an absent attribute
		    // means a single axis.
		    boolean isDoubleAxis = Boolean.parseBoolean(configSerie.getProperyValue("double-axis"));
		    this.doubleAxisButton.setSelection(isDoubleAxis);
		    // 主坐标轴
		    this.selectItemIgnoreCase(this.oneAxisLocationCombo, configSerie.getProperyValue("one-axis-location"));
		    // 次坐标轴
		    this.selectItemIgnoreCase(this.twoAxisLocationCombo, configSerie.getProperyValue("two-axis-location"));
		    // Second-axis enablement follows the stored flag, but the serie-number block below can
		    // still disable it when the axis is hidden, so that block must stay after this one.
		    if(isDoubleAxis){
		    	twoAxisLocationCombo.setEnabled(true);
		    }else{
		    	twoAxisLocationCombo.setEnabled(false);
		    }
		}else{
			// No "serie" element: treat as single axis, matching the listener's state for an
			// unchecked box.
			this.doubleAxisButton.setSelection(false);
			twoAxisLocationCombo.setEnabled(false);
		}
		XuiElement configTitle = config.getChildByTagName("serie-title");
		if(configTitle != null){
		    // Title text replaces the initLayout default only when the element exists.
		    String title = W3cDocumentHelper.getText(configTitle.getOriginElement());
			this.titleText.setText(title);
		}

		//字体颜色
		XuiElement configSerieColor = config.getChildByTagName("serie-title-color");
		if(configSerieColor != null){
			// The same hex text is used for text, background and foreground, so the field shows as
			// a solid swatch of the stored color; the color dialog later reads that background
			// back as its starting color.
			this.titleColorText.setText(W3cDocumentHelper.getText(configSerieColor.getOriginElement()));
			this.titleColorText.setBackground(ColorUtil.hexRGBToSWTColor(W3cDocumentHelper.getText(configSerieColor.getOriginElement()), this.getDisplay()));
			this.titleColorText.setForeground(ColorUtil.hexRGBToSWTColor(W3cDocumentHelper.getText(configSerieColor.getOriginElement()), this.getDisplay()));
		}
		//字体名称
	    XuiElement serieTitleFont = config.getChildByTagName("serie-title-font");
		if(serieTitleFont != null){
			// selectItemIgnoreCase leaves the current selection untouched when the stored name is
			// missing or not in the list.
			this.selectItemIgnoreCase(this.titleFontCombo, serieTitleFont.getProperyValue("name"));
			// parseInt throws NumberFormatException when "style" is missing or not numeric, which
			// aborts the rest of this method; an out-of-range index is ignored by select.
			this.titleFontStyleCombo.select(Integer.parseInt(serieTitleFont.getProperyValue("style")));
			this.selectItemIgnoreCase(this.titleFontSizeCombo, serieTitleFont.getProperyValue("size"));
		}
		
		//边距
		XuiElement seriePadding = config.getChildByTagName("serie-upper-margin");
		if(seriePadding != null){
			// A stored margin not among "0.1" to "1.0" leaves the default selection.
			this.selectItemIgnoreCase(this.upperMarginCombo, W3cDocumentHelper.getText(seriePadding.getOriginElement()));
		}
		// 数据轴刻度值设置
		XuiElement seriesNumber = config.getChildByTagName("serie-number");
		if(seriesNumber != null){
		    boolean visible = Boolean.parseBoolean(seriesNumber.getProperyValue("visible"));
		    boolean auto = Boolean.parseBoolean(seriesNumber.getProperyValue("auto"));
		    this.showAxisButton.setSelection(visible);
		    this.autoValueButton.setSelection(auto);
			// SWT's setText rejects null, so start, end and step need to be present whenever
			// "serie-number" exists.
			this.start.setText(seriesNumber.getProperyValue("start"));
			this.end.setText(seriesNumber.getProperyValue("end"));
			this.step.setText(seriesNumber.getProperyValue("step"));
			// Mirrors the show-axis listener: a hidden axis disables its tick-label, range,
			// format, margin and title controls.
			this.tickLabelColorText.setEnabled(visible);
			this.tickLabelSizeCombo.setEnabled(visible);
			this.tickLabelStyleCombo.setEnabled(visible);
			this.tickLabelFontCombo.setEnabled(visible);
			this.autoValueButton.setEnabled(visible);
			this.step.setEnabled(visible);
			this.end.setEnabled(visible);
			this.start.setEnabled(visible);
			this.numberFormat.setEnabled(visible);
			this.upperMarginCombo.setEnabled(visible);
			// Axis-location controls are only ever disabled here; when visible, they keep the
			// state set from the "serie" block above.
			if (!visible) {
				this.doubleAxisButton.setEnabled(visible);
				this.twoAxisLocationCombo.setEnabled(visible);
				this.oneAxisLocationCombo.setEnabled(visible);
			}
			this.titleFontSizeCombo.setEnabled(visible);
			this.titleColorText.setEnabled(visible);
			this.titleColorButton.setEnabled(visible);
			this.tickLabelColorButton.setEnabled(visible);
			this.titleText.setEnabled(visible);
			this.titleFontStyleCombo.setEnabled(visible);
			this.titleFontCombo.setEnabled(visible);
			// Range fields are first forced off, then re-enabled only when the axis is visible and
			// auto is off; e.g. visible=true, auto=false enables them, while visible=false leaves
			// them off whatever auto says.
			step.setEnabled(false);
			end.setEnabled(false);
			start.setEnabled(false);
			if (visible) {
				if (auto) {
					step.setEnabled(false);
					end.setEnabled(false);
					start.setEnabled(false);
				} else {
					step.setEnabled(true);
					end.setEnabled(true);
					start.setEnabled(true);

				}
			}
		}else{
			// No stored "serie-number": every control is enabled except start/end/step, which stay
			// off because auto-value defaults to checked.
			autoValueButton.setEnabled(true);
			tickLabelColorText.setEnabled(true);
			tickLabelSizeCombo.setEnabled(true);
			tickLabelStyleCombo.setEnabled(true);
			tickLabelFontCombo.setEnabled(true);
			numberFormat.setEnabled(true);
			upperMarginCombo.setEnabled(true);
			titleFontSizeCombo.setEnabled(true);
			titleColorText.setEnabled(true);
			titleColorButton.setEnabled(true);
			tickLabelColorButton.setEnabled(true);
			titleText.setEnabled(true);
			titleFontStyleCombo.setEnabled(true);
			titleFontCombo.setEnabled(true);
			start.setEnabled(false);
			end.setEnabled(false);
			step.setEnabled(false);
		}
		XuiElement seriesNumberFormat = config.getChildByTagName("serie-number-format");
		// Empty format text is applied as-is, replacing the "####" default.
		if(seriesNumberFormat != null){
		    String format = W3cDocumentHelper.getText(seriesNumberFormat.getOriginElement());
			this.numberFormat.setText(format);
		}
		XuiElement serieTickLabelFont = config.getChildByTagName("serie-tick-label-font");
		if(serieTickLabelFont != null){
			this.selectItemIgnoreCase(this.tickLabelFontCombo, serieTickLabelFont.getProperyValue("name"));
			// Same parseInt failure rule as the title font style.
			this.tickLabelStyleCombo.select(Integer.parseInt(serieTickLabelFont.getProperyValue("style")));
			this.selectItemIgnoreCase(this.tickLabelSizeCombo, serieTickLabelFont.getProperyValue("size"));
		}
		//字体颜色
		XuiElement seriesColor = config.getChildByTagName("serie-tick-label-color");
		if(seriesColor != null){
			// Same swatch treatment as the title color.
			this.tickLabelColorText.setText(W3cDocumentHelper.getText(seriesColor.getOriginElement()));
			this.tickLabelColorText.setBackground(ColorUtil.hexRGBToSWTColor(W3cDocumentHelper.getText(seriesColor.getOriginElement()), this.getDisplay()));
			this.tickLabelColorText.setForeground(ColorUtil.hexRGBToSWTColor(W3cDocumentHelper.getText(seriesColor.getOriginElement()), this.getDisplay()));
		}
	}

	/**
	 * 初始化界面布局
	 */
	public void initLayout() {
		// Outer layout stacks the show-axis box and three groups vertically with no top or bottom
		// margin.
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		this.setLayout(layout);
		showAxisButton = new Button(this, SWT.CHECK);
		showAxisButton.setText("图表是否显示数据轴");
		Group seriesGroup = new Group(this, SWT.NONE);
		seriesGroup.setText("数据轴描述信息");
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.heightHint = 54;
		gridData.widthHint = 510;
		seriesGroup.setLayoutData(gridData);
		GridLayout seriesGroupLayout = new GridLayout();
		seriesGroupLayout.marginWidth = 1;
		seriesGroupLayout.marginTop = 1;
		seriesGroupLayout.marginRight = 1;
		seriesGroupLayout.marginLeft = 1;
		seriesGroupLayout.marginHeight = 1;
		seriesGroupLayout.marginBottom = 1;
		// Nine columns: the label plus the title text spanning eight fill the first row, and the
		// second row holds four label/control pairs plus the color button.
		seriesGroupLayout.numColumns = 9;
		seriesGroup.setLayout(seriesGroupLayout);
		Label seriesLabelTip = new Label(seriesGroup, SWT.NONE);
		seriesLabelTip.setText("描述信息：");
		titleText = new Text(seriesGroup, SWT.BORDER);
		GridData dataSeriesdata = new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1);
		dataSeriesdata.widthHint = 249;
		titleText.setLayoutData(dataSeriesdata);
		titleText.setText("数据");
		Label seriesFontNameLable = new Label(seriesGroup, SWT.NONE);
		seriesFontNameLable.setText("字体名称：");
		titleFontCombo = new Combo(seriesGroup, SWT.NONE);
		titleFontCombo.select(0);
		GridData dataSeriesFontdata = new GridData(SWT.FILL, SWT.CENTER, true, false);
		dataSeriesFontdata.widthHint = 53;
		titleFontCombo.setLayoutData(dataSeriesFontdata);
		titleFontCombo.setItems(ChartConstant.getSYSFontList());
		Label StyleLable = new Label(seriesGroup, SWT.NONE);
		StyleLable.setText("字体样式：");
		titleFontStyleCombo = new Combo(seriesGroup, SWT.NONE);
		titleFontStyleCombo.select(0);
		titleFontStyleCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		titleFontStyleCombo.setItems(new String[] { "正常", "粗体", "斜体", "粗斜体" });
		Label sizeLable = new Label(seriesGroup, SWT.NONE);
		sizeLable.setText("字体大小：");
		titleFontSizeCombo = new Combo(seriesGroup, SWT.NONE);
		titleFontSizeCombo.select(5);
		GridData dataSerieSizedata = new GridData(SWT.FILL, SWT.CENTER, true, false);
		dataSerieSizedata.widthHint = 34;
		titleFontSizeCombo.setLayoutData(dataSerieSizedata);
		// The 17 sizes are indexed from 0, so index 5 is "12".
		titleFontSizeCombo.setItems(new String[] { "6", "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72" });
		Label seriesLabel = new Label(seriesGroup, SWT.NONE);
		seriesLabel.setLayoutData(new GridData());
		seriesLabel.setText("字体颜色：");
		titleColorText = new Text(seriesGroup, SWT.BORDER);
		GridData seriesGPData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		seriesGPData.widthHint = 40;
		titleColorText.setLayoutData(seriesGPData);
		titleColorText.setText("#000000");
		// Background and foreground match so the field reads as a color swatch rather than text.
		titleColorText.setBackground(ColorUtil.hexRGBToSWTColor("#000000", this.getDisplay()));
		titleColorText.setForeground(ColorUtil.hexRGBToSWTColor("#000000", this.getDisplay()));
		titleColorButton = new Button(seriesGroup, SWT.NONE);
		titleColorButton.setLayoutData(new GridData());
		titleColorButton.setText("..");
		new GridData(SWT.FILL, SWT.CENTER, true, false).widthHint = 142;
		Group axisGroup = new Group(this, SWT.NONE);
		axisGroup.setText("数据坐标刻度值");
		GridData gridData2 = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData2.heightHint = 99;
		gridData2.widthHint = 510;
		axisGroup.setLayoutData(gridData2);
		GridLayout groupLayout2 = new GridLayout();
		groupLayout2.marginWidth = 1;
		groupLayout2.marginTop = 1;
		groupLayout2.marginRight = 1;
		groupLayout2.marginLeft = 1;
		groupLayout2.marginHeight = 1;
		groupLayout2.marginBottom = 1;
		// Also nine columns; the auto check box spans all nine, and rows are padded with empty
		// labels to keep the cells aligned.
		groupLayout2.numColumns = 9;
		axisGroup.setLayout(groupLayout2);
		autoValueButton = new Button(axisGroup, SWT.CHECK);
		autoValueButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 9, 1));
		autoValueButton.setText("是否采用系统自动设定数据轴数据刻度值信息");
		Label axisGroupLabelTip = new Label(axisGroup, SWT.NONE);
		axisGroupLabelTip.setLayoutData(new GridData());
		axisGroupLabelTip.setText("起始数值：");
		start = new Text(axisGroup, SWT.BORDER);
		start.setText("0");
		GridData agData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		start.setLayoutData(agData);
		Label axisGroupMax = new Label(axisGroup, SWT.NONE);
		axisGroupMax.setLayoutData(new GridData());
		axisGroupMax.setText("终止位置：");
		end = new Text(axisGroup, SWT.BORDER);
		end.setText("1000");
		GridData maxData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		end.setLayoutData(maxData);
		Label axisGroupMin = new Label(axisGroup, SWT.NONE);
		axisGroupMin.setLayoutData(new GridData());
		axisGroupMin.setText("步长：");
		step = new Text(axisGroup, SWT.BORDER);
		step.setText("100");
		GridData minData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		step.setLayoutData(minData);
		// Start, end and step fill six cells; these three empty labels complete the nine-column
		// row.
		new Label(axisGroup, SWT.NONE);
		new Label(axisGroup, SWT.NONE);
		new Label(axisGroup, SWT.NONE);
		Label seriesNumberFontNameLable = new Label(axisGroup, SWT.NONE);
		seriesNumberFontNameLable.setLayoutData(new GridData());
		seriesNumberFontNameLable.setText("数值字体：");
		tickLabelFontCombo = new Combo(axisGroup, SWT.NONE);
		tickLabelFontCombo.select(0);
		GridData dataSeriesNumberFontdata = new GridData(SWT.FILL, SWT.CENTER, true, false);
		dataSeriesNumberFontdata.widthHint = 63;
		tickLabelFontCombo.setLayoutData(dataSeriesNumberFontdata);
		tickLabelFontCombo.setItems(ChartConstant.getSYSFontList());
		Label numberStyleLable = new Label(axisGroup, SWT.NONE);
		numberStyleLable.setLayoutData(new GridData());
		numberStyleLable.setText("字体样式：");
		tickLabelStyleCombo = new Combo(axisGroup, SWT.NONE);
		tickLabelStyleCombo.select(0);
		GridData dataNumberStyledata = new GridData(SWT.FILL, SWT.CENTER, true, false);
		dataNumberStyledata.widthHint = 40;
		tickLabelStyleCombo.setLayoutData(dataNumberStyledata);

		tickLabelStyleCombo.setItems(new String[] { "正常", "粗体", "斜体", "粗斜体" });

		Label numberSizeLable = new Label(axisGroup, SWT.NONE);
		numberSizeLable.setLayoutData(new GridData());
		numberSizeLable.setText("字体大小：");

		tickLabelSizeCombo = new Combo(axisGroup, SWT.NONE);
		tickLabelSizeCombo.select(5);
		GridData dataNumberSizedata = new GridData(SWT.FILL, SWT.CENTER, true, false);
		dataNumberSizedata.widthHint = 25;
		tickLabelSizeCombo.setLayoutData(dataNumberSizedata);

		// Same size list as the title, so saved size texts round-trip through either combo.
		tickLabelSizeCombo.setItems(new String[] { "6", "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72" });
		Label numberLabelColor = new Label(axisGroup, SWT.NONE);
		numberLabelColor.setLayoutData(new GridData());
		numberLabelColor.setText("字体颜色：");

		tickLabelColorText = new Text(axisGroup, SWT.BORDER);
		tickLabelColorText.setText("#000000");
		GridData numberGPData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		tickLabelColorText.setLayoutData(numberGPData);
		tickLabelColorText.setBackground(ColorUtil.hexRGBToSWTColor("#000000", this.getDisplay()));
		tickLabelColorText.setForeground(ColorUtil.hexRGBToSWTColor("#000000", this.getDisplay()));
		// Ninth cell of the tick-font row.
		tickLabelColorButton = new Button(axisGroup, SWT.NONE);
		tickLabelColorButton.setText("..");

		Label format = new Label(axisGroup, SWT.NONE);
		format.setLayoutData(new GridData());
		format.setText("数值格式：");

		numberFormat = new Text(axisGroup, SWT.BORDER);
		numberFormat.setToolTipText("刻度值数据格式");
		numberFormat.setText("####");
		GridData numberFormatData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		numberFormat.setLayoutData(numberFormatData);
		Label seriesLabelMargin = new Label(axisGroup, SWT.NONE);
		seriesLabelMargin.setLayoutData(new GridData());
		seriesLabelMargin.setText("距顶距离：");

		upperMarginCombo = new Combo(axisGroup, SWT.NONE);
		upperMarginCombo.setToolTipText("数据项最大数据值高度距顶端距离");
		upperMarginCombo.select(0);
		upperMarginCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		upperMarginCombo.setItems(new String[] { "0.1", "0.2", "0.3", "0.4", "0.5", "0.6", "0.7", "0.8", "0.9", "1.0" });
		// Format and margin pairs take four cells; five empty labels finish the row.
		new Label(axisGroup, SWT.NONE);
		new Label(axisGroup, SWT.NONE);
		new Label(axisGroup, SWT.NONE);
		new Label(axisGroup, SWT.NONE);
		new Label(axisGroup, SWT.NONE);
		Group doubleGroup = new Group(this, SWT.NONE);
		doubleGroup.setText("双数据轴");
		GridData doubleGroudpData = new GridData(SWT.FILL, SWT.FILL, true, false);
		doubleGroudpData.heightHint = 74;
		doubleGroudpData.widthHint = 510;
		doubleGroup.setLayoutData(doubleGroudpData);
		GridLayout groudpLayout3 = new GridLayout();
		groudpLayout3.marginWidth = 1;
		groudpLayout3.marginTop = 1;
		groudpLayout3.marginRight = 1;
		groudpLayout3.marginLeft = 1;
		groudpLayout3.marginHeight = 1;
		groudpLayout3.marginBottom = 1;
		// Two columns: the check box spans both, then each row is one label and one combo.
		groudpLayout3.numColumns = 2;
		doubleGroup.setLayout(groudpLayout3);

		doubleAxisButton = new Button(doubleGroup, SWT.CHECK);
		doubleAxisButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		doubleAxisButton.setText("是否采用双数据轴描述数据");
		doubleAxisButton.setSelection(false);

		Label doubleLabel = new Label(doubleGroup, SWT.NONE);
		doubleLabel.setLayoutData(new GridData());
		doubleLabel.setText("主数据轴显示位置：");
		
		oneAxisLocationCombo = new Combo(doubleGroup, SWT.NONE);
		oneAxisLocationCombo.select(0);
		// These four location names are what get saved as text and matched case-insensitively on
		// load.
		oneAxisLocationCombo.setItems(new String[] { "TOP_OR_LEFT", "TOP_OR_RIGHT", "BOTTOM_OR_LEFT", "BOTTOM_OR_RIGHT" });
		oneAxisLocationCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label doubleLocation = new Label(doubleGroup, SWT.NONE);
		doubleLocation.setText("副数据轴显示位置：");

		twoAxisLocationCombo = new Combo(doubleGroup, SWT.NONE);
		twoAxisLocationCombo.select(3);
		twoAxisLocationCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		twoAxisLocationCombo.setItems(new String[] { "TOP_OR_LEFT", "TOP_OR_RIGHT", "BOTTOM_OR_LEFT", "BOTTOM_OR_RIGHT" });
		// Starts disabled to match the unchecked double-axis box.
		twoAxisLocationCombo.setEnabled(false);
	}

	/**
	 * 注册事件监听器
	 */
	public void registerEvent() {
		this.titleColorButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Dialog is seeded with the field's current background, so it opens on the color
				// last applied or loaded.
				ColorDialog colorDialog = new ColorDialog(shell);
				colorDialog.setRGB(titleColorText.getBackground().getRGB());
				colorDialog.setText("颜色选择框");
				RGB color = colorDialog.open();
				// SWT's ColorDialog.open returns null when cancelled; the field is then left
				// unchanged.
				if (color != null) {
					// A new Color is allocated for each pick; it becomes both background and
					// foreground, and its hex form, upper-cased, is the text that saveSelfConfig
					// stores.
					Color newColor = new Color(shell.getDisplay(), color);
					titleColorText.setBackground(newColor);
					titleColorText.setForeground(newColor);
					ColorUtil.keepPickedColor(titleColorText, newColor);
					titleColorText.setText(ColorUtil.SWTColorToHexRGB(newColor).toUpperCase());
				}
			}
		});

		this.tickLabelColorButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog colorDialog = new ColorDialog(shell);
				// Same flow as the title color, applied to the tick-label field.
				colorDialog.setRGB(tickLabelColorText.getBackground().getRGB());
				colorDialog.setText("颜色选择框");
				RGB color = colorDialog.open();
				if (color != null) {
					Color newColor = new Color(shell.getDisplay(), color);
					tickLabelColorText.setBackground(newColor);
					tickLabelColorText.setForeground(newColor);
					ColorUtil.keepPickedColor(tickLabelColorText, newColor);
					tickLabelColorText.setText(ColorUtil.SWTColorToHexRGB(newColor).toUpperCase());
				}
			}
		});
		// 双数据轴事件注册
		this.doubleAxisButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the second location follows this box; the main location stays enabled.
				twoAxisLocationCombo.setEnabled(doubleAxisButton.getSelection());
			}
		});

		// 自定义数据轴数据刻度值事件注册
		this.autoValueButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Range fields are editable exactly when auto is unchecked; the show-axis state is
				// not checked here because a hidden axis already disables this box.
				step.setEnabled(!autoValueButton.getSelection());
				end.setEnabled(!autoValueButton.getSelection());
				start.setEnabled(!autoValueButton.getSelection());
			}
		});

		// 显示坐标轴事件注册
		this.showAxisButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Every dependent control takes the show-axis state first; start/end/step are then
				// corrected at the end for auto mode.
				autoValueButton.setEnabled(showAxisButton.getSelection());
				tickLabelColorText.setEnabled(showAxisButton.getSelection());
				tickLabelSizeCombo.setEnabled(showAxisButton.getSelection());
				tickLabelStyleCombo.setEnabled(showAxisButton.getSelection());
				tickLabelFontCombo.setEnabled(showAxisButton.getSelection());
				numberFormat.setEnabled(showAxisButton.getSelection());
				step.setEnabled(showAxisButton.getSelection());
				end.setEnabled(showAxisButton.getSelection());
				start.setEnabled(showAxisButton.getSelection());
				upperMarginCombo.setEnabled(showAxisButton.getSelection());
				// When shown, the second location again follows the double-axis box instead of
				// simply turning on.
				if (showAxisButton.getSelection()) {
					doubleAxisButton.setEnabled(true);
					oneAxisLocationCombo.setEnabled(true);
					if(doubleAxisButton.getSelection()){
						twoAxisLocationCombo.setEnabled(true);
					}else{
						twoAxisLocationCombo.setEnabled(false);
					}
				} else {
					doubleAxisButton.setEnabled(false);
					twoAxisLocationCombo.setEnabled(false);
					oneAxisLocationCombo.setEnabled(false);
				}
				titleFontSizeCombo.setEnabled(showAxisButton.getSelection());
				titleColorText.setEnabled(showAxisButton.getSelection());
				titleColorButton.setEnabled(showAxisButton.getSelection());
				tickLabelColorButton.setEnabled(showAxisButton.getSelection());
				titleText.setEnabled(showAxisButton.getSelection());
				titleFontStyleCombo.setEnabled(showAxisButton.getSelection());
				titleFontCombo.setEnabled(showAxisButton.getSelection());
				// Re-applies the auto rule after start/end/step were switched on above: shown with
				// auto gives disabled, shown without auto gives enabled; when hidden, neither
				// branch runs and they stay disabled.
				if (showAxisButton.getSelection() && autoValueButton.getSelection()) {
					step.setEnabled(false);
					end.setEnabled(false);
					start.setEnabled(false);
				} else if (showAxisButton.getSelection() && !autoValueButton.getSelection()) {
					step.setEnabled(true);
					end.setEnabled(true);
					start.setEnabled(true);
				}
			}
		});
	}
	
	/**
	 * Selects the first item equal to the given text ignoring case; a null or unmatched text
	 * leaves the previous selection, which is how initSelfDefaultValue falls back to defaults.
	 */
	private void selectItemIgnoreCase(Combo c,String item){
		String[] items = c.getItems();
		for(int i=0;i<items.length;i++){
			if(items[i].equalsIgnoreCase(item)){
				c.select(i);
				break;
			}
		}
	}
	
	/**
	 * Returns the first child with the tag, creating one through the element's data model only
	 * when none exists, so repeated saves reuse one element per tag.
	 */
	private XuiElement getOrCreateChild(XuiElement parentElement,String tag){
		XuiElement child = parentElement.getChildByTagName(tag);
		if(child == null){
			child = parentElement.getXuiDataModel().addElement(tag, parentElement, tag);
		}
		return child;
	}
}
