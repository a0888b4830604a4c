package app.debt;

import android.view.View;

public class SaveClickListener implements View.OnClickListener {

	public final DebtFragment activity;

	public SaveClickListener(DebtFragment activity)
	{ this.activity = activity; }

	@Override
	public void onClick(View view) {
		DebtFragment.ensureCalendarPermission(this.activity);
	}
}
