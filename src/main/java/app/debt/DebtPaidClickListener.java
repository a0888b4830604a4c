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
		dialogFragment.a(this.activity, 4);
		a.b.h.a.q fragmentManager = this.activity.M().c();
		// Show the dialog by adding it through a fragment transaction
		dialogFragment.da = false;
		dialogFragment.ea = true;
		a.b.h.a.F transaction = fragmentManager.a();
		((a.b.h.a.c_2) transaction).a(0, dialogFragment, "closeDebtDialog", 1);
		transaction.a();
	}

}
