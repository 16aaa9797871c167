/*
 * Opens the relations dialog from the relations button. The dialog is seeded with the element's
 * "relations" property item and given this adapter, so doApply can reach the composite.
 */
package com.callavel.ui.report.wizard.composite.dataset.bizdata;

import com.callavel.studio.ui.template.config.view.AbstractPropertyDlg;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RelationsSelectionAdapter extends SelectionAdapter{
	
	final ReportBizDataSetComposite composite;
	
	RelationsSelectionAdapter(ReportBizDataSetComposite composite){
		this.composite = composite;
	}
	
	public void widgetSelected(SelectionEvent event) {
		// Relations depend on a chosen reader: while the reader field is empty, the click is
		// ignored and no dialog opens.
		if(composite.readerText.getText().equals(""))
			return;
		AbstractPropertyDlg propertyDlg = new RelationsPropertyDlg(this,composite.getShell());
		propertyDlg.setPropertyItem(composite.xuiElement.getPropertyItem("relations"));
		propertyDlg.open();
	}
	
}
