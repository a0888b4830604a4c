/*
 * Mirrors a check box onto the settled flag of the debt held by the given DebtFragment each time
 * its checked state changes.
 */
package app.debt;

import android.widget.CompoundButton;

public class SettledCheckListener implements CompoundButton.OnCheckedChangeListener {
	public final DebtFragment activity;

	public SettledCheckListener(DebtFragment activity)
	{ this.activity = activity; }

	@Override
	public void onCheckedChanged(CompoundButton button,	boolean isChecked) {
		DebtFragment.getDebt(this.activity).settled = isChecked;
	}
}
