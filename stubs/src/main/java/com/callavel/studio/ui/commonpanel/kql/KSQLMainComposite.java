// Stand-in for the design studio's class com.callavel.studio.ui.commonpanel.kql.KSQLMainComposite (the host program cannot be had).
package com.callavel.studio.ui.commonpanel.kql;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import com.callavel.studio.ui.commonpanel.kql.model.KSQL;

/**
 * Stand-in for the design studio's KSQL editor: the query text over the named data model (and
 * function model), checked by parsing it.
 */
public class KSQLMainComposite extends Composite {
	private KSQLTextArea textArea;

	public KSQLMainComposite(Composite parent, String ksql, String definition, String dataModel, boolean isExtension) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout());
		Label label = new Label(this, SWT.NONE);
		label.setText("数据模型：" + (dataModel == null ? "" : dataModel) + (isExtension ? "（扩展）" : ""));
		textArea = new KSQLTextArea(this, SWT.BORDER);
		textArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		textArea.setText(ksql == null ? "" : ksql);
	}

	public KSQL getKSQL() {
		return KSQLUtils.string2Obj(textArea.getText());
	}

	/**
	 * An error message, or null when the query names at least one concept and one column.
	 */
	public String isValid() {
		KSQL ksql = getKSQL();
		if (ksql.getConceptAliasMap().isEmpty() || ksql.getSelectColumnList().isEmpty()) {
			return "KSQL语句不正确：需要 select ... from ...";
		}
		return null;
	}
}
