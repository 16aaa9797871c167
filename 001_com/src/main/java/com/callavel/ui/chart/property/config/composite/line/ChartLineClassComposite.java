/*
 * Edits one axis of a chart series: whether it is shown, its tick label direction, and the text,
 * font and colour of both the axis title and its tick labels. The constructor builds the widgets,
 * wires the checkbox and colour buttons, fills built-in defaults and then overlays whatever the
 * element's "config" child already holds. saveSelfConfig writes each setting back as its own child
 * of "config". It keeps only those that ChartConfigHelper finds different from the chart type's
 * default, so unchanged settings leave no element. The same panel serves the time axis and the x
 * axis through subclasses.
 */
package com.callavel.ui.chart.property.config.composite.line;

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

/**
 * 分类轴：the category-axis settings (visibility, label position, axis title and tick label fonts
 * and colours), stored as children of the series' "config" element.
 */
public class ChartLineClassComposite extends Composite implements IChartComposite {

	/**
	 * Kept from the constructor as the parent shell of the colour dialogs.
	 */
	Shell shell;
	private Button visibleButton;//是否显示分类轴
	private Combo labelPositionCombo;//刻度标签方向
	private Text titleText;//分类轴描述
	private Combo titleFontCombo;
	private Combo titleStyleCombo;
	private Combo titleSizeCombo;
	private Text titleColorText;
	private Button titleColorButton;
	private Combo tickLabelFontCombo;
	private Combo tickLabelStyleCombo;
	private Combo tickLabelSizeCombo;
	private Text tickLabelColorText;
	private Button tickLabelColorButton;
	/**
	 * The series element whose "config" child holds the settings; when it is null,
	 * initSelfDefaultValue leaves the built-in defaults in place.
	 */
	private XuiElement configElement;
	/**
	 * The chart type key that ChartConfigHelper compares each setting against when saving.
	 */
	private String chartKey;

	public ChartLineClassComposite(Composite parent, int style, XuiElement configElement, String chartKey) {
		super(parent, style);
		this.configElement = configElement;
		this.chartKey = chartKey;
		// Cached before registerEvent so the colour listeners have a shell to open their dialogs
		// on.
		shell = getShell();
		// Widgets first, then listeners; the built-in defaults are then overwritten by what the
		// config element holds.
		initLayout();
		registerEvent();
		initDefaultValue();
		initSelfDefaultValue();
	}

	/**
	 * 设置默认值: the last system font, style index 0 (正常), size index 5 ("12"), label position
	 * index 0 ("STANDARD").
	 */
	public void initDefaultValue() {
		// Checked by default, so every control starts enabled; nothing calls enableAll until a
		// stored config is read or the box is toggled.
		visibleButton.setSelection(true);
		labelPositionCombo.select(0);
		titleText.setText("分类");
		// Each font combo is filled from getSYSFontList, so this index points at the last entry of
		// its list.
		titleFontCombo.select(ChartConstant.getSYSFontList().length - 1);
		titleStyleCombo.select(0);
		titleSizeCombo.select(5);
		// Black, painted as a filled swatch; the hex text set here is what saveSelfConfig stores.
		setColor(titleColorText, "#000000");
		tickLabelFontCombo.select(ChartConstant.getSYSFontList().length - 1);
		tickLabelStyleCombo.select(0);
		tickLabelSizeCombo.select(5);
		setColor(tickLabelColorText, "#000000");
	}

	/**
	 * 布局初始化
	 */
	public void initLayout() {
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		setLayout(layout);

		visibleButton = new Button(this, SWT.CHECK);
		visibleButton.setText("图表是否显示分类轴");

		Group titleGroup = new Group(this, SWT.NONE);
		titleGroup.setText("分类轴描述信息");
		titleGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout titleLayout = new GridLayout();
		// A label and a text spanning 5 columns, three label/combo pairs, then the colour label,
		// text spanning 4 columns and button.
		titleLayout.numColumns = 6;
		titleGroup.setLayout(titleLayout);
		Label titleLabel = new Label(titleGroup, SWT.NONE);
		titleLabel.setText("描述信息：");
		titleText = new Text(titleGroup, SWT.BORDER);
		titleText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		Combo[] titleFont = createFontCombos(titleGroup);
		titleFontCombo = titleFont[0];
		titleStyleCombo = titleFont[1];
		titleSizeCombo = titleFont[2];
		new Label(titleGroup, SWT.NONE).setText("字体颜色：");
		titleColorText = new Text(titleGroup, SWT.BORDER);
		titleColorText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		titleColorButton = new Button(titleGroup, SWT.NONE);
		titleColorButton.setText("..");

		Group tickGroup = new Group(this, SWT.NONE);
		tickGroup.setText("分类轴刻度标签");
		tickGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout tickLayout = new GridLayout();
		// Same six-column grid as the title group: label plus position combo spanning 5, three
		// font label/combo pairs, then colour label, text spanning 4 and button.
		tickLayout.numColumns = 6;
		tickGroup.setLayout(tickLayout);
		Label positionLabel = new Label(tickGroup, SWT.NONE);
		positionLabel.setText("标签方向：");
		// Read-only, so only the five listed names can be chosen; that text is what is saved, and
		// ChartRender maps it to label positions, with any other text leaving the standard layout.
		labelPositionCombo = new Combo(tickGroup, SWT.READ_ONLY);
		labelPositionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		labelPositionCombo.setItems(new String[] { "STANDARD", "UP_45", "DOWN_45", "UP_90", "DOWN_90" });
		Combo[] tickLabelFont = createFontCombos(tickGroup);
		tickLabelFontCombo = tickLabelFont[0];
		tickLabelStyleCombo = tickLabelFont[1];
		tickLabelSizeCombo = tickLabelFont[2];
		new Label(tickGroup, SWT.NONE).setText("字体颜色：");
		tickLabelColorText = new Text(tickGroup, SWT.BORDER);
		tickLabelColorText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		tickLabelColorButton = new Button(tickGroup, SWT.NONE);
		tickLabelColorButton.setText("..");
	}

	/**
	 * Adds the font name, style and size label/combo pairs to the group and gives the three
	 * combos in that order.
	 */
	private Combo[] createFontCombos(Composite group) {
		new Label(group, SWT.NONE).setText("字体名称：");
		// Editable, unlike the position combo: a typed font name or size is saved as text through
		// fontAttributes, while the style is saved only as its index.
		Combo fontCombo = new Combo(group, SWT.NONE);
		fontCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fontCombo.setItems(ChartConstant.getSYSFontList());
		new Label(group, SWT.NONE).setText("字体样式：");
		Combo styleCombo = new Combo(group, SWT.NONE);
		styleCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The style is stored as its index 0..3.
		styleCombo.setItems(new String[] { "正常", "粗体", "斜体", "粗斜体" });
		new Label(group, SWT.NONE).setText("字体大小：");
		Combo sizeCombo = new Combo(group, SWT.NONE);
		sizeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Index 5 is "12" and index 7 is "16"; initDefaultValue picks 5 for both font groups.
		sizeCombo.setItems(new String[] { "6", "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72" });
		return new Combo[] { fontCombo, styleCombo, sizeCombo };
	}

	/**
	 * 初始化默认值: from the "config" child; with no element or no "config", the built-in
	 * defaults stay.
	 */
	public void initSelfDefaultValue() {
		if (configElement == null) return;
		XuiElement config = configElement.getChildByTagName("config");
		if (config == null) return;
		XuiElement category = config.getChildByTagName("category");
		if (category != null) {
			// Boolean.parseBoolean gives false for an absent attribute or any text but "true", so
			// a category element without visible turns the axis off and its controls are disabled
			// at the end of this method.
			visibleButton.setSelection(Boolean.parseBoolean(category.getProperyValue("visible")));
			// Matched case-insensitively against the five names; an absent or unknown value keeps
			// index 0.
			selectComboItem(labelPositionCombo, category.getProperyValue("label-position"));
		}
		XuiElement title = config.getChildByTagName("category-title");
		if (title != null) {
			// The element's text content becomes the axis title text.
			titleText.setText(W3cDocumentHelper.getText(title.getOriginElement()));
		}
		XuiElement titleColor = config.getChildByTagName("category-title-color");
		if (titleColor != null) {
			setColor(titleColorText, W3cDocumentHelper.getText(titleColor.getOriginElement()));
		}
		// An absent font element leaves the three combos at their defaults.
		selectFont(config.getChildByTagName("category-title-font"), titleFontCombo, titleStyleCombo, titleSizeCombo);
		selectFont(config.getChildByTagName("category-tick-label-font"), tickLabelFontCombo, tickLabelStyleCombo, tickLabelSizeCombo);
		XuiElement tickLabelColor = config.getChildByTagName("category-tick-label-color");
		if (tickLabelColor != null) {
			setColor(tickLabelColorText, W3cDocumentHelper.getText(tickLabelColor.getOriginElement()));
		}
		// Applied last so the enabled state matches the stored visibility; the checkbox itself is
		// never disabled, so the user can switch the controls back on.
		enableAll(visibleButton.getSelection());
	}

	/**
	 * Name and size are matched as text; the style attribute must be a whole number, as parseInt
	 * throws on anything else, and an index outside 0..3 is ignored by Combo.select.
	 */
	private void selectFont(XuiElement font, Combo name, Combo style, Combo size) {
		if (font == null) return;
		selectComboItem(name, font.getProperyValue("name"));
		style.select(Integer.parseInt(font.getProperyValue("style")));
		selectComboItem(size, font.getProperyValue("size"));
	}

	/**
	 * The colour field shows the colour only: background and foreground are the same.
	 */
	private void setColor(Text text, String hexRGB) {
		// The hex string stays in the text so that saveSelfConfig can read it back with getText.
		text.setText(hexRGB);
		text.setBackground(ColorUtil.hexRGBToSWTColor(hexRGB, getDisplay()));
		text.setForeground(ColorUtil.hexRGBToSWTColor(hexRGB, getDisplay()));
	}

	/**
	 * The colour texts are not listed but their buttons are, so colours cannot be changed while
	 * the axis is off.
	 */
	private void enableAll(boolean enabled) {
		labelPositionCombo.setEnabled(enabled);
		titleText.setEnabled(enabled);
		titleFontCombo.setEnabled(enabled);
		titleStyleCombo.setEnabled(enabled);
		titleSizeCombo.setEnabled(enabled);
		titleColorButton.setEnabled(enabled);
		tickLabelFontCombo.setEnabled(enabled);
		tickLabelStyleCombo.setEnabled(enabled);
		tickLabelSizeCombo.setEnabled(enabled);
		tickLabelColorButton.setEnabled(enabled);
	}

	public void registerEvent() {
		// Keeps the enabled state in step each time the checkbox is toggled.
		visibleButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				enableAll(visibleButton.getSelection());
			}
		});
		addColorListener(titleColorButton, titleColorText);
		addColorListener(tickLabelColorButton, tickLabelColorText);
	}

	private void addColorListener(Button button, final Text colorText) {
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The dialog opens on the current swatch colour, read back from the text's
				// background.
				ColorDialog dlg = new ColorDialog(shell);
				dlg.setRGB(colorText.getBackground().getRGB());
				dlg.setText("颜色选择框");
				RGB rgb = dlg.open();
				// Null means the dialog was cancelled.
				if (rgb != null) {
					// A new Color for the chosen RGB becomes both background and foreground, as in
					// setColor, and is passed with the text to ColorUtil.keepPickedColor.
					Color selectColor = new Color(shell.getDisplay(), rgb);
					colorText.setBackground(selectColor);
					colorText.setForeground(selectColor);
					ColorUtil.keepPickedColor(colorText, selectColor);
					// Stored uppercased, the form saveSelfConfig then writes.
					colorText.setText(ColorUtil.SWTColorToHexRGB(selectColor).toUpperCase());
				}
			}
		});
	}

	@Override
	public void saveSelfConfig() {
		// Reuses an existing "config" child or creates one; it stays even if every setting below
		// matches its default and is removed.
		XuiElement config = getOrCreateChild(configElement, "config");
		HashMap<String, String> attrs = new HashMap<String, String>();
		// Stored as the text "true" or "false", which initSelfDefaultValue reads back with
		// Boolean.parseBoolean.
		attrs.put("visible", visibleButton.getSelection() + "");
		// initDefaultValue selected index 0 and a read-only combo cannot be cleared by the user,
		// so the index is not -1 here.
		attrs.put("label-position", labelPositionCombo.getItem(labelPositionCombo.getSelectionIndex()));
		saveConfig(config, "category", "", attrs);
		// Text-only settings pass an empty attribute map, so only their text is compared and
		// written.
		saveConfig(config, "category-title", titleText.getText(), new HashMap<String, String>());
		saveConfig(config, "category-title-font", "", fontAttributes(titleFontCombo, titleStyleCombo, titleSizeCombo));
		saveConfig(config, "category-title-color", titleColorText.getText(), new HashMap<String, String>());
		saveConfig(config, "category-tick-label-font", "", fontAttributes(tickLabelFontCombo, tickLabelStyleCombo, tickLabelSizeCombo));
		saveConfig(config, "category-tick-label-color", tickLabelColorText.getText(), new HashMap<String, String>());
	}

	/**
	 * Name and size are the combo texts, typed or chosen; style is the selection index, 0..3 in
	 * the order 正常, 粗体, 斜体, 粗斜体, which ChartRender hands to java.awt.Font as its style.
	 */
	private HashMap<String, String> fontAttributes(Combo name, Combo style, Combo size) {
		HashMap<String, String> attrs = new HashMap<String, String>();
		attrs.put("name", name.getText());
		attrs.put("style", style.getSelectionIndex() + "");
		attrs.put("size", size.getText());
		return attrs;
	}

	/**
	 * Written (attributes, then text) only when ChartConfigHelper.compare says it differs from the
	 * chart type's default; otherwise every child with that tag is removed.
	 */
	private void saveConfig(XuiElement parent, String id, String text, HashMap<String, String> attrs) {
		// For example, a category title still equal to the chart type's default is dropped here,
		// and at render time ChartRender.setting finds no element and takes that same default.
		if (ChartConfigHelper.getChartConfigHelper().compare(chartKey, id, text, attrs)) {
			XuiElement element = getOrCreateChild(parent, id);
			// Each attribute is set through the element's data model.
			for (Map.Entry<String, String> entry : attrs.entrySet()) {
				element.getXuiDataModel().setPropertyValue(element, entry.getKey(), entry.getValue());
			}
			// The text is written even when empty, as for the font and category elements.
			W3cDocumentHelper.setElementText(element.getOriginElement(), text);
		} else {
			// Removes every child with that tag, so duplicates in the document go as well.
			parent.removeChildren(id);
		}
	}

	/**
	 * Case-insensitive, and the first match wins; no match leaves the selection unchanged.
	 */
	private void selectComboItem(Combo combo, String value) {
		// Example: "up_45" selects index 1 of the position combo; a null value never equals an
		// item, so the selection stays as it was.
		String[] comboItems = combo.getItems();
		for (int i = 0; i < comboItems.length; i++) {
			if (comboItems[i].equalsIgnoreCase(value)) {
				combo.select(i);
				break;
			}
		}
	}

	private XuiElement getOrCreateChild(XuiElement xe, String tag) {
		// Looks for an existing child first so repeated saves update one element instead of adding
		// another.
		XuiElement result = xe.getChildByTagName(tag);
		if (result == null) {
			result = xe.getXuiDataModel().addElement(tag, xe, tag);
		}
		return result;
	}
}
