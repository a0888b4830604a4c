/*
 * Reacts to the sort-order spinner by storing the chosen direction in the owning DebtListFragment
 * and reloading its data.
 */
package app.debt;

import android.view.View;
import android.widget.AdapterView;

public class DebtSortOrderListener implements AdapterView.OnItemSelectedListener {
    public final DebtListFragment owner;

    public DebtSortOrderListener(DebtListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 means ascending. Reloading only when the direction actually changes stops the
        // spinner's first selection callback, or picking the same entry again, from reloading the
        // list.
        if (DebtListFragment.isSortAscending(owner) != (position == 0)) {
            DebtListFragment.setSortAscending(owner, position == 0);
            DebtListFragment.reloadData(owner);
        }
    }
}
