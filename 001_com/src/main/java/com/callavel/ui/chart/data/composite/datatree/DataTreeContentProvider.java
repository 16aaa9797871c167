/*
 * Feeds a JFace tree viewer a two-level shape. getElements turns a DataTableModel input into its
 * teams, getChildren turns a team into its entries, and getParent walks back from an entry to the
 * team that Team.add stored in it.
 */
package com.callavel.ui.chart.data.composite.datatree;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * DataTableModel → its teams → each team's data entries.
 */
public class DataTreeContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof DataTableModel) {
			return ((DataTableModel) inputElement).getTeamList().toArray();
		}
		return new Object[0];
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof Team) {
			return ((Team) parentElement).getDataEntrys().toArray();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof DataEntry) {
			return ((DataEntry) element).getTeam();
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Only a team with at least one entry shows an expand arrow, so entries and empty teams
		// are leaves.
		return element instanceof Team && !((Team) element).getDataEntrys().isEmpty();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
