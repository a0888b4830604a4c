/*
 * Click handler that starts the given intent for a result from the held fragment.
 */
package app.debt;

import android.content.Intent;
import android.view.View;

public class ContactPickerClickListener implements View.OnClickListener {
	public final DebtFragment activity;
    public final Intent intent;

	public ContactPickerClickListener(DebtFragment activity, final Intent intent)
	{ this.activity = activity; this.intent = intent; }

	@Override
	public void onClick(View v)	{
		// When the permission check returns false the click does nothing; otherwise the fragment
		// receives the result under request code 3.
		if (DebtFragment.checkContactsPermission(this.activity))
			this.activity.startActivityForResult(intent, 3);
	}
}
