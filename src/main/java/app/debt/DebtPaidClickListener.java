/*
 * When clicked, asks the user to confirm that the debt is paid, using a yes/cancel message dialog.
 * The dialog targets the owning fragment with request code 4.
 */
package app.debt;

import android.view.View;

import app.dialog.MessageDialogFragment;

import com.torrinor.pdm.paid.R;

public class DebtPaidClickListener implements View.OnClickListener {

	public final DebtFragment activity;

	public DebtPaidClickListener(DebtFragment activity)
	{ this.activity = activity; }

	@Override
	public void onClick(View view)
	{
		MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(R.string.yes, R.string.cancel, R.string.debt_dialog_debt_paid, null, null);
		// Request code 4 marks this confirmation when the fragment receives the dialog's result,
		// keeping it separate from the date picker's code 0.
		dialogFragment.setTargetFragment(this.activity, 4);
		android.support.v4.app.FragmentManager fragmentManager = this.activity.getActivity().getSupportFragmentManager();
		// Show the dialog by adding it through a fragment transaction
		dialogFragment.show(fragmentManager, "closeDebtDialog");
	}

}
