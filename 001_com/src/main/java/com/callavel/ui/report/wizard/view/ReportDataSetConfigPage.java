/*
 * Wizard page where the user names a data set and configures it through a data-set composite held
 * in a stack layout. The constructor looks up the target XUI elements from the template
 * parameters, builds the widgets and binds listeners. It then seeds the page's user data with the
 * name, a reportData type and a KSQLAction subtype. The name field keeps the datasetName user data
 * in step; show snapshots a state string, and hide validates and fires dataSetChanged only when
 * that string differs from the snapshot.
 */
package com.callavel.ui.report.wizard.view;

import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.studio.ui.template.config.model.ITemplateListener;
import com.callavel.studio.ui.template.config.model.TemplateItem;
import com.callavel.studio.ui.template.config.view.AbstractTemplateConfigPage;
import com.callavel.ui.report.wizard.composite.dataset.bizdata.ReportBizDataSetComposite;
import com.callavel.ui.report.wizard.composite.dataset.commondata.ReportCommonDataSetComposite;
import com.callavel.ui.report.wizard.composite.dataset.reportdata.ReportDataSetComposite;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
*
* 数据集配置页面
*/
public class ReportDataSetConfigPage extends AbstractTemplateConfigPage {
	/**
	 * Self reference used inside the anonymous ModifyListener to reach setUserData.
	 */
	private ReportDataSetConfigPage configPage = null;
	private Text nameText;
	private String dataType = "rich";
	private XuiElement reportDataElement;
	private XuiElement bizDataElement;
	private XuiElement commonDataElement;
	
	private Composite dataSetHolder;
	private StackLayout stackLayout = new StackLayout();
	
	private ReportDataSetComposite reportDataSetComposite;
	private ReportBizDataSetComposite reportBizDataSetComposite;
	private ReportCommonDataSetComposite reportCommonDataSetComposite;
	
	/***状态字符串，用于判断页面是否发生过改变*/
	private String currentState = "";
	/**
	 * Snapshot of getStateString taken in show; isStateChanged compares against it when the page
	 * is hidden.
	 */
	private String initialState = "";
	

	/**
	 * 构造函数
	 * 
	 * @param parent
	 * @param item
	 */
	public ReportDataSetConfigPage(Composite parent, TemplateItem item) {
		super(parent, item);
		this.configPage = this;
		this.dataType = this.getParam("report-data-type");
		reportDataElement = this.xuiDataModel.findElementById(this.getParam("report-data-id"));
		bizDataElement = this.xuiDataModel.findElementById(this.getParam("biz-data-id"));
		commonDataElement = this.xuiDataModel.findElementById(this.getParam("common-data-id"));
		
		// createLayout must come first, because bindListeners and the setUserData call below both
		// read nameText, which exists only after it.
		createLayout();
		bindListeners();
		//默认是数据集数据
		this.setUserData("datasetName", this.nameText.getText());
		this.setUserData("datasetType", "reportData");
		this.setUserData("reportDataType", "KSQLAction");
	}

	/**
	 * 创建布局
	 */
	private void createLayout() {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		this.setLayout(gridLayout);

		Label nameLabel=new Label(this, SWT.NONE);
		nameLabel.setLayoutData(new GridData());
		nameLabel.setText("数据集名称：");
		
		nameText=new Text(this, SWT.BORDER);
		GridData nameGridData=new GridData(SWT.FILL, SWT.CENTER, true, false);
		nameText.setLayoutData(nameGridData);
		nameText.setText("ds1");
		
		dataSetHolder = new Composite(this, SWT.NONE);
		dataSetHolder.setLayout(stackLayout);
		// Spans both grid columns and takes the extra vertical space below the name row.
		dataSetHolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
		
		reportDataSetComposite = new ReportDataSetComposite(dataSetHolder, SWT.NONE, reportDataElement, xuiDataModel);
		// Only this composite is created here, so it becomes the top control; layout() makes the
		// stack show it.
		stackLayout.topControl = reportDataSetComposite;
		dataSetHolder.layout();
	}
	
	/**
	 * 绑定事件
	 */
	private void bindListeners() {
		nameText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent arg0) {
				configPage.setUserData("datasetName", nameText.getText());
			}
		});
		this.addTemplateListener(new ITemplateListener() {
			public void execute(String eventName, Map<String, Object> data) {
				if (eventName.equals("chartTypeChanged")) {
				}
			}
		});		 
	}


	/**
	 *  判断数据集页面是否有效且已设置
	 *  返回值：错误信息，有效时为null
	 */

	public String isValidation() {
		 return this.validateDataSet();
	}
	
	
	/**
	 * 隐藏时
	 * 
	 * @return 是否隐藏
	 */
	public boolean hide() {
		 String validateResult=this.validateDataSet();
		 // A non-null message means invalid: the warning is shown and false reports that hiding
		 // did not succeed.
		 if(validateResult!=null){
			 this.showWarring(validateResult);
			 return false;
		 }
		
			// Listeners are notified only when the name or the composite state changed since show;
			// for example, renaming ds1 to ds2 changes the state string and fires dataSetChanged.
			if (this.isStateChanged()) {
				fireEvent("dataSetChanged", null);
			}
		
		return true;
	}
	
	
	@Override
	public void show() {
		super.show();
		initialState = this.getStateString();
	}
	
	/**
	 * 判断状态是否改变
	 */
	private boolean isStateChanged() {
		// Also stores the latest string in currentState as a side effect.
		currentState = this.getStateString();
		if (currentState.equals(initialState)) {
			return false;
		} else {
			return true;
		}
	}
	
	
	/*
	 * 获取当前状态字符串
	 */
	public String getStateString(){
		StringBuffer bf=new StringBuffer();
		bf.append(this.nameText.getText());
		// The fixed reportData marker sits between the name and the composite state; the string is
		// only compared for equality in isStateChanged.
		bf.append("reportData");
		bf.append(reportDataSetComposite.getStateString());
		return bf.toString();
	}
	
	/**
	 * 验证数据集，并获取错误信息
	 */
	private String validateDataSet(){
		// The name check comes first. After that, the datasetType user data chooses which
		// composite's isValid supplies the message, and an unrecognised type yields null, which
		// means valid.
		if(this.getUserData("datasetName")==null||this.getUserData("datasetName").equals("")){
			return "数据集名称不能为空!";
		}else if (this.getUserData("datasetType").equals("reportData")) {
			return this.getReportDataSetComposite().isValid();
		} else if (this.getUserData("datasetType").equals("bizData")) {
			return this.getReportBizDataSetComposite().isValid();
		} else if (this.getUserData("datasetType").equals("commonData")) {
			return this.getReportCommonDataSetComposite().isValid();
		}
		return null;		
	}

	
	public ReportDataSetComposite getReportDataSetComposite() {
		return reportDataSetComposite;
	}

	public void setReportDataSetComposite(
			ReportDataSetComposite reportDataSetComposite) {
		this.reportDataSetComposite = reportDataSetComposite;
	}

	public ReportBizDataSetComposite getReportBizDataSetComposite() {
		return reportBizDataSetComposite;
	}

	public void setReportBizDataSetComposite(
			ReportBizDataSetComposite reportBizDataSetComposite) {
		this.reportBizDataSetComposite = reportBizDataSetComposite;
	}

	public ReportCommonDataSetComposite getReportCommonDataSetComposite() {
		return reportCommonDataSetComposite;
	}

	public void setReportCommonDataSetComposite(
			ReportCommonDataSetComposite reportCommonDataSetComposite) {
		this.reportCommonDataSetComposite = reportCommonDataSetComposite;
	}

}
