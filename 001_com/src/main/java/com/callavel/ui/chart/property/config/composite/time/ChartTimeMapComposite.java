/*
 * A settings page for a time chart's hotspot tooltip: a label pattern, and for both the category
 * and the series value a data type (number or date) plus a format pattern. Construction follows a
 * fixed order: widgets are built, defaults set, then stored values from the element's "config"
 * child applied. saveSelfConfig writes the label as plain element text through saveConfigValue.
 * Each format is written as element text with a "type" attribute through
 * saveConfigValueWithAttributes. Both methods keep or create an element only when
 * ChartConfigHelper.compare returns true, and otherwise remove it.
 */
package com.callavel.ui.chart.property.config.composite.time;

import com.callavel.studio.ui.editors.xui.W3cDocumentHelper;
import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.ui.chart.property.config.composite.IChartComposite;
import com.callavel.ui.chart.util.ChartConfigHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * 热点设置页面;
 *
 */
public class ChartTimeMapComposite extends Composite implements IChartComposite {

    /**
     * Each format Text is paired with a type Combo. Saving writes the Text as the element body and
     * the Combo text as its "type" attribute.
     */
    private Text serieFormatText; //数据轴格式;
    private Combo serieDataTypeCombo; //数据轴数据类型;
    private Text categoryFormatText;//分类轴格式
    private Combo categoryDataTypeCombo;//分类轴数据类型
    private Text tooltipLabelText;//热点信息显示格式;

    private XuiElement element;
    private String chartType;//图形类型;

    /**
     * 构造函数;
     * 
     * @param parent
     * @param style
     * @param element 当前节点;
     * @param chartType :图形类型;
     */
    public ChartTimeMapComposite(Composite parent, int style,
            XuiElement element, String chartType) {

        super(parent, style);

        this.element = element;
        this.chartType = chartType;
       
        // initLayout must run first because the default and load steps use the widgets it creates.
        // Loading stored values runs last so that it overrides the defaults.
        this.initLayout();// 初始化布局;
        this.registerEvent(); // 加载监听事件;
        this.initDefaultValue(); // 初始化默认值;
        this.initSelfDefaultValue();// 从config自身属性获取值;
    }

    /**
     * 初始化默认值;
     */
    public void initDefaultValue() {
    	// 分类轴数据类型;
    	categoryDataTypeCombo.select(1);
    	//数据轴类型
       	serieDataTypeCombo.select(0);
    	// 热点提示信息格式;
        tooltipLabelText.setText("{0}: ({1}, {2})");
        //分类轴;
       
        categoryFormatText.setText("yyyy-MM-dd");
        //数据轴
        serieFormatText.setText("######.00");
    }

    /**
     * 初始化本身值;
     */
    public void initSelfDefaultValue() {

        // With no element, or no "config" child, the defaults remain.
        if (this.element == null)
            return;

        XuiElement configNode = this.element.getChildByTagName("config");
        if (configNode == null)
            return;
        
        // 初始化热点信息格式;
        XuiElement tooltipLabelNode = configNode
                .getChildByTagName("map-tool-tip-label-style");
        if (tooltipLabelNode != null) {
            this.tooltipLabelText.setText(W3cDocumentHelper
                    .getText(tooltipLabelNode.getOriginElement()));
        }

        // 初始化分类轴数据类型;
        XuiElement categoryDataTypeNode = configNode
                .getChildByTagName("map-tool-tip-category-format");

        // The "type" attribute picks the combo item and the element text becomes the format. A
        // type outside "number" and "date", or a missing attribute, leaves the default selection
        // while the format is still replaced.
        if (categoryDataTypeNode != null) {
        	
        	this.selectItem(this.categoryDataTypeCombo, categoryDataTypeNode.getProperyValue("type"));
            this.categoryFormatText.setText(W3cDocumentHelper
                    .getText(categoryDataTypeNode.getOriginElement()));
        }

        XuiElement serieDataTypeNode = configNode
                .getChildByTagName("map-tool-tip-serie-format");        
        // Same pattern for the series format: the attribute selects the type and the text fills
        // the pattern field.
        if (serieDataTypeNode != null) {
        	this.selectItem(this.serieDataTypeCombo, serieDataTypeNode.getProperyValue("type"));
            this.serieFormatText.setText(W3cDocumentHelper
                    .getText(serieDataTypeNode.getOriginElement()));
        }

    }

    /**
     * 注册事件;
     */
    public void registerEvent() {       

        
    }

    /**
     * 保存配置;
     */
    public void saveSelfConfig() {

        // Creates the "config" child when it is missing; this.element must not be null here.
        XuiElement configEl = getOrAddChild(this.element, "config");

        // 保存热点信息格式;
        String tooltipLabel = tooltipLabelText.getText();
        // The label pattern has no attributes, so it goes through the plain saver.
        this.saveConfigValue(configEl, "map-tool-tip-label-style",tooltipLabel);

        // 保存分类轴数据类型;
        String categoryDataType = categoryDataTypeCombo
                .getText();
        String categoryFomat = categoryFormatText.getText();

        // Each format gets its own map, so the category and series "type" values never mix.
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("type", categoryDataType);
        this.saveConfigValueWithAttributes(configEl, "map-tool-tip-category-format", categoryFomat, attributes);

        // 保存数据轴类型;
        String serieDataType = this.serieDataTypeCombo
                .getText();
        String serieFomat = this.serieFormatText.getText();

        HashMap<String, String> serieAttributes = new HashMap<String, String>();
        serieAttributes.put("type", serieDataType);
        // Example: with the defaults, this saves "######.00" with type "number", provided compare
        // returns true for them.
        this.saveConfigValueWithAttributes(configEl, "map-tool-tip-serie-format", serieFomat, serieAttributes);
        
    }

    /**
     * 保存element
     * 
     * @param configEl
     * @param elTagName
     * @param content
     */
    private void saveConfigValue(XuiElement configEl, String elTagName,
            String content) {

        if (ChartConfigHelper.getChartConfigHelper().compare(this.chartType,
                elTagName, content,  new HashMap<String, String>()))
        	W3cDocumentHelper.setElementText(
                getOrAddChild(configEl, elTagName).getOriginElement(),
                content);
        else
            configEl.removeChildren(elTagName);
    }

    private void saveConfigValueWithAttributes(XuiElement configEl,
            String elTagName, String content, HashMap<String, String> attributes) {

        // Unlike the plain saver, compare here also sees the attributes, so a change to the type
        // alone can decide whether the element is kept.
        if (ChartConfigHelper.getChartConfigHelper().compare(this.chartType,
                elTagName, content, attributes)) {

            XuiElement serieFormatElement = getOrAddChild(configEl, elTagName);
            Iterator<Entry<String, String>> iterAttributes = attributes
                    .entrySet().iterator();

            // Every map entry is stored through the data model as a property of the element before
            // its text is set.
            while (iterAttributes.hasNext()) {
                Entry<String, String> entry = iterAttributes.next();
                String key = entry.getKey();
                String value = entry.getValue();

                // 存储属性值;
                serieFormatElement.getXuiDataModel().setPropertyValue(
                        serieFormatElement, key, value);
            }

            W3cDocumentHelper.setElementText(
                    serieFormatElement.getOriginElement(), content);
        } else {
            // Removing the element also drops its "type" attribute, since both live on the same
            // child.
            configEl.removeChildren(elTagName);
        }
    }

    @Override
    public void initLayout() {
		// 初始化布局
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		// Four columns: the label row has a label and a field spanning three cells, and each
		// following row holds label, type combo, label and format field.
		gridLayout.numColumns = 4;
		this.setLayout(gridLayout);	
		
	    // 热点字符串;
		   Label labelStyle = new Label(this, SWT.NONE);
		   labelStyle.setText("热点信息格式 ：");
		   this.tooltipLabelText = new Text(this, SWT.BORDER);
		   // Spanning three cells, together with the label, fills the first row.
		   GridData datasize = new GridData(SWT.FILL, SWT.FILL, true, false,3,1);
		   this.tooltipLabelText.setLayoutData(datasize);
		   this.tooltipLabelText
				   .setToolTipText("{0}组 {1}分类轴描述信息 {2}数据轴数据值");
		   this.tooltipLabelText.setText("{0}: ({1}, {2})");
		   
		   // 分类轴数据类型;
		   Label labSerieDataTypes = new Label(this, SWT.NONE);
		   labSerieDataTypes.setText("分类轴数据类型：");
		
		   // 分类轴数据类型
		   categoryDataTypeCombo = new Combo(this, SWT.NONE);
		   categoryDataTypeCombo
				   .setToolTipText("热点提示信息中分类轴信息数据类型(数值与日期)");
		   GridData gd_dataTypeCompaco = new GridData(SWT.FILL, SWT.CENTER, true, false);
		   gd_dataTypeCompaco.widthHint = 131;
		   categoryDataTypeCombo.setLayoutData(gd_dataTypeCompaco);
		   // Index 0 is "number" and index 1 is "date". initDefaultValue picks "date" for the
		   // category, matching "yyyy-MM-dd", and "number" for the series, matching "######.00".
		   categoryDataTypeCombo.setItems(new String[] { "number", "date" });
		
		   // 数据格式;
		   Label labSerieDataFormate = new Label(this, SWT.NONE);
		   labSerieDataFormate.setText("数据格式：");
		
		   // 分类轴格示
		   this.categoryFormatText = new Text(this, SWT.BORDER);
		   GridData gd_categoryFormatText=new GridData(SWT.FILL, SWT.CENTER, true, false);
		   this.categoryFormatText.setLayoutData(gd_categoryFormatText);
		   this.categoryFormatText.setText("yyyy-MM-dd");

		   // 数据轴数据类型;
		   Label labCategoryDataTypes = new Label(this, SWT.NONE);
		   labCategoryDataTypes.setText("数据轴数据类型：");

		   // 数据轴数据类型列表
		   this.serieDataTypeCombo = new Combo(this, SWT.NONE);
		   this.serieDataTypeCombo
				   .setToolTipText("热点提示信息中数据轴信息数据类型(数值与日期)");
		   this.serieDataTypeCombo.setLayoutData(new GridData(SWT.FILL,
				   SWT.CENTER, true, false));
		   this.serieDataTypeCombo.setItems(new String[] { "number", "date" });
		
		   // 数据格式;
		   Label labCategoryDataFormate = new Label(this, SWT.NONE);
		   labCategoryDataFormate.setText("数据格式：");
		
		   // 数据轴格式
		   this.serieFormatText = new Text(this, SWT.BORDER);
		   // The same text is set again by initDefaultValue, which runs after this layout step.
		   this.serieFormatText.setText("######.00");
		   this.serieFormatText.setLayoutData(new GridData(SWT.FILL,
				   SWT.CENTER, true, false));
    }

    
    
    /**
     * Selects the first item equal to selectText, ignoring case. No match, including a null
     * selectText, leaves the combo unchanged.
     */
    private void selectItem(Combo combo ,String selectText){
    	
    	String[] itmes=combo.getItems();
		for(int itemIndex=0;itemIndex<itmes.length;itemIndex++){

			if(itmes[itemIndex].equalsIgnoreCase(selectText)){
				
				combo.select(itemIndex);
				break;
			}
		}    
    }
    
    /**
     * Returns the existing child with that tag, or adds one through the parent's data model,
     * passing the tag name both as the tag and as the third argument.
     */
    private XuiElement getOrAddChild(XuiElement parent, String tagName) {
        XuiElement ret = parent.getChildByTagName(tagName);
        if (ret == null) {
            ret = parent.getXuiDataModel().addElement(tagName, parent, tagName);
        }
        return ret;
    }

}
