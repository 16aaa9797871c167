/*
 * Opens the reader dialog when the reader button is pressed. The dialog is seeded with the
 * element's "reader" property item and given this adapter, so doApply can reach the composite.
 */
package com.callavel.ui.report.wizard.composite.dataset.bizdata;

import com.callavel.studio.ui.template.config.view.AbstractPropertyDlg;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReaderSelectionAdapter extends SelectionAdapter{
	
	final ReportBizDataSetComposite composite;
	
	ReaderSelectionAdapter(ReportBizDataSetComposite composite){
		this.composite = composite;
	}
	
	public void widgetSelected(SelectionEvent event) {
		AbstractPropertyDlg propertyDlg = new ReaderPropertyDlg(this,composite.getShell());
		propertyDlg.setPropertyItem(composite.xuiElement.getPropertyItem("reader"));
		propertyDlg.open();
	}
	
}
