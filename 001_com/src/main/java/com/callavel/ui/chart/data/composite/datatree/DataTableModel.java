package com.callavel.ui.chart.data.composite.datatree;

import java.util.ArrayList;

/**
 * The input of the data tree: its teams in order.
 */
public class DataTableModel {

	private ArrayList<Team> teamList = new ArrayList<Team>();

	public ArrayList<Team> getTeamList() {
		return teamList;
	}

	/**
	 * The team with this id, or null.
	 */
	public Team findTeam(String id) {
		for (int i = 0; i < teamList.size(); i++) {
			Team team = teamList.get(i);
			if (team.getId() != null && team.getId().equals(id)) {
				return team;
			}
		}
		return null;
	}
}
