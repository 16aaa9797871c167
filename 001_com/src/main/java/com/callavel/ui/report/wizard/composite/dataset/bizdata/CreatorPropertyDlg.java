/*
 * Copies the "creator" value from the applied map into the composite's creator field. Unlike the
 * concept dialog, it changes no other field and does not replace a missing value with an empty
 * string.
 */
package com.callavel.ui.report.wizard.composite.dataset.bizdata;

import com.callavel.studio.ui.template.config.view.AbstractPropertyDlg;

import java.util.Map;

import org.eclipse.swt.widgets.Shell;

class CreatorPropertyDlg extends AbstractPropertyDlg {

	final CreatorSelectionAdapter listener;

	CreatorPropertyDlg(CreatorSelectionAdapter listener, Shell shell) {
		super(shell);
		this.listener = listener;
	}

	public void doApply(Map<String, String> map) {
		listener.composite.creatorText.setText(map.get("creator"));
	}

}
