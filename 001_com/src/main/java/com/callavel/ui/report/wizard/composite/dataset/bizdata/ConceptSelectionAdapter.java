/*
 * Opens the concept dialog when the concept button is pressed. The dialog is seeded with the
 * element's "concept" property item and given this adapter, so doApply can reach the composite.
 */
package com.callavel.ui.report.wizard.composite.dataset.bizdata;

import com.callavel.studio.ui.template.config.view.AbstractPropertyDlg;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConceptSelectionAdapter extends SelectionAdapter{
	
	final ReportBizDataSetComposite composite;
	
	ConceptSelectionAdapter(ReportBizDataSetComposite composite){
		this.composite = composite;
	}
	
	public void widgetSelected(SelectionEvent event) {
		AbstractPropertyDlg propertyDlg = new ConceptPropertyDlg(this,composite.getShell());
		propertyDlg.setPropertyItem(composite.xuiElement.getPropertyItem("concept"));
		propertyDlg.open();
	}
	
}
