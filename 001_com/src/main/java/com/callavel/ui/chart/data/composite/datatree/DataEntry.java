package com.callavel.ui.chart.data.composite.datatree;

/**
 * One row under a team in the data tree: its type (e.g. "dial-rangle") and its values. For a dial
 * range, param1 is the lower bound, param2 the upper bound and param3 the colour; the tree shows
 * these three, so the last three values given are not kept.
 */
public class DataEntry {

	private Team team;
	private String type;
	private String param1;
	private String param2;
	private String param3;

	public DataEntry(String type, String param1, String param2, String param3, String param4, String param5, String param6) {
		this.type = type;
		this.param1 = param1;
		this.param2 = param2;
		this.param3 = param3;
	}

	public Team getTeam() {
		return team;
	}

	/**
	 * Set by Team.add.
	 */
	void setTeam(Team team) {
		this.team = team;
	}

	public String getType() {
		return type;
	}

	public String getParam1() {
		return param1;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	public String getParam2() {
		return param2;
	}

	public void setParam2(String param2) {
		this.param2 = param2;
	}

	public String getParam3() {
		return param3;
	}

	public void setParam3(String param3) {
		this.param3 = param3;
	}
}
