/*
 * Edits the hotspot tooltip settings of a line chart: a label style pattern, a format type
 * ("number" or "date") and a format pattern. Built-in defaults are set while the widgets are built
 * and in initDefaultValue, then replaced by whatever the "config" child of the config element
 * holds. saveSelfConfig writes the label style as plain text under map-tool-tip-label-style. It
 * writes the format pattern under map-tool-tip-format, with the chosen type as its "type"
 * attribute. Either element is removed instead when the chart config helper's compare returns
 * false.
 */
package com.callavel.ui.chart.property.config.composite.line;

import com.callavel.studio.ui.editors.xui.W3cDocumentHelper;
import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.ui.chart.property.config.composite.IChartComposite;
import com.callavel.ui.chart.util.ChartConfigHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 折线图
 *
 */
public class ChartLineMapComposite extends Composite implements 
IChartComposite{
	
	private Combo formatTypeCombo;//数值类型|日期类型
	private Text labelStyleText;//标签式样名称
	private Text formatText;//数值|日期格式
	private XuiElement configElement;
	private String chartKey;
	
	/**
	 * Widgets are built first, then the combo default is set, then stored values are laid on top.
	 */
	public ChartLineMapComposite(Composite parent, int style, XuiElement configElement, String chartKey){
		super(parent,style);
		this.configElement = configElement;
		this.chartKey = chartKey;
		initLayout();
		registerEvent();
		initDefaultValue();
		initSelfDefaultValue();
	}
	
	public void initDefaultValue(){
		// Index 0 is "number", the first of the two items set in initLayout.
		formatTypeCombo.select(0);
	}
	
	/**
	 * 布局初始化
	 */
	public void initLayout(){
		GridLayout mapLayout = new GridLayout();
		mapLayout.horizontalSpacing = 0;
		mapLayout.marginHeight = 0;
		// Two columns: each row is a label followed by a field that takes the spare width.
		mapLayout.numColumns = 2;
		setLayout(mapLayout);
		
		//信息格式
		Label labelStyleLab = new Label(this, SWT.NONE);
		labelStyleLab.setText("信息格式 ：");
		labelStyleText = new Text(this, SWT.BORDER);
		GridData labelStyleTextGD = new GridData(SWT.FILL, SWT.FILL, true, false);
		labelStyleTextGD.widthHint = 410;
		labelStyleText.setLayoutData(labelStyleTextGD);
		// In the pattern, {0} is the group, {1} the category-axis item and {2} the value-axis
		// value, so the default "({0}, {1}) = {2}" reads as "(group, category) = value".
		labelStyleText.setToolTipText("{0}组 {1}分类轴信息 {2}数据轴数据");
		labelStyleText.setText("({0}, {1}) = {2}");
		
		//数据轴数据格式类型
		Label formatTypeLab = new Label(this, SWT.NONE);
		formatTypeLab.setText("数值数据格式：");
		formatTypeCombo = new Combo(this, SWT.NONE);
		formatTypeCombo.setToolTipText("数据轴数据格式类型(数值类型或日期类型)");
		GridData formatTypeComboGD = new GridData(SWT.FILL, SWT.FILL, true, false);
		String[] formatTypeValues = {"number", "date"};
		formatTypeCombo.setLayoutData(formatTypeComboGD);
		formatTypeCombo.setItems(formatTypeValues);
		
		//数据格式
		Label formatStyleLab = new Label(this, SWT.NONE);
		formatStyleLab.setText("数据格式：");
		formatText = new Text(this, SWT.BORDER);
		formatText.setToolTipText("数据轴数据值格式(数值或日期)");
		GridData formatStyleTextGD = new GridData(SWT.FILL, SWT.FILL, true, false);
		formatText.setLayoutData(formatStyleTextGD);
		formatText.setText("######.00");
	}
	
	/**
	 * 初始化标签式样名称对应的值
	 */
	public void initSelfDefaultValue(){
		// A missing config element, a missing "config" child or a missing tag leaves the matching
		// defaults in place.
		if(configElement == null)return;
		XuiElement config = configElement.getChildByTagName("config");
		if(config == null)return;
		XuiElement mapToolTipLabelStyle = config.getChildByTagName("map-tool-tip-label-style");
		if(mapToolTipLabelStyle != null)labelStyleText.setText(W3cDocumentHelper.getText(mapToolTipLabelStyle.getOriginElement()));
		XuiElement mapToolTipFormat = config.getChildByTagName("map-tool-tip-format");
		if(mapToolTipFormat != null) {
			// The "type" attribute picks the combo item, ignoring case. An unknown type keeps
			// "number" selected.
			selectComboItem(formatTypeCombo, mapToolTipFormat.getProperyValue("type"));
			formatText.setText(W3cDocumentHelper.getText(mapToolTipFormat.getOriginElement()));
		}
	}
	
	/**
	 * No listeners are attached here; the field values are read only when saveSelfConfig runs.
	 */
	public void registerEvent(){
		
	}
	
	@Override
	public void saveSelfConfig() {
		XuiElement config = getOrCreateChild(configElement, "config");
		saveTextConfig(config, "map-tool-tip-label-style", labelStyleText.getText());
		// The combo text becomes the type, not the index, so a value typed into the editable combo
		// is stored as typed.
		String formatType = formatTypeCombo.getText();
		HashMap<String, String> attrs = new HashMap<String, String>();
		attrs.put("type", formatType);
		saveFormattedConfig(config, "map-tool-tip-format", formatText.getText(), attrs);
	}
	
	private void saveTextConfig(XuiElement parent, String id, String text) {
		if(ChartConfigHelper.getChartConfigHelper().compare(chartKey, id, text, new HashMap<String, String>())){
			W3cDocumentHelper.setElementText(getOrCreateChild(parent, id).getOriginElement(), text);
		}else{
			parent.removeChildren(id);
		}
	}
	
	private void saveFormattedConfig(XuiElement parent, String id, String text , HashMap<String, String> attrs){
		// Unlike saveTextConfig, compare here receives the attribute map, which holds only "type".
		// When it returns true, each attribute is set on the element through its data model before
		// the text is written. Otherwise removeChildren is called for the tag.
		if(ChartConfigHelper.getChartConfigHelper().compare(chartKey, id, text, attrs)){
			XuiElement element = getOrCreateChild(parent, id);
			Iterator<Map.Entry<String, String>> it = attrs.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, String> ele = it.next();
				String key = ele.getKey();
				String value = ele.getValue();
				element.getXuiDataModel().setPropertyValue(element, key, value);
			}
			W3cDocumentHelper.setElementText(element.getOriginElement(), text);
		}else{
			parent.removeChildren(id);
		}
	}
	
	private void selectComboItem(Combo combo, String value) {
		String[] comboItems = combo.getItems();
		for(int i = 0 ; i < comboItems.length ; i++){
			if(comboItems[i].equalsIgnoreCase(value)){
				combo.select(i);
				break;
			}
		}
	}
	
	/**
	 * Looks the tag up first and adds a new element through the data model only when none is
	 * found, so repeated saves reuse the existing child.
	 */
	private XuiElement getOrCreateChild(XuiElement xe, String tag){
		XuiElement result = xe.getChildByTagName(tag);
		if(result == null){
			result = xe.getXuiDataModel().addElement(tag, xe, tag);
		}
		return result;
	}
}
