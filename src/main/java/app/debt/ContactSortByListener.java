/*
 * Spinner listener that copies the chosen sort position into the contact list fragment and reloads
 * the list. It only acts when the position differs from the stored one.
 */
package app.debt;

import android.view.View;
import android.widget.AdapterView;

public class ContactSortByListener implements AdapterView.OnItemSelectedListener {

	public final ContactListFragment owner;

	public ContactSortByListener(ContactListFragment owner) {
		this.owner = owner;
	}
	
    @Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    	// Spinners report a selection when first laid out. This check skips a reload when the
    	// reported position equals the stored one.
    	if(ContactListFragment.getSortBy(owner) != position) {
    		ContactListFragment.setSortBy(owner, position);
    		ContactListFragment.reload(owner);
    	}
	}

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // DO NOTHING
    }

}
