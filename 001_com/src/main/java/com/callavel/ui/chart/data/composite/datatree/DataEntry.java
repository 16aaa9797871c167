package com.callavel.ui.chart.data.composite.datatree;

/**
 * One row under a team in the data tree: its type (e.g. "dial-rangle") and up to six values.
 * For a dial range, param1 is the lower bound, param2 the upper bound and param3 the colour.
 */
public class DataEntry {

	private Team team;
	private String type;
	private String param1;
	private String param2;
	private String param3;
	private String param4;
	private String param5;
	private String param6;

	public DataEntry(String type, String param1, String param2, String param3, String param4, String param5, String param6) {
		this.type = type;
		this.param1 = param1;
		this.param2 = param2;
		this.param3 = param3;
		this.param4 = param4;
		this.param5 = param5;
		this.param6 = param6;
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
