/*
 * Writes the concept dialog's applied values back into the composite. The concept, reader, writer
 * and creator fields are filled from the map, and the relations selection is reset.
 */
package com.callavel.ui.report.wizard.composite.dataset.bizdata;

import com.callavel.studio.ui.template.config.view.AbstractPropertyDlg;

import java.util.Map;

import org.eclipse.swt.widgets.Shell;

class ConceptPropertyDlg extends AbstractPropertyDlg {

	/**
	 * Adapter that opened this dialog; doApply writes through its composite field.
	 */
	final ConceptSelectionAdapter listener;

	ConceptPropertyDlg(ConceptSelectionAdapter listener, Shell shell) {
		super(shell);
		this.listener = listener;
	}

	public void doApply(Map<String, String> map) {
		String concept = map.get("concept");
		String reader = map.get("reader");
		String writer = map.get("writer");
		String creator = map.get("creator");
		// Missing keys are shown as empty strings rather than passed on as null.
		listener.composite.conceptText.setText(concept != null ? concept : "");
		listener.composite.readerText.setText(reader != null ? reader : "");
		listener.composite.creatorText.setText(creator != null ? creator : "");
		listener.composite.writerText.setText(writer != null ? writer : "");
		// Relations are cleared in both the text field and the element property, so no relations
		// choice from the earlier concept remains.
		listener.composite.relationsText.setText("");
		listener.composite.xuiElement.setPropertyValue("relations", "");
	}

}
