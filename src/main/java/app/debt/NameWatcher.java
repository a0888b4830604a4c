/*
 * Copies every edit of the name field, trimmed, into the debt held by the given DebtFragment and
 * sets that debt's contactId to null, so a typed name is no longer tied to a contact id.
 */
package app.debt;

import android.text.Editable;
import android.text.TextWatcher;

public class NameWatcher implements TextWatcher {
	public final DebtFragment activity;

	public NameWatcher(DebtFragment activity)
	{ this.activity = activity; }

	@Override
	public void afterTextChanged(Editable s) { }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		DebtFragment.getDebt(this.activity).name = s.toString().trim();
		DebtFragment.getDebt(this.activity).contactId = null;
	}
}
