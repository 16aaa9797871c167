/*
 * Lets the report wizard pick how a data set gets its rows, and shows the matching editor panel
 * under a type combo. All panels live in one stack area, and the chosen one becomes its top
 * control. The KSQLAction panel is built up front; the others are built the first time they are
 * chosen. Each switch stores the chosen type under "reportDataType" in the shared template engine
 * and writes the matching "type" onto the element's source/action child. isValid and
 * getStateString then hand off to the panel for the current type, so that panel must exist before
 * either is called.
 */
package com.callavel.ui.report.wizard.composite.dataset.reportdata;

import com.callavel.design.model.ModelUtil;
import com.callavel.studio.ui.editors.xui.XuiDataModel;
import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.studio.ui.template.engine.XuiTemplateEngine;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ReportDataSetComposite extends Composite {
	private Combo reportDataTypeCombo;
	private ReportDataSetKSQLActionComposite reportDataSetKSQLActionComposite; //KSQLAction类型
	private ReportDataSetActionComposite reportDataSetActionComposite;		//Action类型
	private ReportDataSetKSQLComposite reportDataSetKSQLComposite;
	private ReportDataSetSQLComposite reportDataSetSQLComposite;
	private XuiDataModel dataModel;
	private Composite stackArea;
	/**
	 * One StackLayout drives stackArea. Only its topControl is visible, and the area must be laid
	 * out again after topControl changes.
	 */
	private StackLayout stackLayout = new StackLayout();
	/**
	 * This is a process-wide instance. isValid reads the "reportDataType" value stored here, and
	 * the KSQLAction panel also stores its query here under "ksqlText".
	 */
	private XuiTemplateEngine templateEngine = XuiTemplateEngine.getInstance();
	private XuiElement element;
	/**
	 * Resolved once in the constructor from the data model's file path. It is passed only to the
	 * KSQL and SQL panels.
	 */
	private String defaultDataModelPath;//默认的datamodel文件

	public ReportDataSetComposite(Composite parent, int style, XuiElement element, XuiDataModel dataModel) {
		super(parent, style);
		this.dataModel = dataModel;
		this.element = element;
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.numColumns = 2;
		this.setLayout(gl);
		
		Label label = new Label(this, SWT.NONE);
		label.setText("数据源类型：");
		label.setLayoutData(new GridData());

		reportDataTypeCombo = new Combo(this, SWT.READ_ONLY);
		reportDataTypeCombo.setItems(new String[] { "KSQLAction", "ACTION", "KSQL(兼容保留)", "SQL(兼容保留)" });
		// The second call replaces the whole item list, so the combo offers only these two
		// entries, with KSQLAction at index 0.
		reportDataTypeCombo.setItems(new String[] { "KSQLAction", "ACTION"});	//现在向导只支持KSQLAction和ACTION 
		reportDataTypeCombo.select(0);
		GridData gd=new GridData(SWT.FILL, SWT.CENTER, true, false);
		reportDataTypeCombo.setLayoutData(gd);
		
		stackArea = new Composite(this, SWT.NONE);
		stackArea.setLayout(stackLayout);
		stackArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));

		// SWT fires selection events only on user selection, not on the select(0) call above. The
		// eagerly built panel below therefore exists before the listener can run.
		addTypeSelectionListener();
		this.defaultDataModelPath = resolveDefaultDataModel();
		// This panel matches the combo's initial selection, so it is created now, shown first and
		// its type recorded. isValid reads the recorded type, not the combo.
		this.reportDataSetKSQLActionComposite = new ReportDataSetKSQLActionComposite(stackArea, SWT.NONE, element, this.dataModel);
		stackLayout.topControl = this.reportDataSetKSQLActionComposite;
		templateEngine.setUserData("reportDataType", "KSQLAction");
		stackArea.layout();
	}
	
	//确定默认的datamodel文件
	private String resolveDefaultDataModel() {
        // Asks ModelUtil for the default model based on the edited data model's file path.
        return ModelUtil.findDefaultDataModel(dataModel.getFilePath());
    }

    private void addTypeSelectionListener() {
        this.reportDataTypeCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Dispatches on the exact label of the selected item, so these string literals
                // must match the combo items set in the constructor.
                String comboText = reportDataTypeCombo.getItem(reportDataTypeCombo.getSelectionIndex());
                // The data element must already have a source child holding an action child,
                // because every branch writes the action type there.
                XuiElement actionElement = element.getChildByTagName("source").getChildByTagName("action");
                if(comboText.equals("KSQL(兼容保留)")){
                	// Lazy creation: the panel is built on the first choice and reused afterwards,
                	// so its inputs survive switching away and back.
                	if (reportDataSetKSQLComposite == null) {
                		reportDataSetKSQLComposite = new ReportDataSetKSQLComposite(stackArea, SWT.NONE, element, defaultDataModelPath);
                	}
                    templateEngine.setUserData("reportDataType", "KSQL");
                    stackLayout.topControl = reportDataSetKSQLComposite;
                    
                    //修改xml内容
                    actionElement.setPropertyValue("type", "ksqlaction");
                }else if(comboText.equals("SQL(兼容保留)")){
                	if (reportDataSetSQLComposite == null) {
                		reportDataSetSQLComposite = new ReportDataSetSQLComposite(stackArea, SWT.NONE, element, defaultDataModelPath);
                	}
                    templateEngine.setUserData("reportDataType", "SQL");
                    stackLayout.topControl = reportDataSetSQLComposite;
                    
                    //修改xml内容
                    actionElement.setPropertyValue("type","action");
                }else if(comboText.equals("ACTION")){
                	if (reportDataSetActionComposite == null) {
                		reportDataSetActionComposite = new ReportDataSetActionComposite(stackArea, SWT.NONE, element, dataModel);
                	}
                    // The legacy SQL choice and ACTION both mark the XML action as "action", while
                    // KSQL and KSQLAction mark it as "ksqlaction".
                    templateEngine.setUserData("reportDataType", "ACTION");
                    stackLayout.topControl = reportDataSetActionComposite;
                    
                    //修改xml内容
                    actionElement.setPropertyValue("type","action");
                }else if(comboText.equals("KSQLAction")){
                	//已经初始化过reportDataSetKSQLActionComposite , 此处不再初始化
                    templateEngine.setUserData("reportDataType", "KSQLAction");
                    // No null check is needed because the constructor always creates this panel.
                    stackLayout.topControl = reportDataSetKSQLActionComposite;
                    
                    //修改xml内容
                    actionElement.setPropertyValue("type", "ksqlaction");
                }
                // Without this relayout the StackLayout would keep showing the previous panel.
                stackArea.layout();
            }
        });
    }


	/**
	 * Returns null when the data set is valid, otherwise the current panel's error text. It
	 * dispatches on the type stored in the template engine rather than on the combo, and returns
	 * null for any other stored value.
	 */
	public String isValid() {
		if (templateEngine.getUserData("reportDataType").equals("KSQL")) {
			return getReportDataSetKSQLComposite().isValid();
		} else if (templateEngine.getUserData("reportDataType").equals("SQL")) {
			return getReportDataSetSQLComposite().isValid();
		} else if (templateEngine.getUserData("reportDataType").equals("KSQLAction")) {
			return getReportDataSetKSQLActionComposite().isValid();
		}else if (templateEngine.getUserData("reportDataType").equals("ACTION")) {
			return getReportDataSetActionComposite().isValid();
		}else{
			return null;	//其它类型，暂时都不处理
		}
		
	}
	
	/**
	 * Joins the combo label and the current panel's state with no separator. For example,
	 * KSQLAction with action "a1" and query "q" gives "KSQLActiona1q".
	 */
	public String getStateString() {
		StringBuffer buffer = new StringBuffer();

		String comboText = reportDataTypeCombo.getItem(reportDataTypeCombo.getSelectionIndex());
		buffer.append(comboText);

		if(comboText.equals("KSQL(兼容保留)")){
			buffer.append(reportDataSetKSQLComposite.getStateString());
		}else if(comboText.equals("SQL(兼容保留)")){
			buffer.append(reportDataSetSQLComposite.getStateString());
		}else if(comboText.equals("KSQLAction")){
			buffer.append(reportDataSetKSQLActionComposite.getStateString());
		}else if(comboText.equals("ACTION")){
			buffer.append(reportDataSetActionComposite.getStateString());
		}
		
		return buffer.toString();
	}
	
	/**
	 * Returns null until the KSQL item has been chosen once, since that panel is created lazily;
	 * the SQL and ACTION getters behave the same way.
	 */
	public ReportDataSetKSQLComposite getReportDataSetKSQLComposite() {
		return reportDataSetKSQLComposite;
	}

	public void setReportDataSetKSQLComposite(ReportDataSetKSQLComposite reportDataSetKSQLComposite) {
		this.reportDataSetKSQLComposite = reportDataSetKSQLComposite;
	}

	public ReportDataSetSQLComposite getReportDataSetSQLComposite() {
		return reportDataSetSQLComposite;
	}

	public void setReportDataSetSQLComposite(ReportDataSetSQLComposite reportDataSetSQLComposite) {
		this.reportDataSetSQLComposite = reportDataSetSQLComposite;
	}

	public Combo getReportDataTypeCombo() {
		return reportDataTypeCombo;
	}

	public void setReportDataTypeCombo(Combo reportDataTypeCombo) {
		this.reportDataTypeCombo = reportDataTypeCombo;
	}


	public ReportDataSetKSQLActionComposite getReportDataSetKSQLActionComposite() {
		return reportDataSetKSQLActionComposite;
	}


	/**
	 * The replacement is not added to stackArea here, but the KSQLAction branch and isValid use it
	 * from now on.
	 */
	public void setReportDataSetKSQLActionComposite(ReportDataSetKSQLActionComposite reportDataSetKSQLActionComposite) {
		this.reportDataSetKSQLActionComposite = reportDataSetKSQLActionComposite;
	}


	public ReportDataSetActionComposite getReportDataSetActionComposite() {
		return reportDataSetActionComposite;
	}


	public void setReportDataSetActionComposite(ReportDataSetActionComposite reportDataSetActionComposite) {
		this.reportDataSetActionComposite = reportDataSetActionComposite;
	}


}
