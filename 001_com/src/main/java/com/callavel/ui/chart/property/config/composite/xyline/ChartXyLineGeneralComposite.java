/*
 * Edits an XY line chart's background colour and its background and foreground transparency, each
 * kept as the text of a child of the "config" element. The constructor builds the widgets,
 * attaches the colour-picker listener, applies defaults and then overrides them from stored
 * elements. saveSelfConfig writes the three values back as element text, or removes a tag when
 * ChartConfigHelper.compare returns false for it.
 */
package com.callavel.ui.chart.property.config.composite.xyline;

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

public class ChartXyLineGeneralComposite extends Composite implements IChartComposite {

	/**
	 * Captured in the constructor; it is the parent of the colour dialog and supplies the Display
	 * for picked colours.
	 */
	Shell shell;

	private Button colorPickButton;
	
	private Text backgroundColorText;
	
	private Combo backgroundAlphaCombo;
	
	private Combo foregroundAlphaCombo;

	private XuiElement configElement;
	
	private String configPath;

	public ChartXyLineGeneralComposite(Composite parent, int style,XuiElement configElement,String configPath) {
		super(parent, style);
		this.configElement = configElement;
		this.configPath = configPath;
		shell = getShell();
		// Widgets must exist before the listener and values touch them, and defaults run before
		// the stored values so that those values override them.
		initLayout();
		registerEvent();
		initDefaultValue();
		initSelfDefaultValue();
	}
	
	public void initDefaultValue(){
		// In the alpha lists built by initLayout, index 5 is "0.6f" and index 8 is "0.9f".
		backgroundAlphaCombo.select(5);
		foregroundAlphaCombo.select(8);
		backgroundColorText.setText("#FFFFFF");
		// Same colour for background and foreground, so the field shows a white swatch rather than
		// readable text.
		backgroundColorText.setBackground(ColorUtil.hexRGBToSWTColor("#FFFFFF", getDisplay()));
		backgroundColorText.setForeground(ColorUtil.hexRGBToSWTColor("#FFFFFF", getDisplay()));
	}

	public void initLayout() {
		GridLayout parentGridLayout = new GridLayout();
		parentGridLayout.marginHeight = 0;
		parentGridLayout.horizontalSpacing = 0;
		// Three columns per row: a label, then either a field and the pick button or a combo
		// spanning two columns.
		parentGridLayout.numColumns = 3;
		this.setLayout(parentGridLayout);

		Label backgroundColorLabel = new Label(this, SWT.NONE);
		backgroundColorLabel.setText("背景色：");
		
		backgroundColorText = new Text(this,SWT.BORDER);
		GridData backgroundColorTextGridData =  new GridData(4, 4, true, false);
		backgroundColorTextGridData.widthHint = 398;
		backgroundColorText.setLayoutData(backgroundColorTextGridData);
		
		backgroundColorText.setBackground(ColorUtil.hexRGBToSWTColor("#FFFFFF", getDisplay()));
		backgroundColorText.setForeground(ColorUtil.hexRGBToSWTColor("#FFFFFF", getDisplay()));
		
		colorPickButton = new Button(this,SWT.NONE);
		colorPickButton.setText("..");

		Label backgroundAlphaLabel = new Label(this, SWT.NONE);
		backgroundAlphaLabel.setText("背景透明度：");
		backgroundAlphaCombo = new Combo(this, SWT.NONE);
		GridData backgroundAlphaComboGridData = new GridData(4, 4, true, false,2,1);
		backgroundAlphaCombo.setLayoutData(backgroundAlphaComboGridData);
		// Items carry a trailing "f"; the selected text is saved as-is and reloaded by
		// case-insensitive text match, so stored values need this form, e.g. "0.6f".
		backgroundAlphaCombo.setItems(new String[]{"0.1f","0.2f","0.3f","0.4f","0.5f","0.6f","0.7f","0.8f","0.9f","1.0f"});

		Label foregroundAlphaLabel = new Label(this, SWT.NONE);
		foregroundAlphaLabel.setText("前景透明度：");
		foregroundAlphaCombo = new Combo(this, SWT.NONE);
		GridData foregroundAlphaComboGridData = new GridData(4, 4, true, false,2,1);
		foregroundAlphaCombo.setLayoutData(foregroundAlphaComboGridData);
		foregroundAlphaCombo.setItems(new String[]{"0.1f","0.2f","0.3f","0.4f","0.5f","0.6f","0.7f","0.8f","0.9f","1.0f"});
		GridData resetGridData =  new GridData(4, 1<<24, true, false);
		resetGridData.widthHint = 142;
	}

	public void initSelfDefaultValue() {
		if (configElement == null) return;
		XuiElement config = configElement.getChildByTagName("config");
		if (config == null) return;
		
		XuiElement backgroundColorElement = config.getChildByTagName("background-color");
		if (backgroundColorElement != null) {
			// The stored element text is both shown in the field and turned into the swatch
			// colour.
			backgroundColorText.setText(W3cDocumentHelper.getText(backgroundColorElement.getOriginElement()));
			backgroundColorText.setBackground(ColorUtil.hexRGBToSWTColor(W3cDocumentHelper.getText(backgroundColorElement.getOriginElement()), getDisplay()));
			backgroundColorText.setForeground(ColorUtil.hexRGBToSWTColor(W3cDocumentHelper.getText(backgroundColorElement.getOriginElement()), getDisplay()));
		}else
		{
			backgroundColorText.setBackground(ColorUtil.hexRGBToSWTColor("#FFFFFF", getDisplay()));
			backgroundColorText.setForeground(ColorUtil.hexRGBToSWTColor("#FFFFFF", getDisplay()));
		}
		
		XuiElement backgroundAlphaElement = config.getChildByTagName("background-alpha");
		if (backgroundAlphaElement != null)
		{
			// A stored value that is not in the list leaves the default index selected.
			selectComboItem(backgroundAlphaCombo, W3cDocumentHelper.getText(backgroundAlphaElement.getOriginElement()));
		}
		
		XuiElement foregroundAlphaElement = config.getChildByTagName("foreground-alpha");
		if (foregroundAlphaElement != null)
		{
			selectComboItem(foregroundAlphaCombo, W3cDocumentHelper.getText(foregroundAlphaElement.getOriginElement()));
		}
	}
	
	/**
	 * Selects the first item equal to value, ignoring case; null or no match leaves the selection
	 * unchanged.
	 */
	private void selectComboItem(Combo combo,String value)
	{
		String[] items = combo.getItems();
		for (int i = 0; i < items.length; i++) {
			String item = items[i];
			if (item.equalsIgnoreCase(value))
			{
				combo.select(i);
				break;
			}
		}
	}

	public void registerEvent() {
		colorPickButton.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						// The dialog opens on the swatch's current colour; open returns null on
						// cancel, and then nothing changes.
						ColorDialog dlg=new ColorDialog(shell);
						dlg.setRGB(backgroundColorText.getBackground().getRGB());//默认选中颜色为背景色文本框当前的背景色
						dlg.setText("颜色选择框");
						RGB rgb=dlg.open();//打开颜色对话框
						if(rgb!=null){
							Color color=new Color(shell.getDisplay(), rgb);
							backgroundColorText.setBackground(color);
							backgroundColorText.setForeground(color);
							ColorUtil.keepPickedColor(backgroundColorText, color);
							// The text is set to the upper-case hex form of the picked colour, so
							// the saved value matches the swatch.
							backgroundColorText.setText(ColorUtil.SWTColorToHexRGB(color).toUpperCase());
						}
					}
				});
	}


	/**
	 * Assumes configElement is not null.
	 */
	public void saveSelfConfig() {
		XuiElement config = getOrCreateChild(configElement,"config");

		// Values are saved as element text rather than properties; the alpha values are the combo
		// text, which may be typed text outside the list.
		saveConfigElement(config, "background-color", backgroundColorText.getText());
		saveConfigElement(config, "background-alpha", backgroundAlphaCombo.getText());
		saveConfigElement(config, "foreground-alpha", foregroundAlphaCombo.getText());
	}
	
	private void saveConfigElement(XuiElement parentElement, String tagName,
			String tagValue) {
		// An empty property map is passed because these tags have no properties; on true the tag
		// is created or reused and its text set, otherwise every child with this tag is removed.
		if (ChartConfigHelper.getChartConfigHelper().compare(configPath, tagName, tagValue,
				new HashMap<String, String>())) {
			XuiElement tagElement = getOrCreateChild(parentElement, tagName);
			W3cDocumentHelper.setElementText(tagElement.getOriginElement(),
					tagValue);
		} else {
			parentElement.removeChildren(tagName);
		}
	}
	
	/**
	 * Returns the existing child with this tag or adds one through the data model, so repeated
	 * saves update that element rather than adding another.
	 */
	private XuiElement getOrCreateChild(XuiElement parent, String tagName) {
		XuiElement child = parent.getChildByTagName(tagName);
		if (child == null) {
			child = parent.getXuiDataModel().addElement(tagName, parent,
					tagName);
		}
		return child;
	}

}
