/*
 * Edits a chart's marker line: a visibility check box, description, value, colour and label font,
 * all kept under the "config" child of an XUI element. The constructor builds the widgets,
 * attaches the listeners, applies hard-coded defaults and then overrides them from any stored
 * "marker" and "marker-label-font" elements. The check box enables or disables every other input.
 * saveSelfConfig writes the widget values back as properties on those two children, or removes a
 * child when ChartConfigHelper.compare returns false for it.
 */
package com.callavel.ui.chart.property.config.composite.time;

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

public class ChartTimeMarkerComposite extends Composite implements IChartComposite{
	
	private Text descriptionText;
	
	private Text colorText;
	
	private Text valueText;
	
	private Combo fontNameCombo;
	
	private Combo fontStyleCombo;
	
	private Combo fontSizeCombo;
	
	/**
	 * Captured in the constructor; it is the parent of the colour dialog and supplies the Display
	 * for picked colours.
	 */
	Shell shell;
	
	private Button visibleButton;
	
	private Button colorPickButton;
	
	/**
	 * Root element whose "config" child holds the marker settings; loading tolerates null or a
	 * missing child, saving does not.
	 */
	private XuiElement configElement;
	
	/**
	 * Used only as an argument to ChartConfigHelper.compare, which decides for each tag whether
	 * values are written or the tag is removed.
	 */
	private String configPath;

	public ChartTimeMarkerComposite(Composite parent, int style, XuiElement configElement, String configPath) {
		super(parent, style);
		this.configElement = configElement;
		this.configPath = configPath;
		shell = getShell();
		// Widgets must exist before listeners and values touch them, and defaults run before the
		// stored configuration so that stored values win; with nothing stored the defaults remain.
		initLayout();
		registerEvent();
		initDefaultValue();
		initSelfDefaultValue();
	}

	public void initDefaultValue()
	{
		visibleButton.setSelection(false);
		// Selects the last entry of the system font list, the same array initLayout loads into
		// this combo.
		fontNameCombo.select(ChartConstant.getSYSFontList().length-1);
		// Index 5 of the size list is "12".
		fontSizeCombo.select(5);
		fontStyleCombo.select(0);
	}
	
	public void initLayout()
	{
		GridLayout compositeGridLayout = new GridLayout();
		compositeGridLayout.marginHeight = 0;
		compositeGridLayout.horizontalSpacing = 0;
		this.setLayout(compositeGridLayout);
		
		visibleButton = new Button(this,SWT.CHECK);
		visibleButton.setText("图表是否显示警戒线");
		
		Group commonGroup = new Group(this,SWT.NONE);
		commonGroup.setText("公共");
		GridData compositeV3GridData = new GridData(4, 4, true, false);
		compositeV3GridData.heightHint =48;
		compositeV3GridData.widthHint =510;
		commonGroup.setLayoutData(compositeV3GridData);
		GridLayout compositeV3GridLayout =new GridLayout();
		compositeV3GridLayout.numColumns = 5;
		commonGroup.setLayout(compositeV3GridLayout);
		
		Label descriptionLabel = new Label(commonGroup, SWT.NONE);
		descriptionLabel.setLayoutData(new GridData());
		descriptionLabel.setText("描述信息：");
		
		descriptionText = new Text(commonGroup, SWT.BORDER);
		descriptionText.setText("marker");
		// Spans the four remaining columns of the five-column group, so the description fills its
		// own row.
		GridData descriptionTextGridData = new GridData(4, 1<<24, true, false, 4, 1);
		descriptionText.setLayoutData(descriptionTextGridData);
		
		Label valueLabel = new Label(commonGroup,SWT.NONE);
		valueLabel.setLayoutData(new GridData());
		valueLabel.setText("警戒值：");
		
		valueText = new Text(commonGroup,SWT.BORDER);
		valueText.setText("100");
		GridData valueTextGridData = new GridData(4, 1<<24, true, false);
		valueTextGridData.widthHint = 266;
		valueText.setLayoutData(valueTextGridData);
		
		Label colorLabel = new Label(commonGroup, SWT.NONE);
		colorLabel.setLayoutData(new GridData());
		colorLabel.setText("警戒值字体颜色：");
		
		colorText = new Text(commonGroup, SWT.BORDER);
		colorText.setText("#EE0000");
		GridData colorTextGridData = new GridData(4, 1<<24, true, false);
		colorText.setLayoutData(colorTextGridData);
		
		// Background and foreground get the same colour, so the field reads as a colour swatch
		// rather than as text.
		colorText.setBackground(ColorUtil.hexRGBToSWTColor("#EE0000", getDisplay()));
		colorText.setForeground(ColorUtil.hexRGBToSWTColor("#EE0000", getDisplay()));
		
		colorPickButton = new Button(commonGroup, SWT.NONE);
		colorPickButton.setText("..");
		
		Group descriptionGroup = new Group(this,SWT.NONE);
		descriptionGroup.setText("描述信息");
		GridData compositeV4GridData = new GridData(4, 4, true, false);
		compositeV4GridData.heightHint = 32;
		compositeV4GridData.widthHint =510;
		descriptionGroup.setLayoutData(compositeV4GridData);
		GridLayout compositeV4GridLayout =new GridLayout();
		compositeV4GridLayout.numColumns = 6;
		descriptionGroup.setLayout(compositeV4GridLayout);
		
		Label fontNameLabel = new Label(descriptionGroup, SWT.NONE);
		fontNameLabel.setText("字体名称：");
		fontNameCombo = new Combo(descriptionGroup, SWT.NONE);
		GridData fontNamComboGridData = new GridData(4, 1<<24,true,false);
		fontNameCombo.setLayoutData(fontNamComboGridData);
		fontNameCombo.setItems(ChartConstant.getSYSFontList());
		
		Label fontStyleLabel = new Label(descriptionGroup, SWT.NONE);
		fontStyleLabel.setText("字体样式：");
		fontStyleCombo = new Combo(descriptionGroup, SWT.NONE);
		GridData fontStyleComboGridData = new GridData(4, 1<<24, true, false);
		fontStyleCombo.setLayoutData(fontStyleComboGridData);
		// Order matters: the style is saved and loaded as its position in this array, so index 2
		// is stored as "2".
		fontStyleCombo.setItems(new String[]{"正常","粗体","斜体","粗斜体"});
		
		Label fontSizeLabel = new Label(descriptionGroup, SWT.NONE);
		fontSizeLabel.setText("字体大小：");
		fontSizeCombo = new Combo(descriptionGroup, SWT.NONE);
		
		GridData fontSizeComboGridData = new GridData(4, 1<<24, true, false);
		fontSizeCombo.setLayoutData(fontSizeComboGridData);
		
		fontSizeCombo.setItems(new String[]{"6","8","9","10","11","12","14","16","18","20","22","24","26","28","36","48","72"});
	}
	
	public void initSelfDefaultValue()
	{
		if (configElement == null) return;
		XuiElement config = configElement.getChildByTagName("config");
		if (config == null) return;
		
		XuiElement markerElement = config.getChildByTagName("marker");
		if (markerElement != null)
		{
			// Boolean.parseBoolean is true only for a case-insensitive "true"; any other value, or
			// none, leaves the marker hidden.
			boolean visible = Boolean.parseBoolean(markerElement.getProperyValue("visible"));
			visibleButton.setSelection(visible);
			colorText.setText(markerElement.getProperyValue("color"));
			// The swatch is rebuilt from the stored hex text so it matches what the field shows.
			colorText.setBackground(ColorUtil.hexRGBToSWTColor(colorText.getText(), getDisplay()));
			colorText.setForeground(ColorUtil.hexRGBToSWTColor(colorText.getText(), getDisplay()));
			descriptionText.setText(markerElement.getProperyValue("label"));
			valueText.setText(markerElement.getProperyValue("value"));
			// Disabled here by hand because setSelection does not fire the check box's selection
			// listener.
			if (!visible)
			{
				descriptionText.setEnabled(false);
				colorText.setEnabled(false);
				valueText.setEnabled(false);
				fontStyleCombo.setEnabled(false);
				fontSizeCombo.setEnabled(false);
				fontNameCombo.setEnabled(false);
			    colorPickButton.setEnabled(false);
			}
		}else
		{
			descriptionText.setEnabled(false);
			colorText.setEnabled(false);
			valueText.setEnabled(false);
			fontStyleCombo.setEnabled(false);
			fontSizeCombo.setEnabled(false);
			fontNameCombo.setEnabled(false);
		    colorPickButton.setEnabled(false);
		}
	
		XuiElement markerFont = config.getChildByTagName("marker-label-font");
		if (markerFont != null)
		{
			// Name and size are matched to combo items by text, ignoring case; an unmatched value
			// keeps the default selection.
			selectComboItem(fontNameCombo, markerFont.getProperyValue("name"));
			// The style is a stored index: non-numeric text makes Integer.parseInt throw
			// NumberFormatException, and Combo.select ignores an index out of range.
			fontStyleCombo.select(Integer.parseInt(markerFont.getProperyValue("style")));
			selectComboItem(fontSizeCombo, markerFont.getProperyValue("size"));
		}
	}
	
	public void registerEvent()
	{
		// Every input follows the check box, so a hidden marker cannot be edited;
		// initSelfDefaultValue disables the same set on load.
		visibleButton.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent arg0)
					{
						descriptionText.setEnabled(visibleButton.getSelection());
						colorText.setEnabled(visibleButton.getSelection());
						valueText.setEnabled(visibleButton.getSelection());
						fontStyleCombo.setEnabled(visibleButton.getSelection());
						fontSizeCombo.setEnabled(visibleButton.getSelection());
						fontNameCombo.setEnabled(visibleButton.getSelection());
					    colorPickButton.setEnabled(visibleButton.getSelection());
					}
				});
		
		colorPickButton.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// The dialog opens on the swatch's current colour; open returns null on
					// cancel, and then nothing changes.
					ColorDialog dlg=new ColorDialog(shell);
					dlg.setRGB(colorText.getBackground().getRGB());//默认选中颜色为颜色文本框当前的背景色
					dlg.setText("颜色选择框");
					RGB rgb=dlg.open();//打开颜色对话框
					if(rgb!=null){
						Color color=new Color(shell.getDisplay(), rgb);
						colorText.setBackground(color);
						colorText.setForeground(color);
						ColorUtil.keepPickedColor(colorText, color);
						// The text is set to the upper-case hex form of the picked colour, so the
						// saved value matches the swatch.
						colorText.setText(ColorUtil.SWTColorToHexRGB(color).toUpperCase());
					}
				}
			});
	}
	
	
	/**
	 * Assumes configElement is not null. Font name and size are taken from the combo text,
	 * which may be typed in.
	 */
	public void saveSelfConfig()
	{
		// Creates the config child if it is missing; each settings group then goes through
		// saveConfigElement, which may remove its tag instead of writing it.
		XuiElement config = getOrCreateChild(configElement,"config");

		// Stored as "true" or "false", which initSelfDefaultValue reads back with
		// Boolean.parseBoolean.
		String visible = visibleButton.getSelection()+"";
		String color = colorText.getText();
		String labelStr = descriptionText.getText();
		String value = valueText.getText();

		HashMap<String,String> markerValues  =new HashMap<String,String>();
		markerValues.put("visible", visible);
		markerValues.put("color", color);
		markerValues.put("label", labelStr);
		markerValues.put("value", value);
		// The element text is set to the empty string; the marker data lives only in the
		// properties.
		saveConfigElement(config, "marker", "", markerValues);
		
		String name = fontNameCombo.getText();
		// getSelectionIndex returns -1 when no item is selected, for example after typing into the
		// combo, and that "-1" is what gets stored.
		String style = fontStyleCombo.getSelectionIndex()+"";
		String size = fontSizeCombo.getText();
		HashMap<String,String> markerFont  =new HashMap<String,String>();
		markerFont.put("name", name);
		markerFont.put("style", style);
		markerFont.put("size", size);
		saveConfigElement(config, "marker-label-font", "", markerFont);
	}
	
	private void saveConfigElement(XuiElement parentElement, String tagName,
			String tagValue,HashMap<String,String> values) {
		// When compare returns true, the tag is created or reused and each map entry becomes a
		// property; otherwise every child with this tag is removed.
		if (ChartConfigHelper.getChartConfigHelper().compare(configPath, tagName, tagValue,values)) {
			XuiElement tagElement = getOrCreateChild(parentElement, tagName);
			for (Map.Entry<String, String> entry : values.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				tagElement.getXuiDataModel().setPropertyValue(tagElement, key,
						value);

			}
			W3cDocumentHelper.setElementText(tagElement.getOriginElement(),
					tagValue);
		} else {
			parentElement.removeChildren(tagName);
		}
	}
	
	/**
	 * Selects the first item equal to value, ignoring case; null or no match leaves the current
	 * selection untouched.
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
	
	/**
	 * Returns the existing child with this tag, or adds one through the data model, so repeated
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
