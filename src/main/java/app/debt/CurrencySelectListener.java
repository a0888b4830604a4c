/*
 * Writes the currency picked in a spinner into the owning fragment's debt, as a currency code.
 */
package app.debt;

import android.view.View;
import android.widget.AdapterView;

public class CurrencySelectListener implements AdapterView.OnItemSelectedListener {
	public final DebtFragment activity;

	public CurrencySelectListener(DebtFragment activity)
	{ this.activity = activity; }

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View spinnerView, int position, long id) {
		// The spinner position is used as an index into the fragment's currency code array, so the
		// spinner's items must be listed in the same order as that array.
		DebtFragment.getDebt(this.activity).currency = DebtFragment.getCurrencyCodes(this.activity)[position];
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) { }

}
