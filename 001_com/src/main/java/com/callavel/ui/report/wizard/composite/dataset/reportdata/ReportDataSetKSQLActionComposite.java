/*
 * Builds the report wizard panel for a KSQLAction data source. It has an action name field,
 * buttons to pick an existing action or create a new one, and a KSQL area filled from the action's
 * "ksql" private value. Either path sets the name text, whose modify listener writes the name and
 * the ksqlaction type into the element's source/action child. Either path also stores the query
 * under "ksqlText" in the shared template engine. The KSQL area stays read-only when the action
 * supplies a query, and becomes editable with a warning when it does not.
 */
package com.callavel.ui.report.wizard.composite.dataset.reportdata;

import com.callavel.design.model.Model;
import com.callavel.design.model.ModelParser;
import com.callavel.design.model.element.Action;
import com.callavel.design.model.element.Private;
import com.callavel.studio.ui.commonpanel.kql.KSQLTextArea;
import com.callavel.studio.ui.editors.action.ActionNewtDialog;
import com.callavel.studio.ui.editors.xui.XuiDataModel;
import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.studio.ui.template.engine.XuiTemplateEngine;
import com.callavel.studio.util.StudioConfig;
import com.swtdesigner.SWTResourceManager;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 报表向导，数据源Action为KSQLAction类型的界面
 *
 */
public class ReportDataSetKSQLActionComposite extends Composite {

	/**
	 * Cached from getShell() in the constructor and used as the parent of the picker and KSQL
	 * wizard dialogs.
	 */
	private Shell shell;

    private Text dataSourceText;
    private Text actionNameText;
    
    private Button dataModelSelectButton;

    private XuiElement element;	//该data的XuiElement
	private XuiElement actionElement;		//data子节点<action>的XuiElement
	
	private XuiDataModel dataModel;
	/**
	 * Holds the last query read from an action definition and is reset to empty before each
	 * lookup.
	 */
	private String ksqlText = "";
	
	private KSQLTextArea ksqlTextArea;
	private Button wizardButton;
	private Label ksqlLabel;
	private Label messageLabel;
	private XuiTemplateEngine templateEngine = XuiTemplateEngine.getInstance();

	public ReportDataSetKSQLActionComposite(Composite parent, int style,XuiElement element, XuiDataModel dataModel) {
		super(parent, style);
		this.element = element;
		this.shell=this.getShell();
		// Looked up once here, so the element must already contain source/action when this panel
		// is built.
		this.actionElement = this.element.getChildByTagName("source").getChildByTagName("action");
		
		this.dataModel = dataModel;
		
		// The controls must exist before addListeners registers on them.
		createControls();
		addListeners();		
	}

	private void createControls() {
		
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		// Row one holds the label, the name field and the button group. Row two holds the KSQL
		// label and a message spanning two cells. Below that sit the wizard button and a KSQL area
		// spanning two columns and two rows.
		gl.numColumns = 3;
		this.setLayout(gl);
		
		Label label = new Label(this, SWT.NONE);
		label.setText("Action：");
		label.setLayoutData(new GridData());
		
		actionNameText = new Text(this, SWT.BORDER);
		GridData gd=new GridData(SWT.FILL, SWT.CENTER, true, false);
		actionNameText.setLayoutData(gd);	
		
		Composite buttonGroup = new Composite(this, SWT.NONE);
		buttonGroup.setLayoutData(new GridData());
		GridLayout groupLayout = new GridLayout();
		groupLayout.horizontalSpacing = 2;
		groupLayout.numColumns = 2;
		groupLayout.marginWidth = 0;
		groupLayout.marginHeight = 0;
		buttonGroup.setLayout(groupLayout);
       
		dataModelSelectButton=new Button(buttonGroup, SWT.NONE);
		dataModelSelectButton.setText("...");
		dataModelSelectButton.setToolTipText("选择Action");
		
		Button addActionBtn = new Button(buttonGroup, SWT.NONE);
		addActionBtn.setToolTipText("新建Action");
		addActionBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	showActionDialog();
            }
        });
		addActionBtn.setLayoutData(new GridData());
		addActionBtn.setText(" + ");
		
		ksqlLabel = new Label(this, SWT.NONE);
		ksqlLabel.setLayoutData(new GridData());
		ksqlLabel.setText("KSQL语句：");
		
		messageLabel = new Label(this, SWT.NONE);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		wizardButton = new Button(this, SWT.NONE);
		GridData gd_wizardButton=new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		wizardButton.setLayoutData(gd_wizardButton);
		wizardButton.setText("编辑器");
		// Hidden, so its KSQL wizard listener cannot be reached from the panel as built.
		wizardButton.setVisible(false);
		
		ksqlTextArea = new KSQLTextArea(this, SWT.BORDER);
		ksqlTextArea.setFont(SWTResourceManager.getFont("Arial", 10, SWT.NORMAL));
		GridData gd_ksqlTextArea_1 = new GridData(SWT.FILL, SWT.FILL, false, true, 2, 2);
		ksqlTextArea.setLayoutData(gd_ksqlTextArea_1);
		// Stays read-only until an action without a ksql value is chosen.
		ksqlTextArea.setEditable(false);
		
		Label label_1 = new Label(this, SWT.NONE);
		label_1.setText("数据源类型：");
		label_1.setLayoutData(new GridData());
		// This invisible label takes the first cell of the second row that the KSQL area spans.
		label_1.setVisible(false);
	}
	

    protected void showActionDialog() {
    	// Strips the UI and mobile UI root prefixes to get a relative path, then keeps everything
    	// before the last slash. For example, "/sales/orders/r.w" gives "/sales/orders". The path
    	// must contain a slash, or substring gets -1 and throws.
    	String filePath = templateEngine.getNewFilePath().replace(StudioConfig.getUIPath(), "").replace(StudioConfig.getMobileUIPath(), "");
		String folder = filePath.substring(0, filePath.lastIndexOf("/"));
    	ActionNewtDialog dialog = new ActionNewtDialog(getShell(), folder,"KSQLAction");
		if (dialog.open() == Dialog.OK) {
			Action action = dialog.getAction();
			if(action!=null){
				String actionName = action.getName();
				// Setting the text fires the modify listener, which writes the new name and the
				// ksqlaction type into the XML.
				actionNameText.setText(actionName);
				ksqlText = "";
				List<Private> privates = action.getPrivateList();
				// Takes the first private named ksql and ignores any later ones.
				for (Private p : privates) {
					if ("ksql".equals(p.getName())) {
						ksqlText = p.getValue();
						break;
					}
				}
				// A missing or empty query leaves the area editable so the user can type one for
				// the wizard. A null value becomes empty before it is stored.
				if (ksqlText == null || "".equals(ksqlText)) {
					messageLabel.setText("无法从Action定义获取到KSQL，下面的KSQL将暂时用于向导设计，请注意保存。");
					ksqlTextArea.setEditable(true);
					ksqlText = "";
				} else {
					messageLabel.setText("");
					ksqlTextArea.setEditable(false);
				}
				this.ksqlTextArea.setText(ksqlText);
				// Stored under the same engine key that the area's modify listener keeps updating.
				this.templateEngine.setUserData("ksqlText", ksqlText);
			}
		}
    }

	private void addListeners() {
        this.dataModelSelectButton.addSelectionListener(new SelectionAdapter() {
        	//选择Action 
            public void widgetSelected(SelectionEvent e) {
            	// Opens the picker preset with the current name; its result replaces the name
            	// field, and through the field's listener the XML too.
            	ReportDataSetActionDialog dialog = new ReportDataSetActionDialog(shell, dataModel, actionNameText.getText());
                dialog.setSize(500, 450);
                dialog.open();
                String selectedAction = dialog.getActionName();
                actionNameText.setText(selectedAction);
                
                String moduleName = dataModel.getModuleName();
        		ksqlText = "";
        		// Re-parses the module's model from the business source path on every pick, to
        		// read the chosen action's privates.
        		Model model = ModelParser.parseModel(StudioConfig.getBizSrcPath(), moduleName);
        		// An empty name skips the lookup, leaving the KSQL area's text and editability as
        		// they were even though ksqlText was cleared.
        		if(!"".equals(selectedAction)){//Action存在...
        			List<Private> privates = model.findAction(selectedAction).getPrivateList();
        			// Unlike the new-action path there is no break, so the last ksql private wins.
        			for (Private p : privates) {
        				if ("ksql".equals(p.getName())) {//KSQLAction指定了KSQL，拿到KSQL并指定KSQL。
        					ksqlText = p.getValue();
        				}
        			}
        			ksqlTextArea.setText(ksqlText);
        			if(ksqlText == null || "".equals(ksqlText)){//Action未指定KSQL，但依然指定KSQLAction类型
        				messageLabel.setText("无法从Action定义获取到KSQL，下面的KSQL将暂时用于向导设计，请注意保存。");
        				ksqlTextArea.setEditable(true);
        			}else{
        				messageLabel.setText("");
        				ksqlTextArea.setEditable(false);
        				// Only a non-empty query is stored here. When the query is empty, the
        				// engine's ksqlText is filled as the user types, through the area's
        				// listener.
        				templateEngine.setUserData("ksqlText", ksqlText);
        			}
        		}
            }

        });
        
        // Any name change, typed or set in code, rewrites both properties, so the type is always
        // put back to ksqlaction.
        this.actionNameText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                actionElement.setPropertyValue("name", actionNameText.getText());
                actionElement.setPropertyValue("type", "ksqlaction");
            }
        });
        
        this.wizardButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	// Seeds the KSQL wizard with the current query and module name, then replaces the
            	// area's text with the wizard's result.
            	ReportDataSetKSQLWizardDialog ksqlWizardDialog=new ReportDataSetKSQLWizardDialog(shell,ksqlTextArea.getText(),dataModel.getModuleName(),dataSourceText.getText());
            	ksqlWizardDialog.setSize(750, 550);
            	ksqlWizardDialog.open();
            	ksqlTextArea.setText(ksqlWizardDialog.getKSQLText()); 
            }
        });
        
        // Keeps the engine's ksqlText in step with every edit of the area.
        ksqlTextArea.addExtendedModifyListener(new ExtendedModifyListener() {
			@Override
			public void modifyText(ExtendedModifyEvent event) {
				templateEngine.setUserData("ksqlText", ksqlTextArea.getText());
			}
		});
        
    }
	
	/**
	 * Returns null when both fields are non-empty. The action is checked first, so an empty action
	 * reports its message even when the KSQL is also empty.
	 */
	public String isValid(){
		if (actionNameText.getText()!=null 
				&& !actionNameText.getText().equals("")) {
			if (ksqlTextArea.getText()!=null
					&& !ksqlTextArea.getText().equals("")) {
				return null;
			} else {
				return "KSQL语句不能为空";
			}
		} else {
			return "Action不能为空";
		}
	}
	
	/**
	 * Joins the action name and the query with no separator; the parent panel prefixes the type
	 * label.
	 */
	public String getStateString() {
		StringBuffer buffer = new StringBuffer();
        buffer.append(actionNameText.getText());
        buffer.append(ksqlTextArea.getText());
		return buffer.toString();
	}


	public Button getDataModelSelectButton() {
		return dataModelSelectButton;
	}


	public void setDataModelSelectButton(Button dataModelSelectButton) {
		this.dataModelSelectButton = dataModelSelectButton;
	}
}
