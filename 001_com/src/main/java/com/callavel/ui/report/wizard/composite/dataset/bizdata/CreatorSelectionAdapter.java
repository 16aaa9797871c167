/*
 * Opens the creator dialog when the creator button is pressed. The dialog is seeded with the
 * element's "creator" property item and given this adapter, so doApply can reach the composite.
 */
package com.callavel.ui.report.wizard.composite.dataset.bizdata;

import com.callavel.studio.ui.template.config.view.AbstractPropertyDlg;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CreatorSelectionAdapter extends SelectionAdapter {

	final ReportBizDataSetComposite composite;

	CreatorSelectionAdapter(ReportBizDataSetComposite composite) {
		this.composite = composite;
	}

	public void widgetSelected(SelectionEvent event) {
		AbstractPropertyDlg propertyDlg = new CreatorPropertyDlg(this, composite.getShell());
		propertyDlg.setPropertyItem(composite.xuiElement.getPropertyItem("creator"));
		propertyDlg.open();
	}

}
