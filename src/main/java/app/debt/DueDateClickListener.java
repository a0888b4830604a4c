/*
 * Click handler that passes every click to DebtFragment.ensureCalendarPermission for the fragment
 * given at construction.
 */
package app.debt;

import android.view.View;

public class DueDateClickListener implements View.OnClickListener {

	public final DebtFragment activity;

	public DueDateClickListener(DebtFragment activity)
	{ this.activity = activity; }

	@Override
	public void onClick(View view) {
		DebtFragment.ensureCalendarPermission(this.activity);
	}
}
