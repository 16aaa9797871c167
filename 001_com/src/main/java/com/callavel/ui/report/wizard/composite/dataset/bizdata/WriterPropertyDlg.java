/*
 * Copies the "writer" value from the applied map into the composite's writer field. Unlike the
 * concept dialog, it changes no other field and does not replace a missing value with an empty
 * string.
 */
package com.callavel.ui.report.wizard.composite.dataset.bizdata;

import com.callavel.studio.ui.template.config.view.AbstractPropertyDlg;

import java.util.Map;

import org.eclipse.swt.widgets.Shell;

class WriterPropertyDlg extends AbstractPropertyDlg{
	
	final WriterSelectionAdapter listener;
	
	WriterPropertyDlg(WriterSelectionAdapter listener,Shell shell){
		super(shell);
		this.listener = listener;
	}
	
	public void doApply(Map<String,String> map) {
		listener.composite.writerText.setText(map.get("writer"));
	}
	
}
