package com.callavel.ui.report.wizard.context;

/**
 * Title: 报表信息容器的抽象父类
 */
public abstract class AbsReportContext implements Context {
	// 报表类型
	private String reportType;

	// 模版文件路径
	private String reportTemplateFilePath;

	// 生成的目标文件名
	private String reportTargetFileName;

	// 模版中的回写的数据集名称
	private String reportDatasetName;

	/**
	 * @return Returns the reportDatasetName.
	 */
	public String getReportDatasetName() {
		// Nothing in these context classes reads the dataset name; it is only stored for callers.
		return reportDatasetName;
	}

	/**
	 * @param reportDatasetName
	 *            The reportDatasetName to set.
	 */
	public void setReportDatasetName(String reportDatasetName) {
		this.reportDatasetName = reportDatasetName;
	}

	/**
	 * @return Returns the reportTargetFileName.
	 */
	public String getReportTargetFileName() {
		// The convertor uses this name directly as a file path and overwrites any existing file
		// there.
		return reportTargetFileName;
	}

	/**
	 * @param reportTargetFileName
	 *            The reportTargetFileName to set.
	 */
	public void setReportTargetFileName(String reportTargetFileName) {
		this.reportTargetFileName = reportTargetFileName;
	}

	/**
	 * @return Returns the reportTemplateFilePath.
	 */
	public String getReportTemplateFilePath() {
		// The convertor reads this path as UTF-8 XML. A missing file throws when the stream is
		// opened.
		return reportTemplateFilePath;
	}

	/**
	 * @param reportTemplateFilePath
	 *            The reportTemplateFilePath to set.
	 */
	public void setReportTemplateFilePath(String reportTemplateFilePath) {
		this.reportTemplateFilePath = reportTemplateFilePath;
	}

	/**
	 * @return Returns the reportType.
	 */
	public String getReportType() {
		return reportType;
	}

	/**
	 * @param reportType
	 *            The reportType to set.
	 */
	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

}
