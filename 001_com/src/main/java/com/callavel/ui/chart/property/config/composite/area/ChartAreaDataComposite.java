/*
 * Builds an editor panel for a chart's data-axis settings and keeps it in step with a "config"
 * child element of the chart's XUI element. The constructor builds three groups of widgets, wires
 * their listeners, applies built-in defaults and then overwrites them with whatever the saved
 * config holds. saveSelfConfig runs the other way: it reads every control back into child elements
 * of "config". Each child is written or removed depending on ChartConfigHelper.compare for the
 * chart type. Enabled states are shared between the load code and the checkbox listeners, which
 * must agree on the same rules.
 */
package com.callavel.ui.chart.property.config.composite.area;

import com.callavel.studio.ui.editors.xui.W3cDocumentHelper;
import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.ui.chart.common.ChartConstant;
import com.callavel.ui.chart.property.config.composite.IChartComposite;
import com.callavel.ui.chart.util.ChartConfigHelper;
import com.callavel.ui.chart.util.ColorUtil;

import java.util.HashMap;
import java.util.Iterator;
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
 * Both load and save go through chartElement and chartType. The widget fields are created in
 * initLayout and are null until it has run.
 */
public class ChartAreaDataComposite extends Composite implements
		IChartComposite {
	/**
	 * Holds the tick-label colour as a hex string such as "#000000"; its background and foreground
	 * are both painted in that colour, so the field shows a colour swatch rather than readable
	 * text.
	 */
	private Text tickLabelColor;
	private Combo tickLabelSize;
	private Combo tickLabelStyle;
	private Combo tickLabelFont;
	private Text numberFormat;
	private Text step;
	private Text end;
	private Text start;
	private Combo upperMargin;
	private Combo twoAxisLocation;
	private Combo oneAxisLocation;
	private Combo serieTitleSize;
	private Text serieTitleColor;
	private Text serieTitle;
	private Combo serieTitleStyle;
	private Combo serieTitleFont;
	/**
	 * Captured once in the constructor and used as the parent of both colour dialogs.
	 */
	Shell shell;
	private Button serieTitleColorButton;
	private Button tickLabelColorButton;
	private Button doubleAxis;
	private Button autoScale;
	private Button visible;
	/**
	 * The XUI element whose "config" child is read and written; initSelfDefaultValue returns early
	 * when it is null.
	 */
	private XuiElement chartElement;
	/**
	 * Passed to ChartConfigHelper.compare, so the same value can be kept or dropped differently
	 * for each chart type.
	 */
	private String chartType;

	/**
	 * The order matters: initLayout creates the widgets that registerEvent attaches listeners to,
	 * initDefaultValue needs the combo items that initLayout set, and initSelfDefaultValue must
	 * run last so saved values override the defaults.
	 */
	public ChartAreaDataComposite(Composite parent, int style,XuiElement chartElement2,String chartType) {
		super(parent, style);
		this.chartElement=chartElement2;
		this.chartType=chartType;
		shell=getShell();
		initLayout();
		registerEvent();
		initDefaultValue();
		initSelfDefaultValue();
	}

	/**
	 * Selects by index into the item lists built in initLayout. For example, size index 5 is "12",
	 * axis location index 3 is "BOTTOM_OR_RIGHT", and the font combos pick the last entry of the
	 * system font list.
	 */
	public void initDefaultValue() {
		serieTitleFont.select(ChartConstant.getSYSFontList().length-1);
		serieTitleStyle.select(0);
		serieTitleSize.select(5);
		doubleAxis.setSelection(false);
		autoScale.setSelection(true);
		visible.setSelection(true);
		oneAxisLocation.select(0);
		twoAxisLocation.select(3);
		upperMargin.select(0);
		tickLabelFont.select(ChartConstant.getSYSFontList().length-1);
		tickLabelStyle.select(0);
		tickLabelSize.select(5);
	}

	/**
	 * Writes the current state of every control into the "config" child of the chart element,
	 * creating that child if it is absent. The editable combos are read through getText(), so text
	 * typed into one that matches no item is saved as typed.
	 */
	public void saveSelfConfig() {
		// Every tag below is created or removed under this one element, so the "config" child
		// always exists after a save, even if all its children end up removed.
		XuiElement configElement = getOrCreateChild(chartElement, "config");

			// Concatenating a boolean with "" gives "true" or "false". initSelfDefaultValue reads
			// these back with Boolean.parseBoolean.
			String double_axis = this.doubleAxis.getSelection()+"";
			String one_axis_location = this.oneAxisLocation.getText();
			String two_axis_location = this.twoAxisLocation.getText();
			HashMap<String, String> attributes = new HashMap<String, String>();
			attributes.put("double-axis", double_axis);
			attributes.put("one-axis-location", one_axis_location);
			attributes.put("two-axis-location", two_axis_location);
			// Attribute-style entries are written with an empty text value; their data lives only
			// in the attribute map.
			setOrRemoveSerie(configElement, "serie", "", attributes);

			setOrRemoveText(configElement, "serie-title", this.serieTitle.getText());
			setOrRemoveText(configElement, "serie-title-color", this.serieTitleColor.getText());
			String serie_title_font_name = this.serieTitleFont.getText();
			// The style is stored as the selection index rather than the item text, so picking the
			// second item saves "1". Load passes it back to select(), which ties the saved value
			// to the order of the four style items.
			String serie_title_font_style =this.serieTitleStyle.getSelectionIndex()+"";
			String serie_title_font_size = this.serieTitleSize.getText();
			attributes = new HashMap<String, String>();
			attributes.put("name", serie_title_font_name);
			attributes.put("style", serie_title_font_style);
			attributes.put("size", serie_title_font_size);
			setOrRemoveSerie(configElement, "serie-title-font", "",
					attributes);

			setOrRemoveText(configElement, "serie-upper-margin", this.upperMargin.getText());

			// The axis-visibility checkbox and the auto-scale checkbox are saved alongside the
			// three range texts. The range texts are saved even while they are disabled by
			// auto-scale.
			String visible = this.visible.getSelection()+"";
			String auto_scale = this.autoScale.getSelection()+"";
			String start_index = this.start.getText();
			String end_index = this.end.getText();
			String step_index = this.step.getText();
			 attributes = new HashMap<String, String>();
		    attributes.put("visible", visible);
		    attributes.put("auto", auto_scale);
		    attributes.put("start", start_index);
		    attributes.put("end", end_index);
		    attributes.put("step", step_index);
			 setOrRemoveSerie(configElement, "serie-number", "",
						attributes);

			setOrRemoveText(configElement, "serie-number-format", this.numberFormat.getText());

			String serie_number_font_name = this.tickLabelFont.getText();
			String serie_number_font_style = this.tickLabelStyle.getSelectionIndex()+"";
			String serie_number_font_size = this.tickLabelSize.getText();

			attributes = new HashMap<String, String>();
			attributes.put("name", serie_number_font_name);
			attributes.put("style", serie_number_font_style);
			attributes.put("size", serie_number_font_size);
			 setOrRemoveSerie(configElement, "serie-tick-label-font", "",
						attributes);

			setOrRemoveText(configElement, "serie-tick-label-color", this.tickLabelColor.getText());
	}
	
	/**
	 * 删除或设置文本值
	 * 
	 * @param configElement
	 * @param tagName
	 * @param value
	 */
	private void setOrRemoveText(XuiElement configElement,
			String tagName, String value) {
		
		// When compare returns true, the tag is created if needed and its text is set to the
		// value; when it returns false, every child with that tag is deleted. An empty HashMap is
		// passed because text entries carry no attributes.
		boolean needRemove=ChartConfigHelper.getChartConfigHelper().compare(this.chartType, tagName, value, new HashMap<String, String>());
		if(needRemove)
		{
			XuiElement element =getOrCreateChild(configElement,tagName);
			
			W3cDocumentHelper.setElementText(element.getOriginElement(), value);
		}
		else
		{
			configElement.removeChildren(tagName);
			
		}
	}
	
	private void setOrRemoveSerie(XuiElement configElement,
			String tagName, String value,HashMap<String, String> map) {
		
		// Same keep-or-remove rule as setOrRemoveText, except compare also sees the attribute map,
		// so a change in any one attribute can affect whether the element is kept.
		boolean needRemove=ChartConfigHelper.getChartConfigHelper().compare(this.chartType, tagName, value, map);
		if(needRemove)
		{
			
			XuiElement element =getOrCreateChild(configElement,tagName);
			// HashMap iteration order is unspecified, so attributes are set in no fixed order;
			// each key is written independently through the data model.
			Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
			while(it.hasNext())
			{
			    Map.Entry<String, String> entry=it.next(); 
			    String key=entry.getKey();
			    String valuetemp=entry.getValue();
				element.getXuiDataModel().setPropertyValue(element, key, valuetemp);
			}
			// The element text is set after the attributes. With value "" every caller leaves the
			// element with empty text.
			W3cDocumentHelper.setElementText(element.getOriginElement(), value);
		}
		else
		{
			configElement.removeChildren(tagName);
			
		}
	}
	/**
	 * Loads the saved config over the defaults. Any tag that is absent leaves the control's
	 * current value untouched, and a null chart element or missing "config" leaves every default
	 * in place. It also rebuilds enabled states from the loaded checkbox values, so it repeats the
	 * rules the listeners in registerEvent apply.
	 */
	public void initSelfDefaultValue() {
		if(chartElement==null)return;
		XuiElement configElement =chartElement.getChildByTagName("config");
		if(configElement==null)return;
		XuiElement serieElement =configElement.getChildByTagName("serie");
		 if(serieElement!=null)
		 {
			 
			// Boolean.parseBoolean gives true only for "true" in any case; a missing or other
			// value reads as false.
			boolean double_axis=Boolean.parseBoolean( serieElement.getProperyValue("double-axis"));
		
			String one_axis_location=serieElement.getProperyValue("one-axis-location");
			String two_axis_location =serieElement.getProperyValue("two-axis-location");
			this.doubleAxis.setSelection(double_axis);
			this.selectComboItem(this.oneAxisLocation, one_axis_location);
			this.selectComboItem(this.twoAxisLocation, two_axis_location);
			// The secondary axis location can be edited only while double axis is on, matching the
			// doubleAxis listener.
			if(double_axis)
			{
				this.twoAxisLocation.setEnabled(true);
			}
			else
			{
				this.twoAxisLocation.setEnabled(false);
			}
		    
		 }
		 else
		 {
			// With no saved "serie" element, double axis is off, so the secondary location is
			// locked.
			this.doubleAxis.setSelection(false);
			this.twoAxisLocation.setEnabled(false);
		 }
		 
		 XuiElement serieTitleElement =configElement.getChildByTagName("serie-title");
		 if(serieTitleElement!=null)
		 {
			this.serieTitle.setText(W3cDocumentHelper.getText(serieTitleElement.getOriginElement()));
		 }
		 XuiElement serieTitleColorElement =configElement.getChildByTagName("serie-title-color");
		 if(serieTitleColorElement!=null)
		 {
			 this.serieTitleColor.setText(W3cDocumentHelper.getText(serieTitleColorElement.getOriginElement()));
			 // Foreground is set to the same colour as the background, so the hex text is hidden
			 // behind its own swatch, as done for the defaults in initLayout.
			 this.serieTitleColor.setBackground(ColorUtil.hexRGBToSWTColor(W3cDocumentHelper.getText(serieTitleColorElement.getOriginElement()), getDisplay()));
			 this.serieTitleColor.setForeground(ColorUtil.hexRGBToSWTColor(W3cDocumentHelper.getText(serieTitleColorElement.getOriginElement()), getDisplay()));
		 }
		 XuiElement serieTitleFontElement =configElement.getChildByTagName("serie-title-font");
		 if(serieTitleFontElement!=null)
		 {
			 
				String serie_title_font_name=serieTitleFontElement.getProperyValue("name");
				String serie_title_font_style =serieTitleFontElement.getProperyValue("style");
				String serie_title_font_size = serieTitleFontElement.getProperyValue("size");
			  
				this.selectComboItem(this.serieTitleFont, serie_title_font_name);
			  
				// The style attribute must be a plain integer index: Integer.parseInt throws on
				// anything else, including a missing value.
				this.serieTitleStyle.select(Integer.parseInt(serie_title_font_style));
			 
				this.selectComboItem(this.serieTitleSize, serie_title_font_size);
			 
		 }
		 
		 XuiElement serieUpperMargin =configElement.getChildByTagName("serie-upper-margin");
		 if(serieUpperMargin!=null)
		 {
			 this.selectComboItem(this.upperMargin, W3cDocumentHelper.getText(serieUpperMargin.getOriginElement()));
		 }
		 XuiElement serieNumberElement =configElement.getChildByTagName("serie-number");
		 // These defaults apply only inside the branch below. When "serie-number" is absent, the
		 // checkboxes keep the values set by initDefaultValue.
		 boolean visible=true;
		 boolean auto=true;
		 if(serieNumberElement!=null)
		 {
			 
			
		      visible=Boolean.parseBoolean( serieNumberElement.getProperyValue("visible"));
		      auto=Boolean.parseBoolean( serieNumberElement.getProperyValue("auto"));
		    String start_index= serieNumberElement.getProperyValue("start");
		    String end_index= serieNumberElement.getProperyValue("end");
		    String step_index= serieNumberElement.getProperyValue("step");
		    
		    this.visible.setSelection(visible);
		    this.autoScale.setSelection(auto);
		    this.start.setText(start_index);
		    this.end.setText(end_index);
		    this.step.setText(step_index);
		    this.tickLabelColor.setEnabled(visible);
		 	this.tickLabelSize.setEnabled(visible);
		 	this.tickLabelStyle.setEnabled(visible);
		 	this.tickLabelFont.setEnabled(visible);
		 	this.autoScale.setEnabled(visible);
		 	this.step.setEnabled(visible);
		 	this.end.setEnabled(visible);
		 	this.start.setEnabled(visible);
		 	
		 	this.numberFormat.setEnabled(visible);
		 	
		 	this.upperMargin.setEnabled(visible);
		 	// The axis-placement controls are only disabled here, never re-enabled, so when
		 	// visible is true they keep whatever state the "serie" block above gave them.
		 	if(!visible)
		 	{
		 		this.doubleAxis.setEnabled(visible);
		 		this.twoAxisLocation.setEnabled(visible);
		 		this.oneAxisLocation.setEnabled(visible);
		 	}
		 	
		 	this.serieTitleSize.setEnabled(visible);
		 	this.serieTitleColor.setEnabled(visible);
		 	this.serieTitleColorButton.setEnabled(visible);
		 	
		 	this.tickLabelColorButton.setEnabled(visible);
		 	
		 	this.serieTitle.setEnabled(visible);
		 	this.serieTitleStyle.setEnabled(visible);
		 	this.serieTitleFont.setEnabled(visible);
		 	
		    
		    // Start, end and step are first forced off. The block below then turns them on only
		    // when the axis is visible and auto-scale is off; for example, visible=true with
		    // auto=false enables all three.
		    this.step.setEnabled(false);
			this.end.setEnabled(false);
			this.start.setEnabled(false);
			if(visible)
			{
				if(auto)
				{
					this.step.setEnabled(false);
					this.end.setEnabled(false);
					this.start.setEnabled(false);
				}
				else
				{
					this.step.setEnabled(true);
					this.end.setEnabled(true);
					this.start.setEnabled(true);
				}
			}
		    
		 }
		 else
		 {
			// No saved tick settings: every tick and title control is made editable.
			this.autoScale.setEnabled(true);
			this.tickLabelColor.setEnabled(true);
		 	this.tickLabelSize.setEnabled(true);
		 	this.tickLabelStyle.setEnabled(true);
		 	this.tickLabelFont.setEnabled(true);
		 	this.numberFormat.setEnabled(true);
		 	this.upperMargin.setEnabled(true);
		 	
		 	this.serieTitleSize.setEnabled(true);
		 	this.serieTitleColor.setEnabled(true);
		 	this.serieTitleColorButton.setEnabled(true);
		 	
		 	this.tickLabelColorButton.setEnabled(true);
		 	
		 	this.serieTitle.setEnabled(true);
		 	this.serieTitleStyle.setEnabled(true);
		 	this.serieTitleFont.setEnabled(true);
		 	
			// The range fields stay locked because auto-scale defaults to checked, and the
			// autoScale listener unlocks them only when it is cleared.
			this.start.setEnabled(false);
			this.end.setEnabled(false);
			this.step.setEnabled(false);
		 }
		 
		 XuiElement serieNumberFormat =configElement.getChildByTagName("serie-number-format");
		 if(serieNumberFormat!=null)
		 {
			 this.numberFormat.setText(W3cDocumentHelper.getText(serieNumberFormat.getOriginElement()));
		 }
		 XuiElement serieTickLabelFont =configElement.getChildByTagName("serie-tick-label-font");
		 if(serieTickLabelFont!=null)
		 { 
			 
				String serie_number_font_name=serieTickLabelFont.getProperyValue("name");
				String serie_number_font_style =serieTickLabelFont.getProperyValue("style");
				String serie_number_font_size = serieTickLabelFont.getProperyValue("size");
			  
				this.selectComboItem(this.tickLabelFont, serie_number_font_name);
			  
				this.tickLabelStyle.select(Integer.parseInt(serie_number_font_style));
			 
				this.selectComboItem(this.tickLabelSize, serie_number_font_size);
			 
		 }
		 
		 XuiElement serieTickLabelColor =configElement.getChildByTagName("serie-tick-label-color");
		 if(serieTickLabelColor!=null)
		 {
			 this.tickLabelColor.setText(W3cDocumentHelper.getText(serieTickLabelColor.getOriginElement()));
			 this.tickLabelColor.setBackground(ColorUtil.hexRGBToSWTColor(W3cDocumentHelper.getText(serieTickLabelColor.getOriginElement()), getDisplay()));
			 this.tickLabelColor.setForeground(ColorUtil.hexRGBToSWTColor(W3cDocumentHelper.getText(serieTickLabelColor.getOriginElement()), getDisplay()));
		 }

	}
	/**
	 * Lays out three groups stacked in a single-column grid. Each group uses a fixed-column grid,
	 * and empty Labels pad out short rows so the next control starts a new row.
	 */
	public void initLayout() {
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing=0;
		gridLayout.marginHeight=0;
		this.setLayout(gridLayout);
		this.visible = new Button(this, SWT.CHECK);
		this.visible.setText("图表是否显示数据轴");
		
		Group serieTitleGroup = new Group(this, SWT.NONE);
		serieTitleGroup.setText("数据轴描述信息");
		GridData serieTitleGP=  new GridData(GridData.FILL, GridData.FILL, true, false);
		serieTitleGP.heightHint=59;
		serieTitleGP.widthHint=510;
		serieTitleGroup.setLayoutData(serieTitleGP);
		GridLayout gl = new GridLayout();
		gl.marginWidth=1;
		gl.marginTop=1;
		gl.marginRight=1;
		gl.marginLeft=1;
		gl.marginHeight=1;
		gl.marginBottom=1;
		// Nine columns per row. The first row is a label plus the title text spanning 8 cells; the
		// second holds four label/control pairs plus the colour button, 9 cells in all.
		gl.numColumns = 9;
		serieTitleGroup.setLayout(gl);
		Label label4 = new Label(serieTitleGroup, SWT.NONE);
		label4.setText("描述信息：");
		this.serieTitle = new Text(serieTitleGroup, SWT.BORDER);
		// Spans 8 columns so that, together with its label, it fills the 9-column row.
		this.serieTitle.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 8, 1));
		this.serieTitle.setText("数据");
		Label label20 = new Label(serieTitleGroup, SWT.NONE);
		label20.setText("字体名称：");
		this.serieTitleFont = new Combo(serieTitleGroup, SWT.NONE);
		this.serieTitleFont.select(0);
		GridData gridData =new GridData(GridData.FILL, GridData.CENTER, true, false);
		gridData.widthHint=62;
		this.serieTitleFont.setLayoutData(gridData);
		// setItems replaces the combo's item list, so the font choices come from
		// ChartConstant.getSYSFontList.
		this.serieTitleFont.setItems(ChartConstant.getSYSFontList());
		Label label21 = new Label(serieTitleGroup, SWT.NONE);
		label21.setText("字体样式：");
		this.serieTitleStyle = new Combo(serieTitleGroup, SWT.NONE);
		this.serieTitleStyle.select(0);
		this.serieTitleStyle.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		String style[]=new String[4];
		style[0]="正常";
		style[1]="粗体";
		style[2]="斜体";
		style[3]="粗斜体";
		this.serieTitleStyle.setItems(style);
		Label label22 = new Label(serieTitleGroup, SWT.NONE);
		label22.setText("字体大小：");
		this.serieTitleSize = new Combo(serieTitleGroup, SWT.NONE);
		this.serieTitleSize.select(5);
		this.serieTitleSize.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		// This 17-entry size list is shared by both size combos. Index 5, "12", is the default
		// size.
		String size[]=new String[17];
		size[0]="6";
		size[1]="8";
		size[2]="9";
		size[3]="10";
		size[4]="11";
		size[5]="12";
		size[6]="14";
		size[7]="16";
		size[8]="18";
		size[9]="20";
		size[10]="22";
		size[11]="24";
		size[12]="26";
		size[13]="28";
		size[14]="36";
		size[15]="48";
		size[16]="72";
		this.serieTitleSize.setItems(size);
		Label label23 = new Label(serieTitleGroup, SWT.NONE);
		label23.setLayoutData(new GridData());
		label23.setText("字体颜色：");
		this.serieTitleColor = new Text(serieTitleGroup, SWT.BORDER);
		this.serieTitleColor.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		this.serieTitleColor.setText("#000000");
		this.serieTitleColor.setBackground(ColorUtil.hexRGBToSWTColor("#000000", getDisplay()));
		this.serieTitleColor.setForeground(ColorUtil.hexRGBToSWTColor("#000000", getDisplay()));
		this.serieTitleColorButton = new Button(serieTitleGroup, SWT.NONE);
		this.serieTitleColorButton.setText("..");
		GridData gridData2 = new GridData(GridData.FILL, GridData.CENTER, true, false);
		gridData2.widthHint=142;
		
		Group serieTickGroup = new Group(this, SWT.NONE);
		serieTickGroup.setText("数据坐标刻度值");
		GridData serieTickGP=  new GridData(GridData.FILL, GridData.FILL, true, false);
		serieTickGP.heightHint=98;
		serieTickGP.widthHint=510;
		serieTickGroup.setLayoutData(serieTickGP);
		GridLayout gs = new GridLayout();
		gs.marginWidth=1;
		gs.marginTop=1;
		gs.marginRight=1;
		gs.marginLeft=1;
		gs.marginHeight=1;
		gs.marginBottom=1;
		gs.numColumns = 9;
		serieTickGroup.setLayout(gs);
		this.autoScale = new Button(serieTickGroup, SWT.CHECK);
		// The checkbox takes 6 cells and the three empty Labels after it take the other 3, closing
		// the 9-column row.
		this.autoScale.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		this.autoScale.setText("是否采用系统自动设定数据轴数据刻度值信息");
		Label label24 = new Label(serieTickGroup, SWT.NONE);
		label24 = new Label(serieTickGroup, SWT.NONE);
		label24 = new Label(serieTickGroup, SWT.NONE);
		Label label25 = new Label(serieTickGroup, SWT.NONE);
		label25.setLayoutData(new GridData());
		label25.setText("起始数值：");
		this.start = new Text(serieTickGroup, SWT.BORDER);
		this.start.setText("0");
		GridData gridData3= new GridData(GridData.FILL, GridData.CENTER, true, false);
		this.start.setLayoutData(gridData3);
		
		Label label26 = new Label(serieTickGroup, SWT.NONE);
		label26.setLayoutData(new GridData());
		label26.setText("终止位置：");
		this.end = new Text(serieTickGroup, SWT.BORDER);
		this.end.setText("1000");
		GridData gridData4=new GridData(GridData.FILL, GridData.CENTER, true, false);
		this.end.setLayoutData(gridData4);
		Label label27 = new Label(serieTickGroup, SWT.NONE);
		label27.setLayoutData(new GridData());
		label27.setText("步长：");
		this.step = new Text(serieTickGroup, SWT.BORDER);
		this.step.setText("100");
		GridData gridData5=new GridData(GridData.FILL, GridData.CENTER, true, false);
		this.step.setLayoutData(gridData5);
		// The start, end and step pairs fill 6 cells, and these three blanks complete the row.
		label24 = new Label(serieTickGroup, SWT.NONE);
		label24 = new Label(serieTickGroup, SWT.NONE);
		label24 = new Label(serieTickGroup, SWT.NONE);
		Label label28 = new Label(serieTickGroup, SWT.NONE);
		label28.setLayoutData(new GridData());
		label28.setText("数值字体：");
		this.tickLabelFont = new Combo(serieTickGroup, SWT.NONE);
		this.tickLabelFont.select(0);
		GridData gridData6=new GridData(GridData.FILL, GridData.CENTER, true, false);
		gridData6.widthHint=57;
		this.tickLabelFont.setLayoutData(gridData6);
		this.tickLabelFont.setItems(ChartConstant.getSYSFontList());
		Label label29 = new Label(serieTickGroup, SWT.NONE);
		label29.setLayoutData(new GridData());
		label29.setText("字体样式：");
		this.tickLabelStyle = new Combo(serieTickGroup, SWT.NONE);
		this.tickLabelStyle.select(0);
		GridData gridData7=new GridData(GridData.FILL, GridData.CENTER, true, false);
		this.tickLabelStyle.setLayoutData(gridData7);
		String tickstyle[] = new String[4];
		tickstyle[0]="正常";
		tickstyle[1]="粗体";
		tickstyle[2]="斜体";
		tickstyle[3]="粗斜体 ";
		this.tickLabelStyle.setItems(tickstyle);
		Label label30 = new Label(serieTickGroup, SWT.NONE);
		label30.setLayoutData(new GridData());
		label30.setText("字体大小：");
		this.tickLabelSize = new Combo(serieTickGroup, SWT.NONE);
		this.tickLabelSize.select(5);
		GridData gridData8=new GridData(GridData.FILL, GridData.CENTER, true, false);
		this.tickLabelSize.setLayoutData(gridData8);
		// Reuses the same size array as the title size combo, so both offer identical sizes.
		this.tickLabelSize.setItems(size);
		Label label31 = new Label(serieTickGroup, SWT.NONE);
		label31.setLayoutData(new GridData());
		label31.setText("字体颜色：");
		this.tickLabelColor = new Text(serieTickGroup, SWT.BORDER);
		this.tickLabelColor.setText("#000000");
		GridData gridData9=new GridData(GridData.FILL, GridData.CENTER, true, false);
		this.tickLabelColor.setLayoutData(gridData9);
		this.tickLabelColor.setBackground(ColorUtil.hexRGBToSWTColor("#000000", getDisplay()));
		this.tickLabelColor.setForeground(ColorUtil.hexRGBToSWTColor("#000000", getDisplay()));
		this.  tickLabelColorButton = new Button(serieTickGroup, SWT.NONE);
		this.tickLabelColorButton.setText("..");
		Label label32 = new Label(serieTickGroup, SWT.NONE);
		label32.setLayoutData(new GridData());
		label32.setText("数据格式：");
		
		this.numberFormat = new Text(serieTickGroup, SWT.BORDER);
		this.numberFormat.setToolTipText("刻度值数据格式");
		this.numberFormat.setText("####");
		GridData gridData10=new GridData(GridData.FILL, GridData.CENTER, true, false);
		this.numberFormat.setLayoutData(gridData10);
		Label label33 = new Label(serieTickGroup, SWT.NONE);
		label33.setLayoutData(new GridData());
		label33.setText("距顶距离：");
		this.upperMargin = new Combo(serieTickGroup, SWT.NONE);
		this.upperMargin.setToolTipText("数据项最大数据值高度距顶端距离");
		this.upperMargin.select(0);
		this.upperMargin.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		// Ten choices from 0.1 to 1.0. The combo is editable, and saveSelfConfig reads getText, so
		// a typed value outside this list is also saved.
		String uppermargin[] = new String[10];
		uppermargin[0]="0.1";
		uppermargin[1]="0.2";
		uppermargin[2]="0.3";
		uppermargin[3]="0.4";
		uppermargin[4]="0.5";
		uppermargin[5]="0.6";
		uppermargin[6]="0.7";
		uppermargin[7]="0.8";
		uppermargin[8]="0.9";
		uppermargin[9]="1.0";
		this.upperMargin.setItems(uppermargin);
		// The number-format and upper-margin pairs use 4 cells; these five blanks fill the row to
		// 9.
		label24 = new Label(serieTickGroup, SWT.NONE);
		label24 = new Label(serieTickGroup, SWT.NONE);
		label24 = new Label(serieTickGroup, SWT.NONE);
		label24 = new Label(serieTickGroup, SWT.NONE);
		label24 = new Label(serieTickGroup, SWT.NONE);
		
		Group xAreaGroup = new Group(this, SWT.NONE);
		xAreaGroup.setText("双数据轴");
		GridData cxGP=  new GridData(GridData.FILL, GridData.FILL, true, false);
		cxGP.heightHint=72;
		cxGP.widthHint=510;
		xAreaGroup.setLayoutData(cxGP);
		GridLayout gc = new GridLayout();
		gc.marginWidth=1;
		gc.marginTop=1;
		gc.marginRight=1;
		gc.marginLeft=1;
		gc.marginHeight=1;
		gc.marginBottom=1;
		// Two columns: the checkbox spans both, then each axis location gets a label/combo row.
		gc.numColumns = 2;
		xAreaGroup.setLayout(gc);
		this.doubleAxis = new Button(xAreaGroup, SWT.CHECK);
		this.doubleAxis.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		this.doubleAxis.setText("是否采用双数据轴描述数据");
		Label label34 = new Label(xAreaGroup, SWT.NONE);
		label34.setLayoutData(new GridData());
		label34.setText("主数据轴显示位置：");
		this.oneAxisLocation = new Combo(xAreaGroup, SWT.NONE);
		this.oneAxisLocation.select(0);
		String location[] = new String[4];
		location[0]="TOP_OR_LEFT";
		location[1]="TOP_OR_RIGHT";
		location[2]="BOTTOM_OR_LEFT";
		location[3]="BOTTOM_OR_RIGHT";
		this.oneAxisLocation.setItems(location);
		this.oneAxisLocation.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		Label label35 = new Label(xAreaGroup, SWT.NONE);
		label35.setText("副数据轴显示位置：");
		this.twoAxisLocation = new Combo(xAreaGroup, SWT.NONE);
		this.twoAxisLocation.select(3);
		this.twoAxisLocation.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		// Both location combos share one array, so the saved location text is one of these four
		// constants unless typed by hand.
		this.twoAxisLocation.setItems(location);

	}

	/**
	 * Listeners keep enabled states consistent as the user toggles checkboxes, and the two "..."
	 * buttons pick colours. They read and write the same fields initSelfDefaultValue sets, so both
	 * must keep the same enabling rules.
	 */
	public void registerEvent() {

		this.serieTitleColorButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog colorDialog = new ColorDialog(shell);
				// The dialog opens on the field's current background, which is the colour it last
				// showed.
				colorDialog.setRGB(serieTitleColor.getBackground()
						.getRGB());
				colorDialog.setText("颜色选择框");
				RGB rgb = colorDialog.open();
				// ColorDialog.open returns null on cancel, leaving the field unchanged. Otherwise
				// a new Color is created, painted as background and foreground, and handed to
				// ColorUtil.keepPickedColor with the field.
				if(rgb!=null){
					Color color = new Color(shell.getDisplay(), rgb);
					serieTitleColor
							.setBackground(color);
					serieTitleColor.setForeground(color);
					ColorUtil.keepPickedColor(serieTitleColor, color);
					// The stored text is the picked colour as uppercase hex, the form later read
					// back by hexRGBToSWTColor on load.
					serieTitleColor.setText(ColorUtil.SWTColorToHexRGB(color)
							.toUpperCase());
				}
			}

		});

		this.tickLabelColorButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog colorDialog = new ColorDialog(shell);
				colorDialog.setRGB(tickLabelColor.getBackground()
						.getRGB());
				colorDialog.setText("颜色选择框");
				RGB rgb = colorDialog.open();
				if(rgb!=null){
					Color color = new Color(shell.getDisplay(), rgb);
					tickLabelColor
							.setBackground(color);
					tickLabelColor.setForeground(color);
					ColorUtil.keepPickedColor(tickLabelColor, color);
					tickLabelColor.setText(ColorUtil.SWTColorToHexRGB(color)
							.toUpperCase());
				}
			}

		});
		this.doubleAxis.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Mirrors the load rule: the secondary location is editable only while double axis
				// is checked.
				twoAxisLocation.setEnabled(doubleAxis.getSelection());
			}
		});
		this.autoScale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The manual range is editable exactly when auto-scale is cleared.
				step.setEnabled(!autoScale.getSelection());
				end.setEnabled(!autoScale.getSelection());
				start.setEnabled(!autoScale.getSelection());
			}
		});
		
		this.visible.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				 // Every tick and title control follows the visible checkbox. Start, end and step
				 // are set here too, but are corrected for auto-scale at the end of this method.
				 autoScale.setEnabled(visible.getSelection());
				 tickLabelColor.setEnabled(visible.getSelection());
				 tickLabelSize.setEnabled(visible.getSelection());
				 tickLabelStyle.setEnabled(visible.getSelection());
				 tickLabelFont.setEnabled(visible.getSelection());
				 numberFormat.setEnabled(visible.getSelection());
				 
				 step.setEnabled(visible.getSelection());
				 end.setEnabled(visible.getSelection());
				 start.setEnabled(visible.getSelection());
				 
				 upperMargin.setEnabled(visible.getSelection());
				 
				 // Showing the axis re-enables the axis-placement controls, with the secondary
				 // location still gated by double axis. Hiding the axis disables all three.
				 if(visible.getSelection())
				 {
					 doubleAxis.setEnabled(true);
					 oneAxisLocation.setEnabled(true);
					 if(doubleAxis.getSelection()){
						 twoAxisLocation.setEnabled(true);
					 }
					 else
					 {
						 twoAxisLocation.setEnabled(false);
					 }
				 }
				 else
				 {
					 doubleAxis.setEnabled(false);
					 twoAxisLocation.setEnabled(false);
					 oneAxisLocation.setEnabled(false);
				 }
				 
				 serieTitleSize.setEnabled(visible.getSelection());
				 	
				 serieTitleColor.setEnabled(visible.getSelection());
				 	
				 serieTitleColorButton.setEnabled(visible.getSelection());
				 	
				 tickLabelColorButton.setEnabled(visible.getSelection());
				 	
				 serieTitle.setEnabled(visible.getSelection());
				 serieTitleStyle.setEnabled(visible.getSelection());
				 serieTitleFont.setEnabled(visible.getSelection());
				 
				 // This must run after the blanket setEnabled calls above, or a visible axis with
				 // auto-scale on would leave the range fields unlocked. When visible is false
				 // neither branch runs, so the fields stay disabled.
				 if(visible.getSelection()&&autoScale.getSelection())
				 {
					    step.setEnabled(false);
						end.setEnabled(false);
						start.setEnabled(false);
				 }
				 else if(visible.getSelection()&&!autoScale.getSelection())
				 {
					    step.setEnabled(true);
						end.setEnabled(true);
						start.setEnabled(true);
				 }
			}
		});
	}
	
	/**
	 * Selects the first item that matches the value regardless of case. If nothing matches,
	 * including a null value, the current selection is left as it was.
	 */
	private void selectComboItem(Combo combo, String value) {
		String[] items = combo.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].equalsIgnoreCase(value)) {
				combo.select(i);
				return;
			}
		}
	}

	/**
	 * Returns the first child with the tag, or adds one through the element's data model when none
	 * exists. Callers therefore always get a non-null element, and repeat saves reuse it instead
	 * of adding duplicates.
	 */
	private XuiElement getOrCreateChild(XuiElement configElement, String tagName) {
		XuiElement children = configElement.getChildByTagName(tagName);

		if (children == null) {
			children = configElement.getXuiDataModel().addElement(tagName,
					configElement, tagName);
		}
		return children;
	}
}
