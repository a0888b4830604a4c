package app.debt;

import android.view.View;

import app.dialog.DatePickerDialogFragment;

public class DatePickerClickListener implements View.OnClickListener {

	public final DebtFragment activity;

	public DatePickerClickListener(DebtFragment activity)
	{ this.activity = activity; }

	@Override
	public void onClick(View view) {
		// Show a date picker dialog for the debt's date
		DatePickerDialogFragment dialog;

		dialog = DatePickerDialogFragment.newInstance(DebtFragment.getDebt(this.activity).createdDate);
		dialog.a(this.activity, 0);
		a.b.h.a.q fragmentManager = this.activity.M().c();
		dialog.da = false;
		dialog.ea = true;
		a.b.h.a.F transaction = fragmentManager.a();
		((a.b.h.a.c_2) transaction).a(0, dialog, "datePickerDialog", 1);
		transaction.a();
	}
}
