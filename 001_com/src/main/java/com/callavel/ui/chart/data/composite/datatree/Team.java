package com.callavel.ui.chart.data.composite.datatree;

import java.util.ArrayList;

/**
 * A group of data entries in the data tree, e.g. one dial range; its id identifies it within
 * the editor only.
 */
public class Team {

	private String id;
	private ArrayList<DataEntry> dataEntrys = new ArrayList<DataEntry>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void add(DataEntry dataEntry) {
		dataEntry.setTeam(this);
		dataEntrys.add(dataEntry);
	}

	public ArrayList<DataEntry> getDataEntrys() {
		return dataEntrys;
	}

	/**
	 * Puts the lower bound, upper bound and colour into every "dial-rangle" entry of the team.
	 */
	public void updateDataByDialMeter(String lower, String upper, String color) {
		for (int i = 0; i < dataEntrys.size(); i++) {
			DataEntry dataEntry = dataEntrys.get(i);
			if (dataEntry.getType().equalsIgnoreCase("dial-rangle")) {
				dataEntry.setParam1(lower);
				dataEntry.setParam2(upper);
				dataEntry.setParam3(color);
			}
		}
	}
}
