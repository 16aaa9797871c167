/*
 * Holds group-report settings and derives from them the lists a convertor renders. Callers fill
 * feildList and groupFeildList, then call initUseFeildList, which sets group row spans, computes
 * maxGroupRowSpan, takes the aggregation list of the all-records entry, and builds useGroupList
 * and useFeildList. Those two lists are appended to without being cleared, so each call adds every
 * entry again.
 */
package com.callavel.ui.report.wizard.context;

import com.callavel.ui.report.wizard.convertor.ReportFeild;

import java.util.ArrayList;

/**
 * Title: 分组样式的信息容器
 */
public class GroupReportContext extends AbsReportContext {

	public static final String GROUP_REPORT_FEILD_NAME = "$feild";
	public static final String GROUP_REPORT_FEILD_LABEL = "$label";
	public static final String GROUP_REPORT_FEILD_TITLE = "$title";

	private ArrayList<ReportFeild> useFeildList = new ArrayList<ReportFeild>();
	private ArrayList<ReportFeild> useGroupList = new ArrayList<ReportFeild>();
	private ArrayList<ReportFeild> feildList = new ArrayList<ReportFeild>();// 字段信息
	private ArrayList<ReportFeild> groupFeildList = new ArrayList<ReportFeild>();
	private int maxGroupRowSpan = 0;// 最多可生成的分组
	private ArrayList<ReportFeild> aggregationFeildList = new ArrayList<ReportFeild>();

	public void initUseFeildList() {
		int lastCount = 0;
		int count = 0;

		// Walks the groups from last to first, with count holding how many aggregating groups lie
		// at or after i. An aggregating group spans count+1 rows. A non-aggregating group before
		// one copies the span of the nearest aggregating group after it, and one with none after
		// keeps its span. Example: A(none), B(agg), C(none), D(agg) gives D=1, C=1, B=2, A=2.
		for (int i = groupFeildList.size() - 1; i >= 0; i--) {
			ReportFeild rf = (ReportFeild) groupFeildList.get(i);
			// The entry with this name means statistics over all records. It gets no span and only
			// supplies its aggregation list.
			if (rf.getName().equals("针对所有记录进行统计")) {
				aggregationFeildList = rf.getAggregationFeildList();
			} else {
				boolean isAggregation = rf.getAggregationFeildList().size() > 0;
				if (isAggregation) {
					rf.setRowSpan(count + 1);
					lastCount = count + 1;
					count++;
				} else if (lastCount != 0) {
					rf.setRowSpan(lastCount);
				}
			}
		}
		// One row per aggregating group, plus one if the all-records entry has aggregation fields,
		// so the example gives 2 or 3.
		maxGroupRowSpan = count;
		if (aggregationFeildList.size() > 0) {
			maxGroupRowSpan++;
		}

		// Group fields come first in both lists, in their original order, flagged as group fields.
		for (int i = 0; i < groupFeildList.size(); i++) {
			ReportFeild rf = (ReportFeild) groupFeildList.get(i);
			if (!rf.getName().equals("针对所有记录进行统计")) {
				rf.setGroupFeild(true);
				useGroupList.add(rf);
				useFeildList.add(rf);
			}
		}
		for (int i = 0; i < feildList.size(); i++) {
			ReportFeild f = (ReportFeild) feildList.get(i);
			String fname = f.getName();
			boolean exists = false;
			// A plain field is skipped when any group entry has the same name, so a field already
			// added as a group is not added again.
			for (int j = 0; j < groupFeildList.size(); j++) {
				ReportFeild g = (ReportFeild) groupFeildList.get(j);
				if (g.getName().equals(fname)) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				f.setGroupFeild(false);
				useFeildList.add(f);
			}
		}
	}

	/**
	 * @return Returns the feildList.
	 */
	public ArrayList<ReportFeild> getFeildList() {
		return feildList;
	}

	/**
	 * @param feildList
	 *            The feildList to set.
	 */
	public void setFeildList(ArrayList<ReportFeild> feildList) {
		this.feildList = feildList;
	}

	/**
	 * @return Returns the groupFeildList.
	 */
	public ArrayList<ReportFeild> getGroupFeildList() {
		return groupFeildList;
	}

	/**
	 * @param groupFeildList
	 *            The groupFeildList to set.
	 */
	public void setGroupFeildList(ArrayList<ReportFeild> groupFeildList) {
		this.groupFeildList = groupFeildList;
	}

	/**
	 * @return Returns the useFeildList.
	 */
	public ArrayList<ReportFeild> getUseFeildList() {
		return useFeildList;
	}

	/**
	 * @param useFeildList
	 *            The useFeildList to set.
	 */
	public void setUseFeildList(ArrayList<ReportFeild> useFeildList) {
		this.useFeildList = useFeildList;
	}

	/**
	 * @return Returns the useGroupList.
	 */
	public ArrayList<ReportFeild> getUseGroupList() {
		return useGroupList;
	}

	/**
	 * @param useGroupList
	 *            The useGroupList to set.
	 */
	public void setUseGroupList(ArrayList<ReportFeild> useGroupList) {
		this.useGroupList = useGroupList;
	}

	/**
	 * @return Returns the maxGroupRowSpan.
	 */
	public int getMaxGroupRowSpan() {
		return maxGroupRowSpan;
	}

	/**
	 * @param maxGroupRowSpan
	 *            The maxGroupRowSpan to set.
	 */
	public void setMaxGroupRowSpan(int maxGroupRowSpan) {
		this.maxGroupRowSpan = maxGroupRowSpan;
	}

	/**
	 * @return Returns the aggregationFeildList.
	 */
	public ArrayList<ReportFeild> getAggregationFeildList() {
		return aggregationFeildList;
	}

	/**
	 * @param aggregationFeildList
	 *            The aggregationFeildList to set.
	 */
	public void setAggregationFeildList(ArrayList<ReportFeild> aggregationFeildList) {
		this.aggregationFeildList = aggregationFeildList;
	}

}
