/*
 * Edits the SQL source of a report data set, which keeps one statement per database type as
 * children of the "SQL" element under the model element's "source" child. The type list chooses
 * which child the text area shows and writes to. Selecting a type loads that child's text, and
 * each edit re-highlights the text and stores it into the child of the current selection. As in
 * the constructor, the controls are filled before any listener is attached, so the initial load
 * writes nothing back. isValid can test-run the statement against the data model's data source.
 */
package com.callavel.ui.report.wizard.composite.dataset.reportdata;

import com.callavel.db.util.ConnectionUtil;
import com.callavel.design.model.Model;
import com.callavel.design.model.ModelParser;
import com.callavel.studio.data.DataRecord;
import com.callavel.studio.data.ModelDataSourceManager;
import com.callavel.studio.model.ModelManager;
import com.callavel.studio.preference.config.DatasourceModel;
import com.callavel.studio.ui.dialog.CommonSelectorDialog;
import com.callavel.studio.ui.editors.xui.W3cDocumentHelper;
import com.callavel.studio.ui.editors.xui.XuiDataModel;
import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.studio.util.StudioConfig;
import com.swtdesigner.SWTResourceManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import org.dom4j.Element;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ReportDataSetSQLComposite extends Composite {
	private Shell shell;
	private Text dataModelText;
	private List dbTypeList;
	private SQLTextArea sqlTextArea;
	private String selectedDbType;
	private Button dataModelSelectButton;
	private Button syntaxCheckButton;
	private XuiElement modelElement; 
	private XuiElement sqlSourceElement; 
	private String dataModelName;
	
	public ReportDataSetSQLComposite(Composite parent, int style, XuiElement modelElement,String dataModelName) {
		super(parent, style);
		this.modelElement = modelElement;
		// Assumes "source" and "SQL" exist; the per-type children are looked up from this element
		// later.
		this.sqlSourceElement = this.modelElement.getChildByTagName("source").getChildByTagName("SQL");
		this.shell = getShell();
		this.dataModelName = dataModelName;
		this.createControls();
		this.addListeners();
	}
	
	private void createControls() {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		// Two columns: the data model row spans both, then the type label sits beside the SQL
		// label row, and the type list sits beside the text area.
		layout.numColumns = 2;
		setLayout(layout);
		
	    setData("DEFAULT", "DEFAULT");
		setData("MSSQL", "MSSQL");
		setData("ORACLE", "ORACLE");
		setData("SYBASE", "SYBASE");
		setData("DB2", "DB2");
		
		Composite compositeDataModel = new Composite(this, SWT.NONE);
		compositeDataModel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false,2,1));
		GridLayout compositeDataModelLayout = new GridLayout();
		compositeDataModelLayout.marginWidth = 0;
		compositeDataModelLayout.marginHeight = 0;
		compositeDataModelLayout.numColumns = 3;
		compositeDataModel.setLayout(compositeDataModelLayout);
		
		Label dataModelLable = new Label(compositeDataModel, SWT.NONE);
		dataModelLable.setText("数据模型：　");
		dataModelLable.setLayoutData(new GridData());
				
		dataModelText = new Text(compositeDataModel, SWT.BORDER);
		GridData gd_text = new GridData(SWT.FILL, SWT.CENTER, true, false);
		dataModelText.setLayoutData(gd_text);
		dataModelText.setText(this.dataModelName);
		
		dataModelSelectButton = new Button(compositeDataModel, SWT.NONE);
		dataModelSelectButton.setText("...");
		
		
		Label dbLable = new Label(this, SWT.NONE);
		dbLable.setText("数据库类型：");
		dbLable.setLayoutData(new GridData());

		Composite composite = new Composite(this, SWT.NONE);
		compositeDataModel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false,2,1));
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.marginWidth = 0;
		compositeLayout.marginHeight = 0;
		compositeLayout.numColumns = 2;
		composite.setLayout(compositeLayout);

		Label sqlLabel = new Label(composite, SWT.NONE);
		sqlLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
		sqlLabel.setText("SQL语句：");

		syntaxCheckButton = new Button(composite,SWT.CHECK);
		syntaxCheckButton.setSelection(true);
		syntaxCheckButton.setText("是否进行语法检查");
		
		dbTypeList = new List(this, SWT.BORDER);
		GridData gd_dbTypeList = new GridData(SWT.FILL, SWT.FILL, false, true);
		gd_dbTypeList.widthHint = 139;
		dbTypeList.setLayoutData(gd_dbTypeList);
		// Each item doubles as a child tag name, so a child must exist under "SQL" for every
		// entry.
		dbTypeList.add("DEFAULT");
		dbTypeList.add("MSSQL");
		dbTypeList.add("ORACLE");
		dbTypeList.add("SYBASE");
		dbTypeList.add("DB2");
		dbTypeList.select(0);

		sqlTextArea = new SQLTextArea(this, SWT.BORDER);
		sqlTextArea.setFont(SWTResourceManager.getFont("Arial", 10, SWT.NORMAL));
		GridData gd_sqlTextArea = new GridData(SWT.FILL, SWT.FILL, true, true);
		sqlTextArea.setLayoutData(gd_sqlTextArea);
		// DEFAULT, the first item, is the type shown and edited at start.
		selectedDbType = dbTypeList.getItem(0);
		String initialSql = W3cDocumentHelper.getText(sqlSourceElement.getChildByTagName(selectedDbType).getOriginElement());
		sqlTextArea.setText(initialSql == null ? "" : initialSql);
		// Highlighting is applied by hand here because the listener that normally does it is not
		// attached yet.
		SQLUtils.highLight(sqlTextArea,0,0);
	}
	
	private void addListeners() {
		this.dbTypeList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String[] sels = dbTypeList.getSelection();
				// With no selection the previous type is kept, and its text is loaded again.
				if(sels.length > 0) {
					selectedDbType = sels[0];
				}
				
				String sqlText = W3cDocumentHelper.getText(sqlSourceElement.getChildByTagName(selectedDbType).getOriginElement());
				if(sqlText == null) {
					sqlText = "";
				}
				// This setText fires the modify listener, which writes the loaded text back into
				// the same child, so switching types changes no stored statement.
				sqlTextArea.setText(sqlText);
			}
		});
		
		this.sqlTextArea.addExtendedModifyListener(new ExtendedModifyListener(){
			public void modifyText(ExtendedModifyEvent arg0) {
				SQLUtils.highLight(sqlTextArea,0,0);
				
				// The text is stored as typed, line breaks included.
				String sqlText = sqlTextArea.getText();
				// Takes the type from the list's current selection, not from the field, before
				// writing the text to that child.
				selectedDbType = dbTypeList.getItem(dbTypeList.getSelectionIndex());
				sqlSourceElement.getChildByTagName(selectedDbType).setText(sqlText);
			}
		});
		
		this.dataModelSelectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				CommonSelectorDialog dlg = new CommonSelectorDialog(shell,
						false, true, "选择数据模型");				
				dlg.setDataSet(ModelDataSourceManager.getModelTreeDataSet(null)); 
				if(Window.CANCEL == dlg.open()) return;
				java.util.List<DataRecord> selectionRecords = dlg.getSelections();
				for(DataRecord selectionRecord : selectionRecords) {
					String modelName = (String)selectionRecord.getValue("name");
					dataModelText.setText(modelName);
				}
			}
		});
		
		this.dataModelText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent arg0) {
				sqlSourceElement.setPropertyValue("data-model", dataModelText.getText());
			}
		});
	}
	
	public String isValid() {
		// With the check box cleared, validation always passes.
		if(!syntaxCheckButton.getSelection()) return null;
		
		String isValidate = null;
		// Emptiness is judged on the type currently shown, while the statement tested below is
		// picked by the data source's type.
		if(sqlTextArea.getText() == null || sqlTextArea.getText().equals("")) {
			isValidate = "SQL语句不能为空!";
		}else {
			String isValidateTemp = null;
			boolean flag = true;
			Connection con = null;
			
			String dmName = sqlSourceElement.getProperyValue("data-model");
			// Validation has a side effect: an unset "data-model" is filled in from the
			// constructor's name.
			if(dmName == null || dmName.equals("")){
				dmName = dataModelName;
				sqlSourceElement.setPropertyValue("data-model", dmName);
			}
			
			String projectName = StudioConfig.getBizSrcPath();
			boolean isExtSpace = ModelManager.isInExtSpace(((XuiDataModel)sqlSourceElement.getDataModel()).getFilePath(), true);
			Model dm = ModelParser.parseModel(projectName, dmName, new HashMap(), true, true, true, null, isExtSpace);
			// Without a data source no type can be resolved, so this returns at once.
			if(dm.getDataSource() == null){
				return "由数据模型 " + dmName + " 获取数据源错误";
			}
			String dmCfg = dm.getDataSource().getText();
			// the data source name follows a fixed-length prefix
			String dsName = dmCfg.substring(14,dmCfg.length());
			DatasourceModel dsModel = new DatasourceModel();
			String dsType = dsModel.getDsTypeByDsName(dsName);
			
			Element template = dsModel.getDatasourceTemplateByDsType(dsType);
			// No template for the data source's type means its configuration is reported as wrong,
			// and the syntax test is skipped.
			if (template == null) {
				isValidateTemp = "SQL语句验证过程中引用的数据源[" + dsName + "]配置错误!";
				flag = false;
			}else {
				try {
					// Opening a connection only checks that the data source is reachable; it is
					// closed at once in finally.
					con = ConnectionUtil.getConnectionByDsName(dsName);
				} catch (Exception e) {
					isValidateTemp = "SQL语句验证过程中引用的数据源[" + dsName + "]配置错误!";
					flag = false;
				}finally{
					if(con != null){
						try {
							con.close();
						} catch (SQLException e) {	
							e.printStackTrace();
						}
					}
				}
			}
			
			if(flag){
				// The template's "templateRef" names the child to test, and DEFAULT is used when
				// that child is empty; for example, if it names ORACLE and the ORACLE child is
				// empty, the DEFAULT text is tested.
				String ds = template.attributeValue("templateRef");
				
				String sqlText = W3cDocumentHelper.getText(sqlSourceElement.getChildByTagName(ds).getOriginElement());
				if(sqlText == null || sqlText.equals("")){
					sqlText = W3cDocumentHelper.getText(sqlSourceElement.getChildByTagName("DEFAULT").getOriginElement());
				}
				
				if(sqlText == null || sqlText.equals("")) {
					// Nothing to test in either child, so validation passes.
					return null;
				}
				// Wrapping lets the database parse the statement while returning no rows: "select
				// id from t" becomes "SELECT * FROM (select id from t) a WHERE 1=0".
				String sql = "SELECT * FROM ("  +sqlText + ") a WHERE 1=0 ";
				try {
					con = ConnectionUtil.getConnectionByDsName(dsName);
					Statement st = con.createStatement();
					st.executeQuery(sql);
					con.close();
				} catch (Exception e) {
					// Any failure here, including failure to connect, is reported as a syntax
					// error that names the data source and type.
					isValidateTemp="SQL语句验证语法错误(数据源["+dsName+"],数据库类型["+ds+"])!";
				}finally{
					if(con != null){
						try {
							con.close();
						} catch (SQLException e) {	
							e.printStackTrace();
						}
					}
					con = null;
				}
			}
			// Stays null only when every step above succeeded.
			isValidate = isValidateTemp;
		}
		return isValidate;
	}
	
	public String getStateString() {
		// Whitespace is collapsed, so reformatting alone does not change the
		// state string.
		StringBuffer buffer = new StringBuffer();
		// For example, data model "m1" and text "select  a\n from t" give "m1select a from t".
		buffer.append(dataModelText.getText());
		buffer.append(sqlTextArea.getText().replaceAll("\\s+", " "));
		return buffer.toString();
	}
}
