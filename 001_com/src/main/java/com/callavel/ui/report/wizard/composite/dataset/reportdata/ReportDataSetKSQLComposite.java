/*
 * Edits the KSQL source of a report data set through three rows: a data model, a function model
 * and a KSQL statement, each written straight into the "KSQL" element under the model element's
 * "source" child. The constructor resolves that element before building the controls, because the
 * controls are filled from its text and its "fn-model" property. It attaches listeners only after
 * that, so the initial values are not written back. The edit button sends the statement through
 * ReportDataSetKSQLWizardDialog and back. isValid and getStateString let callers check and compare
 * the current input.
 */
package com.callavel.ui.report.wizard.composite.dataset.reportdata;

import com.callavel.studio.data.DataRecord;
import com.callavel.studio.data.ModelDataSourceManager;
import com.callavel.studio.ui.commonpanel.kql.KSQLTextArea;
import com.callavel.studio.ui.commonpanel.kql.KSQLUtils;
import com.callavel.studio.ui.dialog.CommonSelectorDialog;
import com.callavel.studio.ui.editors.xui.W3cDocumentHelper;
import com.callavel.studio.ui.editors.xui.XuiElement;
import com.swtdesigner.SWTResourceManager;

import java.util.List;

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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ReportDataSetKSQLComposite extends Composite {
	private Shell shell;
	private KSQLTextArea ksqlTextArea;
	private Text functionModelText;
	private Text dataModelText;
	private Button dataModelSelectButton;
	private Button functionModelSelectButton;
	private Button ksqlEditButton;
	private XuiElement modelElement; 
	/**
	 * The element that every listener writes to; it is shared by all of them and fixed for the
	 * life of the composite.
	 */
	private XuiElement ksqlSourceElement; 
	private String dataModelName;

	public ReportDataSetKSQLComposite(Composite parent, int style,XuiElement modelElement,String dataModelName) {
		super(parent, style);
		this.modelElement = modelElement;
		this.shell = getShell();
		// Assumes the model element has a "source" child that holds a "KSQL" child; the two
		// lookups are chained with no check between them.
		this.ksqlSourceElement = this.modelElement.getChildByTagName("source").getChildByTagName("KSQL");
		this.dataModelName = dataModelName;
		// Controls first, listeners second: setting the initial texts while no listener is
		// attached leaves the element unchanged.
		this.createControls();
		this.addListeners();
	}

	private void createControls() {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 3;
		setLayout(layout);

		Label dataModelLable = new Label(this, SWT.NONE);
		dataModelLable.setText("数据模型：");
		dataModelLable.setLayoutData(new GridData());
		
		dataModelText = new Text(this, SWT.BORDER);
		GridData gd_text = new GridData(SWT.FILL, SWT.CENTER, true, false);
		dataModelText.setLayoutData(gd_text);
		// Shown but not written to the element here, since no modify listener exists yet; SWT's
		// Text.setText rejects null, so dataModelName must not be null.
		dataModelText.setText(dataModelName);

		dataModelSelectButton = new Button(this, SWT.NONE);
		dataModelSelectButton.setText("...");

		Label functionModelLabel = new Label(this, SWT.NONE);
		functionModelLabel.setText("函数模型：");

		functionModelText = new Text(this, SWT.BORDER);
		GridData gd_text_1 = new GridData(SWT.FILL, SWT.CENTER, true, false);
		functionModelText.setLayoutData(gd_text_1);

		functionModelSelectButton = new Button(this, SWT.NONE);
		functionModelSelectButton.setText("...");

		Label ksqlLabel = new Label(this, SWT.NONE);
		ksqlLabel.setLayoutData(new GridData());
		ksqlLabel.setText("KSQL语句：");

		ksqlTextArea = new KSQLTextArea(this, SWT.BORDER);
		ksqlTextArea.setFont(SWTResourceManager.getFont("Arial", 10, SWT.NORMAL));
		// With three columns, the label takes column 1 and the area spans columns 2 and 3 over
		// three rows, so the edit button and the hidden label below fall into column 1 under the
		// "KSQL" label.
		GridData gd_ksqlTextArea = new GridData(SWT.FILL, SWT.FILL, false, true, 2, 3);
		ksqlTextArea.setLayoutData(gd_ksqlTextArea);
		String ksqlText = W3cDocumentHelper.getText(ksqlSourceElement.getOriginElement());
		// Missing text or a missing "fn-model" property leaves the field empty instead of passing
		// null to setText.
		if(ksqlText != null) ksqlTextArea.setText(ksqlText);
		String fnModel = ksqlSourceElement.getProperyValue("fn-model");
		if(fnModel != null) functionModelText.setText(fnModel);

		
		ksqlEditButton = new Button(this, SWT.NONE);
		GridData gd_ksqlEditButton = new GridData(SWT.LEFT, SWT.TOP, false, false);
		ksqlEditButton.setLayoutData(gd_ksqlEditButton);
		ksqlEditButton.setText("编辑器");
		
		Label dbTypeLable= new Label(this, SWT.NONE);
		dbTypeLable.setText("数据源类型：");
		dbTypeLable.setLayoutData(new GridData());
		dbTypeLable.setVisible(false);
	}

	private void addListeners() {
		this.dataModelSelectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				CommonSelectorDialog dlg = new CommonSelectorDialog(shell,
						false, true, "选择数据模型");				
				dlg.setDataSet(ModelDataSourceManager.getModelTreeDataSet(null)); 
				// Cancel leaves the field as it was; otherwise each returned record's "name" is
				// written in turn, so with several selections the last one wins.
				if(Window.CANCEL == dlg.open()) return;
				List<DataRecord> selectionRecords = dlg.getSelections();
				for(DataRecord selectionRecord : selectionRecords) {
					String modelName = (String)selectionRecord.getValue("name");
					dataModelText.setText(modelName);
				}
			}
		});
		
		this.functionModelSelectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Same flow as the data model picker, but the chosen name goes to the function
				// model field and, through its listener, to "fn-model".
				CommonSelectorDialog dlg = new CommonSelectorDialog(shell,
						false, true, "选择函数模型");				
				dlg.setDataSet(ModelDataSourceManager.getModelTreeDataSet(null)); 
				if(Window.CANCEL == dlg.open()) return;
				List<DataRecord> selectionRecords = dlg.getSelections();
				for(DataRecord selectionRecord : selectionRecords) {
					String modelName = (String)selectionRecord.getValue("name");
					functionModelText.setText(modelName);
				}
			}
		});
		
		this.ksqlEditButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ReportDataSetKSQLWizardDialog dlg = 
					new ReportDataSetKSQLWizardDialog(shell, ksqlTextArea.getText(), dataModelText.getText(), functionModelText.getText());
				dlg.setSize(750, 550);
				dlg.open();
				// Also runs after Cancel: the dialog then still holds the text it was given, so
				// the area gets its own text back.
				ksqlTextArea.setText(dlg.getKSQLText());
			}
		});
		
		this.dataModelText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent arg0) {
				// Keeps "data-model" in step with the field on every keystroke and picker choice.
				ksqlSourceElement.setPropertyValue("data-model", dataModelText.getText());
			}
		});
		
		this.functionModelText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent arg0) {
				ksqlSourceElement.setPropertyValue("fn-model", functionModelText.getText());
			}
		});
		
		this.ksqlTextArea.addExtendedModifyListener(new ExtendedModifyListener(){
			public void modifyText(ExtendedModifyEvent arg0) {
				// Replaces the element's whole text after each edit, including the setText done
				// after the wizard dialog.
				ksqlSourceElement.setText(ksqlTextArea.getText());
			}
		});
	}
	
	/**
	 * Returns null when the statement is usable, otherwise a message: a fixed one for empty text,
	 * or the message of whatever KSQLUtils.string2Obj throws while parsing it.
	 */
	public String isValid() {
		if(ksqlTextArea.getText() == null || ksqlTextArea.getText().equals("")) {
			return "KSQL语句不能为空!";
		}else {
			try {
				KSQLUtils.string2Obj(ksqlTextArea.getText());
			}catch(Exception e) {
				return e.getMessage();
			}
		}
		return null;
	}

	public String getStateString() {
		// Plain concatenation without separators, so "ab" + "c" and "a" + "bc" in the first two
		// fields give the same string.
		StringBuffer buffer = new StringBuffer();
		buffer.append(dataModelText.getText());
		buffer.append(functionModelText.getText());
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
