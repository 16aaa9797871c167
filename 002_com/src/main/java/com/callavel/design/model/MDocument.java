package com.callavel.design.model;

import com.callavel.design.model.element.BaseMElement;
import com.callavel.design.model.element.Procedure;
import com.callavel.design.model.element.Process;

import java.util.List;

/**
 * A parsed design model file: the root element with the processes, procedures and other elements
 * that it declares, the file it came from and the name of the module (model) that it belongs to.
 */
public class MDocument extends BaseMElement {
	private String fileName;
	private String modelName;

	public List<Process> getProcessList() {
		return getChildList(Process.class);
	}

	public List<Procedure> getProcedureList() {
		return getChildList(Procedure.class);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
}
