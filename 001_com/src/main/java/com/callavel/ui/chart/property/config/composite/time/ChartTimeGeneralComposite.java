/*
 * A settings page for a chart's background colour and its background and foreground alpha. The
 * constructor builds the widgets, wires the colour button, applies fixed defaults and then
 * overwrites them with whatever the element's "config" child holds. saveSelfConfig writes each
 * value back through saveConfigValue. That method keeps or creates the matching child element only
 * when ChartConfigHelper.compare returns true for the chart type, tag and value, and otherwise
 * removes every child with that tag.
 */
package com.callavel.ui.chart.property.config.composite.time;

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

/**
 * 其他(通用)设置页面;
 * 
 */
public class ChartTimeGeneralComposite extends Composite implements
        IChartComposite {

    /**
     * Cached in the constructor. It parents the colour dialog and supplies the display for newly
     * picked colours.
     */
    Shell shell;
    private Button colorButton;  //背景颜色选择按钮;
    private Text backgroundColorText; //背景颜色输入框
    private Combo backgroundAlphaCombo;//背景透明度
    private Combo foregroundAlphaCombo;//前景透明度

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
    public ChartTimeGeneralComposite(Composite parent, int style,
            XuiElement element, String chartType) {

        // The superclass must be constructed first, because every widget below is created with
        // this composite as its parent.
        super(parent, style);

        this.element = element;
        this.chartType = chartType;
        shell = super.getShell();

        // initLayout creates the widgets that registerEvent and initDefaultValue use, so moving it
        // later would leave those fields null. initSelfDefaultValue runs last so that stored
        // values override the defaults.
        this.initLayout();// 初始化布局;
        this.registerEvent(); // 加载监听事件;
        this.initDefaultValue(); // 初始化默认值;
        this.initSelfDefaultValue();// 从config自身属性获取值;
    }

    /**
     * 初始化默认值;
     */
    public void initDefaultValue() {

    	// 透明度与背景色
    	backgroundAlphaCombo.select(5);
    	// Both combos index into the ten-item list set in initLayout: index 8 is "0.9f" for the
    	// foreground, and index 5 on the line above is "0.6f" for the background.
    	foregroundAlphaCombo.select(8);
        // Only the text is set here; the field's colours were already painted white in initLayout,
        // so the swatch and the hex value agree.
        backgroundColorText.setText("#FFFFFF"); 
    }

    /**
     * 初始化布局;
     */
    public void initLayout() {

        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        // Three columns: label, text field and button on the colour row. Each alpha combo spans
        // two columns so that its row also fills three cells.
        gridLayout.numColumns = 3;
        this.setLayout(gridLayout);

        // 背景色;
        Label labCategoryDataTypes = new Label(this, SWT.NONE);
        labCategoryDataTypes.setText("背景色：");
         		
        backgroundColorText = new Text(this, SWT.BORDER);
        GridData gd_dataTypeCompaco = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd_dataTypeCompaco.widthHint = 407;
        backgroundColorText.setLayoutData(gd_dataTypeCompaco);
        // Background and foreground are the same colour, so the field shows as a solid swatch and
        // its hex text cannot be read against it.
        backgroundColorText.setBackground(ColorUtil.hexRGBToSWTColor("#FFFFFF", this.getDisplay()));
        backgroundColorText.setForeground(ColorUtil.hexRGBToSWTColor("#FFFFFF", this.getDisplay()));
        
        colorButton = new Button(this, SWT.NONE);
        colorButton.setText("..");       
        
        // 透明度;
        Label labBackgroundAlpha = new Label(this, SWT.NONE);
        labBackgroundAlpha.setText("背景透明度：");

        backgroundAlphaCombo = new Combo(this, SWT.NONE);
        backgroundAlphaCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
                false, false,2,1));
        // The items carry a trailing "f". Stored values are matched against them
        // case-insensitively by selectItem, so a stored "0.5" without the "f" matches nothing and
        // the default selection stays.
        backgroundAlphaCombo.setItems(new String[] { "0.1f","0.2f","0.3f","0.4f","0.5f","0.6f","0.7f","0.8f","0.9f","1.0f"});
     	
        Label labForegroundAlpha = new Label(this, SWT.NONE);
        labForegroundAlpha.setText("前景透明度：");

        foregroundAlphaCombo = new Combo(this, SWT.NONE);
        foregroundAlphaCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
                false, false,2,1));
        foregroundAlphaCombo.setItems(new String[] { "0.1f","0.2f","0.3f","0.4f","0.5f","0.6f","0.7f","0.8f","0.9f","1.0f"});
        
        GridData gd_dataTypeCompaco1 = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd_dataTypeCompaco1.widthHint = 142;

    }

    /**
     * 初始化本身值;
     */
    public void initSelfDefaultValue() {

        // With no element, or no "config" child, the defaults from initDefaultValue remain in
        // place.
        if (this.element == null)
            return;

        XuiElement configNode = this.element.getChildByTagName("config");
        if (configNode == null)
            return;

        // 初始化背景色;
        XuiElement backgroudColoreNode = configNode
                .getChildByTagName("background-color");
        // The stored text becomes the field text and is also converted by
        // ColorUtil.hexRGBToSWTColor to paint both of the field's colours.
        if (backgroudColoreNode != null) {
            this.backgroundColorText.setText(W3cDocumentHelper
                    .getText(backgroudColoreNode.getOriginElement()));
            this.backgroundColorText.setBackground(ColorUtil.hexRGBToSWTColor(W3cDocumentHelper
                    .getText(backgroudColoreNode.getOriginElement()), this.getDisplay()));
            this.backgroundColorText.setForeground(ColorUtil.hexRGBToSWTColor(W3cDocumentHelper
                    .getText(backgroudColoreNode.getOriginElement()), this.getDisplay()));
        }
        
        // 初始化背景透明度;
        XuiElement backgroudAlphaNode = configNode
                .getChildByTagName("background-alpha");
        if (backgroudAlphaNode != null) {
        	
        	this.selectItem(this.backgroundAlphaCombo, W3cDocumentHelper.getText(backgroudAlphaNode.getOriginElement()));
        }
        
        // 初始化前景透明度;
        XuiElement foregroundAlphaNode = configNode
                .getChildByTagName("foreground-alpha");
        if (foregroundAlphaNode != null) {
        	
        	this.selectItem(this.foregroundAlphaCombo, W3cDocumentHelper.getText(foregroundAlphaNode.getOriginElement()));
        }

    }
    
    /**
     * Selects the first item equal to selectText, ignoring case, and stops there. If nothing
     * matches, including a null selectText where equalsIgnoreCase returns false, the combo keeps
     * its current selection.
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
     * 注册事件;
     */
    public void registerEvent() {       

        // 颜色选择
        colorButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ColorDialog colorDlg = new ColorDialog(shell);
                // The dialog opens on the field's background, which always mirrors the last chosen
                // or loaded colour.
                colorDlg.setRGB(backgroundColorText.getBackground().getRGB());
                colorDlg.setText("颜色选择框");
                RGB rgb = colorDlg.open();
                // open returns null when the dialog is cancelled, so the field keeps its colour
                // and text.
                if (rgb != null) {
                    
                    // The new Color is applied to both field colours and handed to
                    // ColorUtil.keepPickedColor together with the field.
                    Color swtColor=new Color(shell.getDisplay(),rgb);
                    backgroundColorText.setBackground(swtColor);
                    backgroundColorText.setForeground(swtColor);
                    ColorUtil.keepPickedColor(backgroundColorText, swtColor);
                    // The hex string is upper-cased to match the "#FFFFFF" form used for the
                    // default.
                    backgroundColorText.setText(ColorUtil.SWTColorToHexRGB(swtColor).toUpperCase());
                }
            }
        });

    }

    /**
     * 保存配置;
     */
    public void saveSelfConfig() {

        // Creates the "config" child if it is absent. this.element is dereferenced here without a
        // null check, unlike in initSelfDefaultValue.
        XuiElement configEl = getOrAddChild(this.element, "config");

        // 保存背景色;
        String backgroundColor = backgroundColorText.getText();
        // The combo's current text, whether selected or typed, is saved for each alpha.
        saveConfigValue(configEl, "background-color", backgroundColor);

        // 保存背景透明度;
        String backgroundAlpha=backgroundAlphaCombo.getText();
        saveConfigValue(configEl, "background-alpha", backgroundAlpha);
        
        // 保存前景透明度;
        String foregroundAlpha=foregroundAlphaCombo.getText();
        saveConfigValue(configEl, "foreground-alpha", foregroundAlpha);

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

        // compare receives the chart type, tag, value and an empty attribute map. When it returns
        // true, the value is written as the text of the child with that tag, which is created if
        // needed; when it returns false, every child with that tag is removed.
        if (ChartConfigHelper.getChartConfigHelper().compare(this.chartType,
                elTagName, content, new HashMap<String, String>()))
            W3cDocumentHelper.setElementText(
                    getOrAddChild(configEl, elTagName).getOriginElement(),
                    content);
        else
            configEl.removeChildren(elTagName);
    }

    /**
     * Returns the existing child found by getChildByTagName. Otherwise it adds one through the
     * element's data model, passing the tag name both as the tag and as the third argument.
     */
    private XuiElement getOrAddChild(XuiElement parent, String tagName) {
        XuiElement ret = parent.getChildByTagName(tagName);
        if (ret == null) {
            ret = parent.getXuiDataModel().addElement(tagName, parent, tagName);
        }
        return ret;
    }
}
