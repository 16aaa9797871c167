/*
 * Builds an SWT panel for a meter chart's general settings (background color, background alpha and
 * foreground alpha) and syncs it with a "config" child of the given XuiElement. The constructor
 * creates the widgets, wires the color button, applies fixed defaults and then overwrites them
 * with any values found under "config". saveSelfConfig writes the widget texts back under
 * "config". Each value is written only when ChartConfigHelper's compare accepts it; otherwise its
 * tag is removed.
 */
package com.callavel.ui.chart.property.config.composite.meter;

import com.callavel.studio.ui.editors.xui.W3cDocumentHelper;
import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.ui.chart.property.config.composite.IChartComposite;
import com.callavel.ui.chart.util.ChartConfigHelper;
import com.callavel.ui.chart.util.ColorUtil;

import java.util.HashMap;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ChartMeterGeneralComposite extends Composite implements IChartComposite{

    private Text backgroundColorText;
    private Combo backgroundAlphaCombo;
    private Combo foregroundAlphaCombo;
    /**
     * Taken from getShell in the constructor and used as the color dialog's parent.
     */
    Shell shell ;
    private Button colorButton;
    private XuiElement configElement;
    /**
     * Passed to ChartConfigHelper's compare when deciding whether each value is stored.
     */
    private String chartType ;

    /**
     * Create the composite.
     * 
     * @param parent
     * @param style
     * @param configElement
     * @param chartType
     */
    public ChartMeterGeneralComposite(Composite parent, int style,XuiElement configElement,String chartType) {
	super(parent, style);
	this.configElement = configElement;
	this.chartType = chartType;
	shell = this.getShell();
	// The order matters: the other three calls touch widgets that initLayout creates, and
	// initSelfDefaultValue runs last so that values from config override the fixed defaults.
	initLayout();
	registerEvent();
	initDefaultValue() ;
	initSelfDefaultValue() ;
    }
    
    /**
     * 初始化默认值，如果配置丈量解析不到默认给个基础值
     */
    public void initDefaultValue(){
	backgroundColorText.setText("#FFFFFF");
	// Indexes refer to the item lists set in initLayout, so 5 selects "0.6f" and 8 selects "0.9f".
	backgroundAlphaCombo.select(5);
	foregroundAlphaCombo.select(8);
    }

    /**
     * 初始化布局
     */
    public void initLayout() {
	GridLayout layout = new GridLayout();
	layout.marginHeight = 0;
	layout.horizontalSpacing = 0;
	layout.numColumns = 3;
	setLayout(layout);
	
	Label markerSize = new Label(this,SWT.NONE);
	markerSize.setText("背景色 ：");
	backgroundColorText = new Text(this,SWT.BORDER);
	GridData backgroundColorTextGridData = new GridData(SWT.FILL,SWT.FILL,true,false);
	backgroundColorTextGridData.widthHint = 390;
	backgroundColorText.setLayoutData(backgroundColorTextGridData);
	backgroundColorText.setText("#FFFFFF");
	// Background and foreground get the same color, so the field works as a color swatch with its
	// text drawn in that color.
	backgroundColorText.setBackground(ColorUtil.hexRGBToSWTColor("#FFFFFF", getDisplay()));
	backgroundColorText.setForeground(ColorUtil.hexRGBToSWTColor("#FFFFFF", getDisplay()));
	
	colorButton = new Button(this,SWT.NONE);
	colorButton.setText("..");
	
	Label maxAbscissaTickCount = new Label(this,SWT.NONE);
	maxAbscissaTickCount.setText("背景透明度 ：");
	backgroundAlphaCombo = new Combo(this, SWT.NONE);
	backgroundAlphaCombo.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false,false,2,1));
	// Both combos are created with SWT.NONE, so they are editable and getText may return typed
	// text that is not one of these items.
	backgroundAlphaCombo.setItems(new String[]{"0.1f","0.2f","0.3f","0.4f","0.5f","0.6f","0.7f","0.8f","0.9f","1.0f"});

	
	Label scaleMax = new Label(this, SWT.NONE);
	scaleMax.setText("前景透明度：");
	foregroundAlphaCombo = new Combo(this, SWT.NONE);
	foregroundAlphaCombo.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false,false,2,1));
	foregroundAlphaCombo.setItems(new String[]{"0.1f","0.2f","0.3f","0.4f","0.5f","0.6f","0.7f","0.8f","0.9f","1.0f"});
    }
    
    /**
     * 初始化UI控件里的值，比如combo给select等默认初始化
     * 一般此处设为public方法，外部调用，当然在内部构造的时候调用
     * 它比initDefaultValue更重要.和xui的config节点的获取有关.
     */
    public void initSelfDefaultValue(){
	// With no config element, or no "config" child under it, the defaults from initDefaultValue
	// stay in place.
	if (configElement == null)
	    return;
	XuiElement configNode = configElement.getChildByTagName("config");
	if(configNode == null)
		return;
	XuiElement backgroundColorNode = configNode.getChildByTagName("background-color");
	if(backgroundColorNode != null){
	    	backgroundColorText.setText(W3cDocumentHelper.getText(backgroundColorNode.getOriginElement()));
	    	// The stored text is read again for each call, so the swatch color always follows the
	    	// stored hex value.
	    	backgroundColorText.setBackground(ColorUtil.hexRGBToSWTColor(W3cDocumentHelper.getText(backgroundColorNode.getOriginElement()), getDisplay()));
	    	backgroundColorText.setForeground(ColorUtil.hexRGBToSWTColor(W3cDocumentHelper.getText(backgroundColorNode.getOriginElement()), getDisplay()));
	}else{
	    	backgroundColorText.setBackground(ColorUtil.hexRGBToSWTColor("#FFFFFF", getDisplay()));
	    	backgroundColorText.setForeground(ColorUtil.hexRGBToSWTColor("#FFFFFF", getDisplay()));
	}
	XuiElement backgroundAlphaNode = configNode.getChildByTagName("background-alpha");
	if(backgroundAlphaNode != null){
	    	// If the stored text matches no item, the default selection from initDefaultValue
	    	// remains.
	    	selectComboValue(backgroundAlphaCombo,W3cDocumentHelper.getText(backgroundAlphaNode.getOriginElement()));
	}
	XuiElement foregroundAlphaNode = configNode.getChildByTagName("foreground-alpha");
	if(foregroundAlphaNode != null){
	    	selectComboValue(foregroundAlphaCombo,W3cDocumentHelper.getText(foregroundAlphaNode.getOriginElement()));
	}
    }
    
    /**
     * 事件注册，供外部调用 注册一般在构造函数里
     */
    public void registerEvent(){
	colorButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		ColorDialog colorDialog = new ColorDialog(shell);
		// The dialog opens on the swatch's current color, not on the text in the field.
		colorDialog.setRGB(backgroundColorText.getBackground().getRGB());
		colorDialog.setText("颜色选择框");
		RGB rgb = colorDialog.open();
		// open returns null when the user cancels, and then nothing changes.
		if (rgb != null) {
		    Color color = new Color(shell.getDisplay(), rgb);
		    backgroundColorText.setBackground(color);
		    backgroundColorText.setForeground(color);
		    ColorUtil.keepPickedColor(backgroundColorText, color);
		    // The hex text is upper-cased, matching the upper-case form of the "#FFFFFF" default.
		    backgroundColorText.setText(ColorUtil.SWTColorToHexRGB(color).toUpperCase());
        	}
	    }
	});
    }
    /**
     * 保存方法，用于将自身意味的变化写入 内存的XUIElement当中
     */
    @Override
    public void saveSelfConfig() {
	// The "config" child is created even if every value below ends up removed.
	XuiElement configNod = getOrCreateChild(configElement, "config");
	setConfigValue(configNod,"background-color",backgroundColorText.getText());
	setConfigValue(configNod,"background-alpha",backgroundAlphaCombo.getText());
	setConfigValue(configNod,"foreground-alpha",foregroundAlphaCombo.getText());
    }
    private void setConfigValue(XuiElement configNod, String tagName, String value) {
	// A new empty map goes to compare on each call. When compare returns true, the tag is created
	// if missing and its text is set; otherwise the tag is removed from config.
	if(ChartConfigHelper.getChartConfigHelper().compare(chartType, tagName, value,new HashMap<>()))
	    W3cDocumentHelper.setElementText(getOrCreateChild(configNod, tagName).getOriginElement(), value);
	else
	    configNod.removeChildren(tagName);
    }
    
    private void selectComboValue(Combo combo,String value){
	// A linear scan that ignores case. For example, stored "0.5F" selects index 4, and the first
	// match wins.
	String[] strs = combo.getItems();
	for (int i = 0; i < strs.length; i++) {
	    String str = strs[i];
	    if(str.equalsIgnoreCase(value)){
		combo.select(i);
		break ;
	    }
	}
    }
    
    /**
     * 封装获取子元素的获取方法(没有才创建)
     */
    private XuiElement getOrCreateChild(XuiElement xuiElement,String modelName){
	XuiElement element = xuiElement.getChildByTagName(modelName);
	if(element == null)
	    element = xuiElement.getXuiDataModel().addElement(modelName, xuiElement, modelName);
	return element ;
    }
    
}
