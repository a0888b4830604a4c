/*
 * Sets the debt's owedToMe flag from whichever radio button is checked.
 */
package app.debt;

import android.widget.RadioGroup;

import com.torrinor.pdm.paid.R;

public class DebtTypeListener implements RadioGroup.OnCheckedChangeListener {
	public final DebtFragment activity;

	public DebtTypeListener(DebtFragment activity)
	{ this.activity = activity; }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other checked id sets owedToMe to false, including -1, which RadioGroup reports when
		// the selection is cleared.
		DebtFragment.getDebt(this.activity).owedToMe = (checkedId == R.id.debt_owedToMeRadioButton);
	}
}
