/*
 * Builds the 其他 panel for chart-wide appearance and syncs it with the config element in the order
 * the other panels use: widgets, listeners, built-in defaults, then stored values.
 * addColorListener gives both colour fields the same dialog handling, and each field is painted as
 * a swatch whose background seeds the next dialog. The border checkbox only enables or disables
 * the border colour picker. On save, each of the three settings is written or removed according to
 * ChartConfigHelper.compare.
 */
package com.callavel.ui.chart.property.config.composite.general;

import com.callavel.studio.ui.editors.xui.W3cDocumentHelper;
import com.callavel.studio.ui.editors.xui.XuiElement;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 其他: the whole chart's background colour, border and anti-aliasing, stored as the
 * "chart-background-color", "border" and "anti-alias" children of the chart's "config" element.
 */
public class ChartGeneralOtherComposite extends Composite implements IChartComposite {

	Shell shell;
	private Text backgroundColorText;
	private Button backgroundColorButton;
	private Button borderButton;
	private Text borderColorText;
	private Button borderColorButton;
	private Button antiAliasButton;
	private XuiElement configElement;

	public ChartGeneralOtherComposite(Composite parent, int style, XuiElement configElement) {
		super(parent, style);
		this.configElement = configElement;
		shell = getShell();
		initLayout();
		registerEvent();
		initDefaultValue();
		// Stored values come last so they replace the defaults set just before.
		initSelfDefaultValue();
	}

	/**
	 * 设置默认值: white background, no border (black when shown), anti-aliased.
	 */
	public void initDefaultValue() {
		setColor(backgroundColorText, "#FFFFFF");
		borderButton.setSelection(false);
		setColor(borderColorText, "#000000");
		antiAliasButton.setSelection(true);
	}

	/**
	 * 布局初始化
	 */
	public void initLayout() {
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		// Each colour row is label, field and picker button; the checkboxes span all three
		// columns.
		layout.numColumns = 3;
		setLayout(layout);
		new Label(this, SWT.NONE).setText("图表背景色：");
		backgroundColorText = new Text(this, SWT.BORDER);
		GridData backgroundColorTextGD = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Both colour fields share the middle column, so this width hint also sets the width of
		// the border colour field.
		backgroundColorTextGD.widthHint = 250;
		backgroundColorText.setLayoutData(backgroundColorTextGD);
		backgroundColorButton = new Button(this, SWT.NONE);
		backgroundColorButton.setText("..");
		borderButton = new Button(this, SWT.CHECK);
		borderButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		borderButton.setText("图表是否显示边框");
		new Label(this, SWT.NONE).setText("边框颜色：");
		borderColorText = new Text(this, SWT.BORDER);
		borderColorText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		borderColorButton = new Button(this, SWT.NONE);
		borderColorButton.setText("..");
		antiAliasButton = new Button(this, SWT.CHECK);
		antiAliasButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		antiAliasButton.setText("图表是否抗锯齿");
	}

	/**
	 * 初始化默认值: from the config element's children; absent ones keep the defaults.
	 */
	public void initSelfDefaultValue() {
		if (configElement == null) return;
		XuiElement background = configElement.getChildByTagName("chart-background-color");
		if (background != null) {
			setColor(backgroundColorText, W3cDocumentHelper.getText(background.getOriginElement()));
		}
		XuiElement border = configElement.getChildByTagName("border");
		if (border != null) {
			borderButton.setSelection(Boolean.parseBoolean(border.getProperyValue("visible")));
			setColor(borderColorText, border.getProperyValue("color"));
		}
		XuiElement antiAlias = configElement.getChildByTagName("anti-alias");
		if (antiAlias != null) {
			// Anti-aliasing is stored as element text, not as an attribute; anything but "true"
			// (case ignored) reads as false.
			antiAliasButton.setSelection(Boolean.parseBoolean(W3cDocumentHelper.getText(antiAlias.getOriginElement())));
		}
		// setSelection made from code fires no selection event, so the picker state is synced here
		// by hand.
		borderColorButton.setEnabled(borderButton.getSelection());
	}

	private void setColor(Text text, String hexRGB) {
		text.setText(hexRGB);
		text.setBackground(ColorUtil.hexRGBToSWTColor(hexRGB, getDisplay()));
		text.setForeground(ColorUtil.hexRGBToSWTColor(hexRGB, getDisplay()));
	}

	public void registerEvent() {
		addColorListener(backgroundColorButton, backgroundColorText);
		addColorListener(borderColorButton, borderColorText);
		borderButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				borderColorButton.setEnabled(borderButton.getSelection());
			}
		});
	}

	/**
	 * colorText is final so the anonymous listener can capture it; each call binds one button to
	 * one field.
	 */
	private void addColorListener(Button button, final Text colorText) {
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(shell);
				// The dialog starts from the field's painted background, set by setColor or by an
				// earlier pick.
				dlg.setRGB(colorText.getBackground().getRGB());
				dlg.setText("颜色选择框");
				RGB rgb = dlg.open();
				if (rgb != null) {
					Color selectColor = new Color(shell.getDisplay(), rgb);
					colorText.setBackground(selectColor);
					colorText.setForeground(selectColor);
					ColorUtil.keepPickedColor(colorText, selectColor);
					// Upper-cased hex, the form that saveSelfConfig stores.
					colorText.setText(ColorUtil.SWTColorToHexRGB(selectColor).toUpperCase());
				}
			}
		});
	}

	@Override
	public void saveSelfConfig() {
		// The background colour is stored as element text with no attributes.
		saveConfig("chart-background-color", backgroundColorText.getText(), new HashMap<String, String>());
		HashMap<String, String> border = new HashMap<String, String>();
		border.put("visible", borderButton.getSelection() + "");
		// The colour is saved whatever the checkbox state, so turning the border back on keeps the
		// chosen colour.
		border.put("color", borderColorText.getText());
		saveConfig("border", "", border);
		// Saved as "true" or "false" text, matching the parse in initSelfDefaultValue.
		saveConfig("anti-alias", antiAliasButton.getSelection() + "", new HashMap<String, String>());
	}

	/**
	 * Written only when it differs from the default; otherwise the element is removed.
	 */
	private void saveConfig(String id, String text, HashMap<String, String> attrs) {
		if (ChartConfigHelper.getChartConfigHelper().compare(null, id, text, attrs)) {
			XuiElement element = getOrCreateChild(configElement, id);
			for (Map.Entry<String, String> entry : attrs.entrySet()) {
				element.getXuiDataModel().setPropertyValue(element, entry.getKey(), entry.getValue());
			}
			// For elements that carry only attributes, the text is set to the empty string.
			W3cDocumentHelper.setElementText(element.getOriginElement(), text);
		} else {
			// With the element removed, the next load keeps the built-in default.
			configElement.removeChildren(id);
		}
	}

	private XuiElement getOrCreateChild(XuiElement xe, String tag) {
		XuiElement result = xe.getChildByTagName(tag);
		if (result == null) {
			// Created the first time a non-default value is saved; later saves update it in place.
			result = xe.getXuiDataModel().addElement(tag, xe, tag);
		}
		return result;
	}
}
