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
 * A text of the chart (title, subtitle, comment), its font and colour, stored as the "<id>",
 * "<id>-font" and "<id>-color" children of the chart's "config" element. The defaults are the
 * same for every chart type.
 */
public class ChartGeneralTextComposite extends Composite implements IChartComposite {

	Shell shell;
	private final String id;
	private final String label;
	private final int defaultFontStyle;
	private final int defaultFontSize;
	private Text textField;
	private Combo fontNameCombo;
	private Combo fontStyleCombo;
	private Combo fontSizeCombo;
	private Text colorText;
	private Button colorButton;
	private XuiElement configElement;

	protected ChartGeneralTextComposite(Composite parent, int style, XuiElement configElement, String id, String label,
			int defaultFontStyle, int defaultFontSize) {
		super(parent, style);
		this.configElement = configElement;
		this.id = id;
		this.label = label;
		this.defaultFontStyle = defaultFontStyle;
		this.defaultFontSize = defaultFontSize;
		shell = getShell();
		initLayout();
		registerEvent();
		initDefaultValue();
		initSelfDefaultValue();
	}

	/**
	 * 设置默认值: no text, the last system font, the text's own style and size indexes, black.
	 */
	public void initDefaultValue() {
		textField.setText("");
		fontNameCombo.select(ChartConstant.getSYSFontList().length - 1);
		fontStyleCombo.select(defaultFontStyle);
		fontSizeCombo.select(defaultFontSize);
		setColor("#000000");
	}

	/**
	 * 布局初始化
	 */
	public void initLayout() {
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		// Label and text spanning 5 columns; three label/combo pairs; the colour label, text
		// spanning 4 columns and button.
		layout.numColumns = 6;
		setLayout(layout);
		Label titleLabel = new Label(this, SWT.NONE);
		titleLabel.setText(label);
		textField = new Text(this, SWT.BORDER);
		GridData textGD = new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1);
		textGD.widthHint = 250;
		textField.setLayoutData(textGD);
		new Label(this, SWT.NONE).setText("字体名称：");
		fontNameCombo = new Combo(this, SWT.NONE);
		fontNameCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fontNameCombo.setItems(ChartConstant.getSYSFontList());
		new Label(this, SWT.NONE).setText("字体样式：");
		fontStyleCombo = new Combo(this, SWT.NONE);
		fontStyleCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Saved as the index 0..3, not the label.
		fontStyleCombo.setItems(new String[] { "正常", "粗体", "斜体", "粗斜体" });
		new Label(this, SWT.NONE).setText("字体大小：");
		fontSizeCombo = new Combo(this, SWT.NONE);
		fontSizeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fontSizeCombo.setItems(new String[] { "6", "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72" });
		new Label(this, SWT.NONE).setText("字体颜色：");
		colorText = new Text(this, SWT.BORDER);
		colorText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		colorButton = new Button(this, SWT.NONE);
		colorButton.setText("..");
	}

	/**
	 * 初始化默认值: from the config element's children; absent ones keep the defaults.
	 */
	public void initSelfDefaultValue() {
		if (configElement == null) return;
		XuiElement text = configElement.getChildByTagName(id);
		if (text != null) {
			textField.setText(W3cDocumentHelper.getText(text.getOriginElement()));
		}
		XuiElement font = configElement.getChildByTagName(id + "-font");
		if (font != null) {
			selectComboItem(fontNameCombo, font.getProperyValue("name"));
			fontStyleCombo.select(Integer.parseInt(font.getProperyValue("style")));
			selectComboItem(fontSizeCombo, font.getProperyValue("size"));
		}
		XuiElement color = configElement.getChildByTagName(id + "-color");
		if (color != null) {
			setColor(W3cDocumentHelper.getText(color.getOriginElement()));
		}
	}

	/**
	 * The colour field shows the colour only: background and foreground are the same.
	 */
	private void setColor(String hexRGB) {
		colorText.setText(hexRGB);
		colorText.setBackground(ColorUtil.hexRGBToSWTColor(hexRGB, getDisplay()));
		colorText.setForeground(ColorUtil.hexRGBToSWTColor(hexRGB, getDisplay()));
	}

	public void registerEvent() {
		colorButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(shell);
				dlg.setRGB(colorText.getBackground().getRGB());
				dlg.setText("颜色选择框");
				RGB rgb = dlg.open();
				// Null means the dialog was cancelled.
				if (rgb != null) {
					Color selectColor = new Color(shell.getDisplay(), rgb);
					colorText.setBackground(selectColor);
					colorText.setForeground(selectColor);
					ColorUtil.keepPickedColor(colorText, selectColor);
					colorText.setText(ColorUtil.SWTColorToHexRGB(selectColor).toUpperCase());
				}
			}
		});
	}

	@Override
	public void saveSelfConfig() {
		saveConfig(id, textField.getText(), new HashMap<String, String>());
		HashMap<String, String> font = new HashMap<String, String>();
		font.put("name", fontNameCombo.getText());
		font.put("style", fontStyleCombo.getSelectionIndex() + "");
		font.put("size", fontSizeCombo.getText());
		saveConfig(id + "-font", "", font);
		saveConfig(id + "-color", colorText.getText(), new HashMap<String, String>());
	}

	/**
	 * Written only when it differs from the default (compare with no chart type gives the
	 * defaults of all types); otherwise the element is removed.
	 */
	private void saveConfig(String id, String text, HashMap<String, String> attrs) {
		if (ChartConfigHelper.getChartConfigHelper().compare(null, id, text, attrs)) {
			XuiElement element = getOrCreateChild(configElement, id);
			for (Map.Entry<String, String> entry : attrs.entrySet()) {
				element.getXuiDataModel().setPropertyValue(element, entry.getKey(), entry.getValue());
			}
			W3cDocumentHelper.setElementText(element.getOriginElement(), text);
		} else {
			configElement.removeChildren(id);
		}
	}

	/**
	 * Case-insensitive, and the first match wins; no match leaves the selection unchanged.
	 */
	private void selectComboItem(Combo combo, String value) {
		String[] comboItems = combo.getItems();
		for (int i = 0; i < comboItems.length; i++) {
			if (comboItems[i].equalsIgnoreCase(value)) {
				combo.select(i);
				break;
			}
		}
	}

	private XuiElement getOrCreateChild(XuiElement xe, String tag) {
		XuiElement result = xe.getChildByTagName(tag);
		if (result == null) {
			result = xe.getXuiDataModel().addElement(tag, xe, tag);
		}
		return result;
	}
}
