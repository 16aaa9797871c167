/*
 * Opens the writer dialog when the writer button is pressed. The dialog is seeded with the
 * element's "writer" property item and given this adapter, so doApply can reach the composite.
 */
package com.callavel.ui.report.wizard.composite.dataset.bizdata;

import com.callavel.studio.ui.template.config.view.AbstractPropertyDlg;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WriterSelectionAdapter extends SelectionAdapter{
	
	final ReportBizDataSetComposite composite;
	
	WriterSelectionAdapter(ReportBizDataSetComposite composite){
		this.composite = composite;
	}
	
	public void widgetSelected(SelectionEvent event) {
		AbstractPropertyDlg propertyDlg = new WriterPropertyDlg(this,composite.getShell());
		propertyDlg.setPropertyItem(composite.xuiElement.getPropertyItem("writer"));
		propertyDlg.open();
	}
	
}
