// Stand-in for the design studio's class com.callavel.studio.ui.editors.action.ActionNewtDialog (the host program cannot be had).
package com.callavel.studio.ui.editors.action;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.callavel.design.model.ModelParser;
import com.callavel.design.model.element.Action;
import com.callavel.studio.util.StudioConfig;

/**
 * Stand-in for the design studio's new-action dialog: adds an action (for a "KSQLAction", with its
 * "ksql" private) to the file action.m of the module folder under the BIZ folder, and gives the
 * action as the model reads it.
 */
public class ActionNewtDialog extends Dialog {
	private String folder;
	private String type;
	private Text nameText;
	private Text ksqlText;
	private Action action;

	public ActionNewtDialog(Shell shell, String folder, String type) {
		super(shell);
		this.folder = folder;
		this.type = type;
	}

	protected Control createDialogArea(Composite parent) {
		getShell().setText("新建Action");
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		new Label(area, SWT.NONE).setText("名称：");
		nameText = new Text(area, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if ("KSQLAction".equals(type)) {
			new Label(area, SWT.NONE).setText("KSQL：");
			ksqlText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			data.heightHint = 80;
			ksqlText.setLayoutData(data);
		}
		return area;
	}

	protected void okPressed() {
		String name = nameText.getText().trim();
		if (name.equals("")) {
			return;
		}
		try {
			action = addAction(name, ksqlText == null ? null : ksqlText.getText());
		} catch (Exception e) {
			throw new IllegalStateException("Cannot write the action " + name, e);
		}
		super.okPressed();
	}

	private Action addAction(String name, String ksql) throws Exception {
		File file = new File(StudioConfig.getBizSrcPath() + folder + "/action.m");
		Document document;
		if (file.exists()) {
			SAXReader reader = new SAXReader();
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = reader.read(file);
		} else {
			file.getParentFile().mkdirs();
			document = DocumentHelper.createDocument(DocumentHelper.createElement("model"));
		}
		Element element = document.getRootElement().addElement("action").addAttribute("name", name);
		if (ksql != null) {
			element.addElement("private").addAttribute("name", "ksql").setText(ksql);
		}
		XMLWriter writer = new XMLWriter(new java.io.FileOutputStream(file), OutputFormat.createPrettyPrint());
		writer.write(document);
		writer.close();
		return ModelParser.parseModel(StudioConfig.getBizSrcPath(), folder).findAction(name);
	}

	/**
	 * The action added, or null when the dialog was cancelled.
	 */
	public Action getAction() {
		return action;
	}
}
