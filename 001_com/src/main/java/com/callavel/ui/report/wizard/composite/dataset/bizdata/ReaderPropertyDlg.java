/*
 * Puts the chosen reader into the composite. It also clears relations in both the text field and
 * the element's "relations" property, so relations must be picked again after any reader change.
 */
package com.callavel.ui.report.wizard.composite.dataset.bizdata;

import com.callavel.studio.ui.template.config.view.AbstractPropertyDlg;

import java.util.Map;

import org.eclipse.swt.widgets.Shell;

class ReaderPropertyDlg extends AbstractPropertyDlg{
	
	final ReaderSelectionAdapter listener;
	
	ReaderPropertyDlg(ReaderSelectionAdapter listener,Shell shell){
		super(shell);
		this.listener = listener;
	}
	
	public void doApply(Map<String,String> map) {
		listener.composite.readerText.setText(map.get("reader"));
		listener.composite.relationsText.setText("");
		listener.composite.xuiElement.setPropertyValue("relations", "");
	}
	
}
