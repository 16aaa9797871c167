/*
 * Copies the applied "relations" value into the composite's relations text field. It writes only
 * the text field, not the element property that the reader and concept dialogs clear.
 */
package com.callavel.ui.report.wizard.composite.dataset.bizdata;

import com.callavel.studio.ui.template.config.view.AbstractPropertyDlg;

import java.util.Map;

import org.eclipse.swt.widgets.Shell;

class RelationsPropertyDlg extends AbstractPropertyDlg{
	
	final RelationsSelectionAdapter listener;
	
	RelationsPropertyDlg(RelationsSelectionAdapter listener,Shell shell){
		super(shell);
		this.listener = listener;
	}
	
	public void doApply(Map<String,String> map) {
		listener.composite.relationsText.setText(map.get("relations"));
	}
	
}
