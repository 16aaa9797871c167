/*
 * An SWT panel that edits a dial-meter chart's data binding, scale bounds and colored ranges, all
 * held as children of an XuiElement. The constructor builds the widgets, attaches listeners, sets
 * blank defaults and then loads values already stored under the chart's data and config children.
 * Ranges live in a DataTableModel as Team objects, each created here with one "dial-rangle"
 * DataEntry, and a TreeViewer shows them. Selecting a row copies it into the edit fields and a
 * hidden team id text, and the add, delete and apply buttons change the model from those fields.
 * saveSelfConfig replaces the data, dial-scale and dial-rangle children with elements built from
 * the widgets and the model.
 */
package com.callavel.ui.chart.data.composite;

import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.ui.chart.data.composite.datatree.DataEntry;
import com.callavel.ui.chart.data.composite.datatree.DataTableModel;
import com.callavel.ui.chart.data.composite.datatree.DataTreeContentProvider;
import com.callavel.ui.chart.data.composite.datatree.DataTreeLabelProvider;
import com.callavel.ui.chart.data.composite.datatree.Team;
import com.callavel.ui.chart.property.config.composite.IChartComposite;
import com.callavel.ui.chart.util.ColorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Panel for one dial-meter chart element; the edit fields below the tree act as a form for the
 * range row named by the hidden teamIdText.
 */
public class DialMeterChartDataConfigComposite extends Composite implements IChartComposite {

    private Tree tableTree;
    private XuiElement chartElement;

    /**
     * Maps a source name to its field names; the constructor argument replaces this initial map
     * and fills the value combo for the chosen source.
     */
    private HashMap<String, String[]> fieldsBySource = new HashMap<String, String[]>();
    /**
     * Set as the source combo's items in the same order, so a combo selection index is also an
     * index into this array.
     */
    private String[] sourceNames;
    private Combo valueCombo;
    private Combo sourceCombo;
    private Text upperText;
    private Text lowerText;
    private Text startText;
    private Text endText;
    private Text colorText;
    /**
     * Hidden field holding the id of the range team being edited; an empty value tells Apply to
     * create a new team instead of updating one.
     */
    private Text teamIdText;
    private Button addButton;

    private Button deleteButton;
    private Button applyButton;
    /**
     * Taken in the constructor before initLayout, because initLayout already calls
     * shell.getDisplay() to color colorText.
     */
    Shell shell;

    private Button colorButton;
    private TreeViewer rangeViewer;

    /**
     * Also the TreeViewer input, so listeners change this object and then only need refresh() to
     * show the result.
     */
    private DataTableModel dataModel = new DataTableModel();

    public DialMeterChartDataConfigComposite(Composite parent, int style, XuiElement chartElement, String[] sourceNames,
            HashMap<String, String[]> fieldsBySource) {
        // The steps after super must keep their order: the widgets come from initLayout, and every
        // later step calls methods on them.
        super(parent, style);
        this.chartElement = chartElement;
        this.sourceNames = sourceNames;
        this.fieldsBySource = fieldsBySource;
        this.shell = this.getShell();
        // 初始化组件布局
        initLayout();

        // 注册事件
        registerEvent();

        // 初始化默认数据
        initDefaultValue();

        // 初始化自身数据
        initSelfDefaultValue();

    }

    /*
     * (非 Javadoc) 功能描述：初始化默认值
     * 
     * @see com.callavel.ui.chart.property.config.composite.IChartComposite#initDefaultValue()
     */
    public void initDefaultValue() {
        // With null sourceNames the source combo keeps no items and selects nothing.
        if (sourceNames != null) {
            sourceCombo.setItems(sourceNames);
        }
        // 初始化默认值
        lowerText.setText("");
        upperText.setText("");

        startText.setText("");
        endText.setText("");

        // Blank form default of white; colorText holds an upper-case hex string in this form.
        colorText.setText("#FFFFFF");

    }

    /*
     * (非 Javadoc) 功能描述：初始化自身默认值
     * 
     * @see com.callavel.ui.chart.property.config.composite.IChartComposite#initSelfDefaultValue()
     */
    public void initSelfDefaultValue() {
        // The chart's own ref is only a fallback; a non-empty ref on the data child overrides it
        // below.
        String ref = chartElement.getProperyValue("ref");
        XuiElement dataElement = chartElement.getChildByTagName("data");

        // data是否有值
        if (dataElement != null) {
            String refString = dataElement.getProperyValue("ref");
            String value = dataElement.getProperyValue("value");
            if (!(refString == null || refString.equals(""))) {
                ref = refString;
            }

            // A value is only selected when a ref was found and that source has a fields entry,
            // since the value list depends on the source.
            if (!(ref == null || ref.equals(""))) {

                // indexOf returns -1 when the name is missing, and Combo.select ignores
                // out-of-range indices, so the combo is then left without a selection. A source
                // with no fields entry leaves the value combo empty.
                sourceCombo.select(indexOf(ref, sourceNames));
                if (fieldsBySource.get(ref) != null) {
                    this.valueCombo.setItems(fieldsBySource.get(ref));
                    if (!(value == null || value.equals(""))) {
                        this.valueCombo.select(indexOf(value, fieldsBySource.get(ref)));
                    }
                }
            }

        } else if (!(ref == null || ref.equals(""))) {
            sourceCombo.select(indexOf(ref, sourceNames));
        }

        // Creates a config child when there is none, so loading can add an element to the model;
        // saveSelfConfig relies on config being present afterwards.
        XuiElement configElement = getOrCreateChild("config", chartElement);
        // 是否有dial-sclae配置
        XuiElement dialScaleElement = configElement.getChildByTagName("dial-scale");
        // Only the two bounds are read back into the form; the other dial-scale attributes are not
        // shown here.
        if (dialScaleElement != null) {
            String lowBound = dialScaleElement.getProperyValue("lower-bound");
            String upperBound = dialScaleElement.getProperyValue("upper-bound");
            lowerText.setText(lowBound);
            upperText.setText(upperBound);
        }

        // 是否有dial-range配置
        List<XuiElement> dialRanges = configElement.getChildListByTagName("dial-rangle");
        for (int i = 0; i < dialRanges.size(); i++) {
            XuiElement dialRageElement = dialRanges.get(i);
            String startParam = dialRageElement.getProperyValue("lower");
            String endPamram = dialRageElement.getProperyValue("upper");
            String colorPamram = dialRageElement.getProperyValue("color");

            // Range ids are not stored in the XML, so each load makes fresh ones; a UUID with its
            // four dashes removed gives a 32-character hex id.
            Team team = new Team();
            team.setId(UUID.randomUUID().toString().replaceAll("-", ""));
            // Param1 holds the lower bound, param2 the upper bound and param3 the color; the last
            // three params stay empty for dial ranges.
            team.add(new DataEntry("dial-rangle", startParam, endPamram, colorPamram, "", "", ""));
            dataModel.getTeamList().add(team);
        }

        // Refresh and expand so each team row shows its range entry straight after loading.
        this.rangeViewer.refresh();
        this.rangeViewer.expandAll();
    }

    /**
     * Returns the existing child with this tag, or adds one through the element's data model so
     * callers never get null.
     */
    private XuiElement getOrCreateChild(String tag, XuiElement parentElement) {
        XuiElement childElement = parentElement.getChildByTagName(tag);
        if (childElement == null) {
            childElement = parentElement.getXuiDataModel().addElement(tag, parentElement, tag);
        }
        return childElement;
    }

    /**
     * Case-insensitive search that returns the first match, or -1 for a null or empty value or no
     * match; for example "Sales" in {"id","sales"} gives 1.
     */
    private int indexOf(String value, String rowData[]) {

        if (value == null || value.equals("")) {
            return -1;
        }

        int count = rowData.length;
        for (int i = 0; i < count; i++) {

            String str = rowData[i];

            if (str.equalsIgnoreCase(value)) {
                return i;
            }
        }
        return -1;
    }

    /*
     * (非 Javadoc) 功能描述：注册事件
     * 
     * @see com.callavel.ui.chart.property.config.composite.IChartComposite#registerEvent()
     */
    public void registerEvent() {
        // 注册颜色选择事件
        colorButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                // The dialog opens on the current swatch color, because colorText's background
                // mirrors its hex text.
                ColorDialog dialog = new ColorDialog(shell);
                dialog.setRGB(colorText.getBackground().getRGB());
                dialog.setText("颜色选择框");
                RGB rgb = dialog.open();
                if (rgb != null) {
                    Color color = new Color(shell.getDisplay(), rgb);
                    // Background and foreground are the same color, so the text box shows as a
                    // solid swatch rather than readable text.
                    colorText.setBackground(color);
                    colorText.setForeground(color);
                    ColorUtil.keepPickedColor(colorText, color);
                    // The hex string written here is what Apply stores as the range color.
                    colorText.setText(ColorUtil.SWTColorToHexRGB(color).toUpperCase());
                }
            }
        });

        sourceCombo.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                onIndexSelected(((Combo) e.widget).getSelectionIndex());
            }

            // Picking a source replaces the value combo's items, which drops any earlier value
            // selection.
            public void widgetSelected(SelectionEvent e) {
                onIndexSelected(((Combo) e.widget).getSelectionIndex());

                // Relies on the combo items matching sourceNames in order, as set in
                // initDefaultValue.
                String source = sourceNames[((Combo) e.widget).getSelectionIndex()];
                String values[] = fieldsBySource.get(source);
                valueCombo.setItems(values);
            }

            private void onIndexSelected(int index) {
            }
        });

        rangeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {

                // An empty selection returns early and leaves the form holding the last shown
                // range.
                if (event.getSelection().isEmpty()) {
                    System.out.println("Selected Nothing");
                    return;
                }
                if (event.getSelection() instanceof IStructuredSelection) {
                    IStructuredSelection ss = (IStructuredSelection) event.getSelection();

                    // Builds the selected team ids; a range entry row maps to its parent team, so
                    // clicking either row edits the same range.
                    StringBuffer selectTeam = new StringBuffer();
                    for (Object element : ss) {
                        String teamId = "";
                        if (element instanceof Team) {
                            teamId = ((Team) element).getId();
                        } else if (element instanceof DataEntry) {
                            teamId = ((DataEntry) element).getTeam().getId();
                        }
                        selectTeam.append("" + teamId);
                        selectTeam.append(", ");

                    }
                    // Strips the trailing ", ", e.g. "ab12, " becomes "ab12"; the tree has no
                    // SWT.MULTI style, so one id is normally passed on.
                    if (selectTeam.length() > 0) {
                        selectTeam.setLength(selectTeam.length() - 2);
                    }

                    rander(selectTeam.toString());
                }
            }
        });
        // New only clears the form and the hidden id; the model gains a team when Apply runs with
        // that empty id.
        addButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                teamIdText.setText("");
                startText.setText("");
                endText.setText("");

                // Clears and then writes white, the same reset used after a delete.
                colorText.setText("");
                colorText.setText("#FFFFFF");
                colorText.setBackground(ColorUtil.hexRGBToSWTColor("#FFFFFF", shell.getDisplay()));
                colorText.setForeground(ColorUtil.hexRGBToSWTColor("#FFFFFF", shell.getDisplay()));
            }
        });
        deleteButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // An empty id means no stored range is in the form, so there is nothing to remove.
                String removeTeamId = teamIdText.getText();
                if (removeTeamId == null || removeTeamId.equals("")) {
                    return;
                }
                Team teamToRemove = dataModel.findTeam(removeTeamId);

                dataModel.getTeamList().remove(teamToRemove);

                teamIdText.setText("");
                startText.setText("");
                endText.setText("");
                colorText.setText("");
                colorText.setText("#FFFFFF");
                colorText.setBackground(ColorUtil.hexRGBToSWTColor("#FFFFFF", shell.getDisplay()));
                colorText.setForeground(ColorUtil.hexRGBToSWTColor("#FFFFFF", shell.getDisplay()));
                // Refresh after removal so the deleted range's rows leave the tree.
                rangeViewer.refresh();
                rangeViewer.expandAll();
            }
        });
        // Apply writes the form into the model without checking the values; the XML only changes
        // when saveSelfConfig runs.
        applyButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                String startValue = startText.getText();
                String endValue = endText.getText();
                String colorValue = colorText.getText();
                String teamId = teamIdText.getText();
                // An existing id updates that team's range in place through updateDataByDialMeter.
                if (teamId != null && !teamId.equals("")) {

                    Team team = dataModel.findTeam(teamId);
                    team.updateDataByDialMeter(startValue, endValue, colorValue);
                } else {
                    // A new team gets a fresh 32-character id made the same way as when loading.
                    String newTeamId = UUID.randomUUID().toString().replaceAll("-", "");
                    Team newTeam = new Team();
                    newTeam.setId(newTeamId);
                    newTeam.add(new DataEntry("dial-rangle", startValue, endValue, colorValue, "", "", ""));

                    // Storing the new id in the hidden field makes a second Apply update this
                    // range instead of adding a duplicate.
                    teamIdText.setText(newTeamId);
                    dataModel.getTeamList().add(newTeam);

                }
                rangeViewer.refresh();
                rangeViewer.expandAll();

            }
        });
    }

    /**
     * Shows the given team's range in the form; the hidden id is set before the lookup, so it
     * holds the id even when no team is found.
     */
    public void rander(String teamId) {
        Team team = dataModel.findTeam(teamId);
        teamIdText.setText(teamId);
        if (team == null) {

            return;
        } else {
            ArrayList dataEntrys = team.getDataEntrys();
            // Each "dial-rangle" entry overwrites the fields, so with several such entries the
            // last one is shown.
            for (int i = 0; i < dataEntrys.size(); i++) {
                DataEntry dataEntry = (DataEntry) dataEntrys.get(i);

                if (dataEntry.getType().equals("dial-rangle")) {
                    String param1 = dataEntry.getParam1();
                    String param2 = dataEntry.getParam2();
                    String param3 = dataEntry.getParam3();
                    // 以下是为空的逻辑判定
                    if (!(param1 == null || param1.equals(""))) {
                        startText.setText(param1);
                    } else {
                        startText.setText("");
                    }
                    if (!(param2 == null || param2.equals(""))) {
                        endText.setText(param2);
                    } else {
                        endText.setText("");
                    }
                    if (!(param3 == null || param3.equals(""))) {
                        colorText.setText(param3);
                        colorText.setBackground(ColorUtil.hexRGBToSWTColor(param3, shell.getDisplay()));
                        colorText.setForeground(ColorUtil.hexRGBToSWTColor(param3, shell.getDisplay()));
                    } else {
                        colorText.setText("#FFFFFF");
                        colorText.setBackground(ColorUtil.hexRGBToSWTColor("#FFFFFF", shell.getDisplay()));
                        colorText.setForeground(ColorUtil.hexRGBToSWTColor("#FFFFFF", shell.getDisplay()));
                    }

                }

            }

        }

    }

    /*
     * (非 Javadoc) 功能描述：保存自身配置
     * 
     * @see com.callavel.ui.chart.property.config.composite.IChartComposite#saveSelfConfig()
     */
    public void saveSelfConfig() {

        // 保存data节点数据
        chartElement.removeChildren("data");

        XuiElement dataElement = chartElement.getXuiDataModel().addElement("data", chartElement, null, null, "<data value=\"\" ref=\"\" ></data>", null);
        // selectedText gives "" when nothing is selected, so ref and value are always written,
        // possibly empty.
        dataElement.getXuiDataModel().setPropertyValue(dataElement, "ref", selectedText(sourceCombo));
        dataElement.getXuiDataModel().setPropertyValue(dataElement, "value", selectedText(valueCombo));

        // 保存dial-scale节点数据

        XuiElement configElement = chartElement.getChildByTagName("config");
        configElement.removeChildren("dial-scale");

        // The template supplies defaults such as lower 0, upper 100, start angle -120 and extent
        // -300; the bounds are then overwritten with the text fields, even when empty, and the old
        // element's other attributes are not carried over.
        XuiElement diaScaleElement = configElement.getXuiDataModel().addElement("dial-scale", configElement, null, null,
                "<dial-scale visible=\"true\" lower-bound=\"0\" upper-bound=\"100\" start-angle=\"-120\" extent=\"-300\" major-tick-increment=\"10\" minor-tick-count=\"4\"/>", null);
        diaScaleElement.getXuiDataModel().setPropertyValue(diaScaleElement, "lower-bound", lowerText.getText());
        diaScaleElement.getXuiDataModel().setPropertyValue(diaScaleElement, "upper-bound", upperText.getText());

        // 保存dial-range数据
        configElement.removeChildren("dial-rangle");

        ArrayList teamList = dataModel.getTeamList();

        // One dial-rangle element per team, in team list order; the generated team ids are not
        // saved.
        for (int i = 0; i < teamList.size(); i++) {
            Team currentTeam = (Team) teamList.get(i);

            XuiElement rangeElement = configElement.getXuiDataModel().addElement("dial-rangle", configElement, null, null, "<dial-rangle lower=\"\" upper=\"\" color=\"\" />", null);

            ArrayList dataEntrys = currentTeam.getDataEntrys();

            for (int j = 0; j < dataEntrys.size(); j++) {
                DataEntry currentDataEntry = (DataEntry) dataEntrys.get(j);
                // A team without a matching entry still produces an element, with the template's
                // empty attributes.
                if (currentDataEntry.getType().equalsIgnoreCase("dial-rangle")) {
                    rangeElement.getXuiDataModel().setPropertyValue(rangeElement, "lower", currentDataEntry.getParam1());
                    rangeElement.getXuiDataModel().setPropertyValue(rangeElement, "upper", currentDataEntry.getParam2());
                    rangeElement.getXuiDataModel().setPropertyValue(rangeElement, "color", currentDataEntry.getParam3());

                }

            }

        }

    }

    /**
     * Maps "no selection" (index -1) to an empty string so callers never pass a missing item to
     * the XML.
     */
    private String selectedText(Combo combo) {
        int index = combo.getSelectionIndex();
        if (index == -1) {
            return "";
        } else {
            return combo.getItem(index);
        }
    }

    /*
     * (非 Javadoc) 功能描述：初始化布局
     * 
     * @see com.callavel.ui.chart.property.config.composite.IChartComposite#initLayout()
     */
    public void initLayout() {
        // The panel stacks four parts top to bottom: data fields, range tree, button row and range
        // edit fields.
        this.setLayout(new GridLayout());

        // 数据groupData
        Group dataGroup = new Group(this, SWT.NONE);
        dataGroup.setText("数据");
        dataGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        GridLayout dataGroupLayout = new GridLayout();
        // Four columns put two label and input pairs on each row: source with value, then lower
        // bound with upper bound.
        dataGroupLayout.numColumns = 4;
        dataGroup.setLayout(dataGroupLayout);

        // sourceLabel
        Label sourceLabel = new Label(dataGroup, SWT.NONE);
        sourceLabel.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, true));
        sourceLabel.setText("数据源：");
        // sourceCombo
        this.sourceCombo = new Combo(dataGroup, SWT.NONE);
        GridData sourceComboLayoutData = new GridData(SWT.FILL, SWT.CENTER, true, true);
        sourceCombo.setLayoutData(sourceComboLayoutData);

        // valueLabel
        Label valueLabel = new Label(dataGroup, SWT.NONE);
        valueLabel.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, true));
        valueLabel.setText("数据值：");
        // valueCombo
        this.valueCombo = new Combo(dataGroup, SWT.NONE);
        valueCombo.setToolTipText("刻度盘要分析的字段信息");
        GridData valueComboLayoutData = new GridData(SWT.FILL, SWT.CENTER, true, true);
        valueCombo.setLayoutData(valueComboLayoutData);

        // lowerLable
        Label lowerLable = new Label(dataGroup, SWT.NONE);
        lowerLable.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, true));
        lowerLable.setText("起始位：");

        lowerText = new Text(dataGroup, SWT.BORDER);
        lowerText.setToolTipText("刻度盘起始坐标值");
        GridData lowerTextLayoutData = new GridData(SWT.FILL, SWT.CENTER, true, true);
        lowerText.setLayoutData(lowerTextLayoutData);

        Label upperLabel = new Label(dataGroup, SWT.NONE);
        upperLabel.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, true));
        upperLabel.setText("终止值：");
        upperText = new Text(dataGroup, SWT.BORDER);
        upperText.setToolTipText("刻度盘终止坐标值");
        GridData upperTextLayoutData = new GridData(SWT.FILL, SWT.CENTER, true, true);
        upperText.setLayoutData(upperTextLayoutData);

        // tableTreeGroup
        final Group tableTreeGroup = new Group(this, SWT.NONE);

        // Only the tree group grabs extra vertical space, so it grows with the panel while the
        // other rows keep their height.
        tableTreeGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, true));
        GridLayout tableTreeGroupLayout = new GridLayout();
        tableTreeGroupLayout.marginWidth = 0;
        tableTreeGroupLayout.marginHeight = 0;
        tableTreeGroupLayout.horizontalSpacing = 0;
        tableTreeGroup.setLayout(tableTreeGroupLayout);

        // Viewer
        rangeViewer = new TreeViewer(tableTreeGroup, SWT.FULL_SELECTION);
        tableTree = rangeViewer.getTree();
        tableTree.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        rangeViewer.setContentProvider(new DataTreeContentProvider());
        rangeViewer.setLabelProvider(new DataTreeLabelProvider());
        rangeViewer.setInput(dataModel);

        // 增加表格头
        Tree t = rangeViewer.getTree();

        // The three columns show a range's start, end and color, matching DataEntry params one to
        // three.
        final TreeColumn column1 = new TreeColumn(t, SWT.CENTER);
        final TreeColumn column2 = new TreeColumn(t, SWT.CENTER);
        final TreeColumn column3 = new TreeColumn(t, SWT.CENTER);
        column1.setText("起始位");
        column2.setText("终止位");
        column3.setText("区域颜色");

        rangeViewer.expandAll();

        // 表格设置列宽度适应
        int nCount = t.getColumnCount();

        for (int i = 0; i < nCount; i++) {
            // Packing sizes the columns to their headers until the first resize event sets
            // proportional widths.
            t.getColumn(i).pack();
        }

        t.setHeaderVisible(true);
        t.setLinesVisible(true);

        // Resize 自适应展开
        final Tree table = t;

        // On resize, the first two columns each get a fifth of the usable width and the third
        // takes the rest.
        tableTreeGroup.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {

                Rectangle area = tableTreeGroup.getClientArea();
                Point size = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);

                // Example: client width 502 and border 1 give 500; if a 17-pixel vertical bar is
                // needed, 483, so the columns become 96, 96 and 291.
                int width = area.width - 2 * table.getBorderWidth();
                if (size.y > area.height + table.getHeaderHeight()) {
                    // Subtract the scrollbar width from the total column width
                    // if a vertical scrollbar will be required
                    Point vBarSize = table.getVerticalBar().getSize();
                    width -= vBarSize.x;
                }
                Point oldSize = table.getSize();

                if (oldSize.x > area.width) {
                    // table is getting smaller so make the columns
                    // smaller first and then the table
                    column1.setWidth(width / 5);
                    column2.setWidth(width / 5);
                    column3.setWidth(width - (column1.getWidth() + column2.getWidth()));
                    table.setSize(area.width, area.height);
                } else {
                    // table is getting bigger so make the table
                    // bigger first and then the columns
                    table.setSize(area.width, area.height);
                    column1.setWidth(width / 5);
                    column2.setWidth(width / 5);
                    column3.setWidth(width - (column1.getWidth() + column2.getWidth()));
                }

            }
        });
       
        //操作对象
        Composite composite = new Composite(this, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        // Five cells: hidden id text, a spacer label that grabs the spare width, then three
        // buttons pushed to the right edge.
        gridLayout.numColumns = 5;
        composite.setLayout(gridLayout);
        composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        //隐藏的文本框
        teamIdText=new Text(composite,SWT.BORDER);
        // The hidden text is only a holder for the edited team id; as a GridLayout child it still
        // takes its cell.
        teamIdText.setVisible(false);
        Label emptyLabel = new Label(composite, SWT.NONE);
        emptyLabel.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, true, false));
        emptyLabel.setText(" ");
        addButton = new Button(composite, SWT.NONE);
        addButton.setText("新增");
        deleteButton = new Button(composite, SWT.NONE);
        deleteButton.setText("删除");
        applyButton = new Button(composite, SWT.NONE);
        applyButton.setText("应用");

        
        
       
        // 刻度区域groupTick
        Group tickgroup = new Group(this, SWT.NONE);
        tickgroup.setText("刻度区域");
        tickgroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

        GridLayout gridLayout2 = new GridLayout();
        // Seven columns fit the three label and text pairs plus the color button on one row.
        gridLayout2.numColumns = 7;
        tickgroup.setLayout(gridLayout2);
        // startLabel
        Label startLabel = new Label(tickgroup, SWT.NONE);
        startLabel.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, true));
        startLabel.setText("起始位：");
        // startText
        this.startText = new Text(tickgroup, SWT.BORDER);
        startText.setToolTipText("刻度区域起始位置");
        GridData startTextLayoutData = new GridData(SWT.FILL, SWT.CENTER, true, true);
        startText.setLayoutData(startTextLayoutData);
        // endLabel
        Label endLabel = new Label(tickgroup, SWT.NONE);
        endLabel.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, true));
        endLabel.setText("终止位：");
        // endText
        endText = new Text(tickgroup, SWT.BORDER);
        endText.setToolTipText("刻度区域终止位置");
        GridData endTextLayoutData = new GridData(SWT.FILL, SWT.CENTER, true, true);
        endText.setLayoutData(endTextLayoutData);
        // colorLabel
        Label colorLabel = new Label(tickgroup, SWT.NONE);
        colorLabel.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, true));
        colorLabel.setText("颜色：");
        // colorText
        colorText = new Text(tickgroup, SWT.BORDER);
        colorText.setToolTipText("刻度区域颜色");
        GridData colorTextLayoutData = new GridData(SWT.FILL, SWT.CENTER, true, true);
        colorText.setLayoutData(colorTextLayoutData);
        // White on white starts the swatch in step with the "#FFFFFF" default that
        // initDefaultValue writes.
        colorText.setBackground(ColorUtil.hexRGBToSWTColor("#FFFFFF", shell.getDisplay()));
        colorText.setForeground(ColorUtil.hexRGBToSWTColor("#FFFFFF", shell.getDisplay()));
        // colorButton
        colorButton = new Button(tickgroup, SWT.NONE);
        colorButton.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, true));
        // Opens the color dialog through the listener added in registerEvent.
        colorButton.setText("..");
    }

}
