/*
 * When clicked, opens a date picker dialog showing the debt's created date. The owning fragment is
 * registered as the dialog's target with request code 0.
 */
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
		// Request code 0 lets the fragment tell this dialog's result apart from others it targets,
		// such as the paid-confirmation dialog's 4.
		dialog.setTargetFragment(this.activity, 0);
		// getActivity() returns null once the fragment is detached, so this relies on clicks only
		// arriving while the fragment is attached.
		android.support.v4.app.FragmentManager fragmentManager = this.activity.getActivity().getSupportFragmentManager();
		dialog.show(fragmentManager, "datePickerDialog");
	}
}
