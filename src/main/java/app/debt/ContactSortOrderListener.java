/*
 * Spinner listener that turns the chosen position into the contact list's ascending flag and
 * reloads the list when that flag changes.
 */
package app.debt;

import android.view.View;
import android.widget.AdapterView;

public class ContactSortOrderListener implements AdapterView.OnItemSelectedListener {

	public final ContactListFragment owner;

	public ContactSortOrderListener(ContactListFragment owner) {
		this.owner = owner;
	}
	
    @Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 means ascending and any other position means descending. For example,
		// position 1 gives false, and the list reloads only if it was ascending before.
		if(ContactListFragment.getSortAscending(owner) != (position == 0)) {
			ContactListFragment.setSortAscending(owner, position == 0);
			ContactListFragment.reload(owner);
		}
	}

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // DO NOTHING
    }

}
