/*
 * Keeps a DebtListFragment's sort key in step with a selection widget: a newly chosen position is
 * stored as the sort key and the list data is reloaded.
 */
package app.debt;

import android.view.View;
import android.widget.AdapterView;

public class DebtSortByListener implements AdapterView.OnItemSelectedListener {
	public final DebtListFragment owner;

	public DebtSortByListener(DebtListFragment owner)
	{ this.owner = owner; }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		// Reload only when the selected sort option changes
		if (DebtListFragment.getSortBy(this.owner) != position) {
		    DebtListFragment.setSortBy(this.owner, position);
			DebtListFragment.reloadData(this.owner);
		}
	}

	/**
	 * Clearing the selection leaves the current sort and the loaded data unchanged.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) { }

}
