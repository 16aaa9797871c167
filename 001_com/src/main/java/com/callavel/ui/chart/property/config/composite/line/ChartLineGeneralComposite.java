/*
 * Shows and edits the general settings of a line chart: background colour, background alpha and
 * foreground alpha. The constructor builds the widgets, wires up the colour button and sets
 * built-in defaults, then overwrites them from the "config" child of the config element.
 * saveSelfConfig writes the three values back under "config" as background-color, background-alpha
 * and foreground-alpha. It removes a child instead when the chart config helper's compare returns
 * false. The colour text field doubles as a swatch because its text and background share one
 * colour.
 */
package com.callavel.ui.chart.property.config.composite.line;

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

public class ChartLineGeneralComposite extends Composite implements IChartComposite{ 
	/**
	 * Captured once in the constructor and used as the parent of the colour dialog and as the
	 * source of its Display.
	 */
	Shell shell;
	
	private Button colorButton;//选择颜色
	private Text backgroundColorText;//背景颜色
	private Combo backgroundAlphaCombo;//背景透明度
	private Combo foregroundAlphaCombo;//前景透明度
 	private XuiElement configElement;
 	private String chartKey;
	
	/**
	 * Order matters: registerEvent needs colorButton, which initLayout creates, and
	 * initSelfDefaultValue runs after initDefaultValue so that stored values replace the defaults.
	 */
	public ChartLineGeneralComposite(Composite parent, int style, XuiElement configElement, String chartKey) {
		super(parent, style);
		this.configElement = configElement;
		this.chartKey = chartKey;
		shell = getShell();
		initLayout();
		registerEvent();
		initDefaultValue();
		initSelfDefaultValue();
	}
	
	/**
	 * 设置默认值
	 */
	public void initDefaultValue(){
		// Indexes into the ten alpha items set in initLayout: 5 selects "0.6f" and 8 selects
		// "0.9f".
		backgroundAlphaCombo.select(5);
		foregroundAlphaCombo.select(8);
		backgroundColorText.setText("#FFFFFF");
		// Foreground equals background, so the hex text is hidden and the field reads as a white
		// swatch.
		backgroundColorText.setBackground(ColorUtil.hexRGBToSWTColor("#FFFFFF", getDisplay()));
		backgroundColorText.setForeground(ColorUtil.hexRGBToSWTColor("#FFFFFF", getDisplay()));
	}
	
	/**
	 * 布局初始化
	 */
	public void initLayout(){
		GridLayout generalLayout = new GridLayout();
		generalLayout.marginHeight = 0;
		generalLayout.horizontalSpacing = 0;
		// Three columns: the first row holds a label, the colour text and the ".." button. Each
		// alpha row pairs a label with a combo that spans the other two columns.
		generalLayout.numColumns = 3;
		setLayout(generalLayout);
		
		Label backgroundColorLab = new Label(this, SWT.NONE);
		backgroundColorLab.setText("背景色：");
		
		backgroundColorText = new Text(this, SWT.BORDER);
		GridData backgroundColorTextGD = new GridData (SWT.FILL, SWT.FILL, true, false);
		backgroundColorTextGD.widthHint = 468;
		backgroundColorText.setLayoutData(backgroundColorTextGD);
		backgroundColorText.setBackground(ColorUtil.hexRGBToSWTColor("#FFFFFF", getDisplay()));
		backgroundColorText.setForeground(ColorUtil.hexRGBToSWTColor("#FFFFFF", getDisplay()));
		
		colorButton = new Button(this, SWT.NONE);
		colorButton.setText("..");
		
		Label backgroundAlphaLab = new Label(this, SWT.NONE);
		backgroundAlphaLab.setText("背景透明度：");
		backgroundAlphaCombo = new Combo(this, SWT.NONE);
		GridData backgroundAlphaComboGD = new GridData (SWT.FILL, SWT.FILL, false, false, 2, 1);
		backgroundAlphaComboGD.widthHint = 337;
		backgroundAlphaCombo.setLayoutData(backgroundAlphaComboGD);
		String[] backgroundAlphaValues = {"0.1f","0.2f","0.3f","0.4f","0.5f","0.6f","0.7f","0.8f","0.9f","1.0f"};
		backgroundAlphaCombo.setItems(backgroundAlphaValues);
	
		Label alphaLab = new Label(this, SWT.NONE);
		alphaLab.setText("前景透明度：");
		foregroundAlphaCombo = new Combo(this, SWT.NONE);
		GridData foregroundAlphaComboGD = new GridData (SWT.FILL, SWT.FILL, false, false, 2, 1);
		foregroundAlphaCombo.setLayoutData(foregroundAlphaComboGD);
		String[] foregroundAlphaValues = {"0.1f","0.2f","0.3f","0.4f","0.5f","0.6f","0.7f","0.8f","0.9f","1.0f"};
		foregroundAlphaCombo.setItems(foregroundAlphaValues);
		
		GridData generalGD = new GridData (SWT.FILL, SWT.CENTER, true, false);
		generalGD.widthHint = 142;
	}
	
	/**
	 * 初始化默认值
	 */
	public void initSelfDefaultValue(){
		// Without a config element or its "config" child the defaults stay. Each of the three tags
		// is applied only if it is present.
		if(configElement == null)return;
		XuiElement config = configElement.getChildByTagName("config");
		if(config == null)return;
		XuiElement backgroundColor = config.getChildByTagName("background-color");
		if(backgroundColor != null) {
			backgroundColorText.setText(W3cDocumentHelper.getText(backgroundColor.getOriginElement()));
			// The stored text is passed to ColorUtil.hexRGBToSWTColor as a hex colour for both
			// background and foreground, just like the "#FFFFFF" default.
			backgroundColorText.setBackground(ColorUtil.hexRGBToSWTColor(W3cDocumentHelper.getText(backgroundColor.getOriginElement()), getDisplay()));
			backgroundColorText.setForeground(ColorUtil.hexRGBToSWTColor(W3cDocumentHelper.getText(backgroundColor.getOriginElement()), getDisplay()));
		}
		XuiElement backgroundAlpha = config.getChildByTagName("background-alpha");
		if(backgroundAlpha != null){
			selectComboItem(backgroundAlphaCombo, W3cDocumentHelper.getText(backgroundAlpha.getOriginElement()));
		}
		XuiElement foregroundAlpha = config.getChildByTagName("foreground-alpha");
		if(foregroundAlpha != null){
			selectComboItem(foregroundAlphaCombo, W3cDocumentHelper.getText(foregroundAlpha.getOriginElement()));
		}
	}
	
	/**
	 * Selects the first item equal to value, ignoring case; for example "0.5F" picks index 4. When
	 * nothing matches, the current selection is left as it is.
	 */
	private void selectComboItem(Combo combo, String value) {
		String[] comboItems = combo.getItems();
		for(int i = 0 ; i < comboItems.length ; i++){
			if(comboItems[i].equalsIgnoreCase(value)){
				combo.select(i);
				break;
			}
		}
	}

	public void registerEvent() {
		colorButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(shell);
				// The dialog opens on the colour currently shown as the field's background. open
				// returns null on cancel, which leaves everything unchanged.
				dlg.setRGB(backgroundColorText.getBackground().getRGB());
				dlg.setText("颜色选择框");
				RGB rgb = dlg.open();
				if(rgb != null)
				{
					Color selectColor = new Color(shell.getDisplay(), rgb);
					backgroundColorText.setBackground(selectColor);
					backgroundColorText.setForeground(selectColor);
					ColorUtil.keepPickedColor(backgroundColorText, selectColor);
					// The text becomes the upper-cased hex form from ColorUtil.SWTColorToHexRGB,
					// which is the value saveSelfConfig stores.
					backgroundColorText.setText(ColorUtil.SWTColorToHexRGB(selectColor).toUpperCase());			
				}
			}
		});
	}


	@Override
	public void saveSelfConfig() {
		// Creates "config" under the config element if it is missing. The combo text is saved, not
		// the selection index, so a value typed into these editable combos is saved as typed.
		XuiElement config = getOrCreateChild(configElement, "config");
		saveTextConfig(config, "background-color", backgroundColorText.getText());
		saveTextConfig(config, "background-alpha", backgroundAlphaCombo.getText());
		saveTextConfig(config, "foreground-alpha", foregroundAlphaCombo.getText());
	}
	
	private void saveTextConfig(XuiElement parent, String id, String text) {
		// When compare returns true, the text is written into the child, which is created if
		// needed. Otherwise removeChildren is called for that tag.
		if(ChartConfigHelper.getChartConfigHelper().compare(chartKey, id, text, new HashMap<String, String>())){
			W3cDocumentHelper.setElementText(getOrCreateChild(parent, id).getOriginElement(), text);
		}else{
			parent.removeChildren(id);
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
