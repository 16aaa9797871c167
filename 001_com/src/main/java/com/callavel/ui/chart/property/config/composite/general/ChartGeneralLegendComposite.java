/*
 * Builds the legend settings panel and keeps its widgets in step with the chart's config element.
 * The constructor lays out the widgets, hooks the listeners and fills the built-in defaults, then
 * overwrites them with what the config element holds, so any missing child leaves its default in
 * place. saveSelfConfig reads the widgets back and passes each group through
 * ChartConfigHelper.compare, which decides whether the child element is written or removed. The
 * visibility checkbox gates the other controls, and the colour field's own background seeds the
 * colour dialog.
 */
package com.callavel.ui.chart.property.config.composite.general;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 图例: whether and where the legend shows, its font and colour, stored as the "legend",
 * "legend-font" and "legend-color" children of the chart's "config" element.
 */
public class ChartGeneralLegendComposite extends Composite implements IChartComposite {

	/**
	 * Parent shell for the colour dialog, captured once in the constructor.
	 */
	Shell shell;
	private Button visibleButton;
	private Combo positionCombo;
	private Combo fontNameCombo;
	private Combo fontStyleCombo;
	private Combo fontSizeCombo;
	private Text colorText;
	private Button colorButton;
	private XuiElement configElement;

	public ChartGeneralLegendComposite(Composite parent, int style, XuiElement configElement) {
		super(parent, style);
		this.configElement = configElement;
		shell = getShell();
		// Order matters: the defaults need the widgets from initLayout, and the stored values run
		// last so they replace the defaults.
		initLayout();
		registerEvent();
		initDefaultValue();
		initSelfDefaultValue();
	}

	/**
	 * 设置默认值: shown at the bottom, the last system font, plain, size index 5 ("12"), black.
	 */
	public void initDefaultValue() {
		visibleButton.setSelection(true);
		// Index 1 is "BOTTOM" in the position list that initLayout loads.
		positionCombo.select(1);
		fontNameCombo.select(ChartConstant.getSYSFontList().length - 1);
		fontStyleCombo.select(0);
		fontSizeCombo.select(5);
		setColor("#000000");
	}

	/**
	 * 布局初始化
	 */
	public void initLayout() {
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.numColumns = 6;
		setLayout(layout);
		visibleButton = new Button(this, SWT.CHECK);
		// Spans all six columns so the checkbox sits on a row of its own.
		visibleButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		visibleButton.setText("图表是否显示图例");
		new Label(this, SWT.NONE).setText("显示位置：");
		positionCombo = new Combo(this, SWT.READ_ONLY);
		positionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		positionCombo.setItems(new String[] { "TOP", "BOTTOM", "LEFT", "RIGHT" });
		new Label(this, SWT.NONE).setText("字体名称：");
		// Editable (no READ_ONLY), so the getText in saveSelfConfig can hold a typed font name
		// that is not in the list.
		fontNameCombo = new Combo(this, SWT.NONE);
		fontNameCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fontNameCombo.setItems(ChartConstant.getSYSFontList());
		new Label(this, SWT.NONE).setText("字体样式：");
		fontStyleCombo = new Combo(this, SWT.NONE);
		fontStyleCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fontStyleCombo.setItems(new String[] { "正常", "粗体", "斜体", "粗斜体" });
		new Label(this, SWT.NONE).setText("字体大小：");
		fontSizeCombo = new Combo(this, SWT.NONE);
		fontSizeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fontSizeCombo.setItems(new String[] { "6", "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72" });
		new Label(this, SWT.NONE).setText("字体颜色：");
		colorText = new Text(this, SWT.BORDER);
		// Four columns, so the label, field and button fill the six-column row.
		colorText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		colorButton = new Button(this, SWT.NONE);
		colorButton.setText("..");
	}

	/**
	 * 初始化默认值: from the config element's children; absent ones keep the defaults.
	 */
	public void initSelfDefaultValue() {
		// With no config element, the defaults stay and nothing is read.
		if (configElement == null) return;
		XuiElement legend = configElement.getChildByTagName("legend");
		if (legend != null) {
			// A missing attribute or any value other than "true" (case ignored) parses as false
			// and hides the legend.
			visibleButton.setSelection(Boolean.parseBoolean(legend.getProperyValue("visible")));
			selectComboItem(positionCombo, legend.getProperyValue("position"));
		}
		XuiElement font = configElement.getChildByTagName("legend-font");
		if (font != null) {
			selectComboItem(fontNameCombo, font.getProperyValue("name"));
			// The style is stored as an index from 0 to 3, not as a label.
			fontStyleCombo.select(Integer.parseInt(font.getProperyValue("style")));
			selectComboItem(fontSizeCombo, font.getProperyValue("size"));
		}
		XuiElement color = configElement.getChildByTagName("legend-color");
		if (color != null) {
			setColor(W3cDocumentHelper.getText(color.getOriginElement()));
		}
		// setSelection made from code fires no selection event, so the enabled state is synced by
		// hand once the stored visibility is loaded.
		enableAll(visibleButton.getSelection());
	}

	private void setColor(String hexRGB) {
		colorText.setText(hexRGB);
		colorText.setBackground(ColorUtil.hexRGBToSWTColor(hexRGB, getDisplay()));
		colorText.setForeground(ColorUtil.hexRGBToSWTColor(hexRGB, getDisplay()));
	}

	/**
	 * The colour text field stays enabled; only its picker button is toggled.
	 */
	private void enableAll(boolean enabled) {
		positionCombo.setEnabled(enabled);
		fontNameCombo.setEnabled(enabled);
		fontStyleCombo.setEnabled(enabled);
		fontSizeCombo.setEnabled(enabled);
		colorButton.setEnabled(enabled);
	}

	public void registerEvent() {
		visibleButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				enableAll(visibleButton.getSelection());
			}
		});
		colorButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(shell);
				// The dialog opens on the colour currently painted in the field.
				dlg.setRGB(colorText.getBackground().getRGB());
				dlg.setText("颜色选择框");
				RGB rgb = dlg.open();
				if (rgb != null) {
					Color selectColor = new Color(shell.getDisplay(), rgb);
					colorText.setBackground(selectColor);
					colorText.setForeground(selectColor);
					ColorUtil.keepPickedColor(colorText, selectColor);
					// The field holds the upper-cased hex form, which is the text saveSelfConfig
					// stores.
					colorText.setText(ColorUtil.SWTColorToHexRGB(selectColor).toUpperCase());
				}
			}
		});
	}

	@Override
	public void saveSelfConfig() {
		HashMap<String, String> legend = new HashMap<String, String>();
		legend.put("visible", visibleButton.getSelection() + "");
		// This needs a selection, which the select(1) in initDefaultValue provides and the
		// read-only combo keeps.
		legend.put("position", positionCombo.getItem(positionCombo.getSelectionIndex()));
		// The legend element carries only attributes; its text is left empty.
		saveConfig("legend", "", legend);
		HashMap<String, String> font = new HashMap<String, String>();
		font.put("name", fontNameCombo.getText());
		// The style is saved as its index, matching the Integer.parseInt in initSelfDefaultValue.
		font.put("style", fontStyleCombo.getSelectionIndex() + "");
		font.put("size", fontSizeCombo.getText());
		saveConfig("legend-font", "", font);
		saveConfig("legend-color", colorText.getText(), new HashMap<String, String>());
	}

	/**
	 * Written only when it differs from the default; otherwise the element is removed.
	 */
	private void saveConfig(String id, String text, HashMap<String, String> attrs) {
		if (ChartConfigHelper.getChartConfigHelper().compare(null, id, text, attrs)) {
			XuiElement element = getOrCreateChild(configElement, id);
			for (Map.Entry<String, String> entry : attrs.entrySet()) {
				// Only the keys in attrs are set; the loop touches no other attribute.
				element.getXuiDataModel().setPropertyValue(element, entry.getKey(), entry.getValue());
			}
			W3cDocumentHelper.setElementText(element.getOriginElement(), text);
		} else {
			// With the element gone, the next load keeps the built-in default for this setting.
			configElement.removeChildren(id);
		}
	}

	private void selectComboItem(Combo combo, String value) {
		String[] comboItems = combo.getItems();
		for (int i = 0; i < comboItems.length; i++) {
			// equalsIgnoreCase(null) is false, so a missing attribute selects nothing.
			if (comboItems[i].equalsIgnoreCase(value)) {
				combo.select(i);
				break;
			}
		}
	}

	private XuiElement getOrCreateChild(XuiElement xe, String tag) {
		XuiElement result = xe.getChildByTagName(tag);
		if (result == null) {
			// Created the first time a non-default value is saved; later saves reuse it.
			result = xe.getXuiDataModel().addElement(tag, xe, tag);
		}
		return result;
	}
}
