/*
 * Keeps the owning fragment's debt amount in step with an amount text field. Each keystroke writes
 * the field's current text straight into the debt.
 */
package app.debt;

import android.text.Editable;
import android.text.TextWatcher;

public class AmountWatcher implements TextWatcher {
	public final DebtFragment activity;

	public AmountWatcher(DebtFragment activity)
	{ this.activity = activity; }

	@Override
	public void afterTextChanged(Editable s) { }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// An emptied field is stored as "0", so amount is never left as an empty string. Other
		// text is stored as typed, without trimming or parsing.
		DebtFragment.getDebt(this.activity).amount = (s.toString().length() == 0) ? "0" : s.toString();
	}
}
