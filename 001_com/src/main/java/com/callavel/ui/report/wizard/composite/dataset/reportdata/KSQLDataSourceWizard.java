/*
 * Wraps a KSQLMainComposite that fills this panel and receives the query text, definition and data
 * source name. It also receives a flag saying whether the template engine's new-file path,
 * resolved to its canonical form, lies in the extension space. If resolving the path throws
 * IOException, the stack trace is printed and no inner composite is created.
 */
package com.callavel.ui.report.wizard.composite.dataset.reportdata;

import com.callavel.studio.model.ModelManager;
import com.callavel.studio.ui.commonpanel.kql.KSQLMainComposite;
import com.callavel.studio.ui.template.engine.XuiTemplateEngine;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class KSQLDataSourceWizard extends Composite {

	private XuiTemplateEngine templateEngine = XuiTemplateEngine.getInstance();
	private KSQLMainComposite ksqlComposite;

	public KSQLDataSourceWizard(Composite parent, int style, String dataSourceName, String oql, String definition) {
		super(parent, style);
		setLayout(new FillLayout());
		try {
			// getCanonicalPath can throw IOException, which skips creating the inner composite.
			String srcPath = new File(templateEngine.getNewFilePath()).getCanonicalPath();
			boolean isExtension = ModelManager.isInExtSpace(srcPath, true);
			this.ksqlComposite = new KSQLMainComposite(this, oql, definition, dataSourceName, isExtension);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null when construction failed on the path lookup, unless a composite was set later.
	 */
	public KSQLMainComposite getKsqlComposite() {
		return ksqlComposite;
	}

	public void setKsqlComposite(KSQLMainComposite ksqlComposite) {
		this.ksqlComposite = ksqlComposite;
	}

}
