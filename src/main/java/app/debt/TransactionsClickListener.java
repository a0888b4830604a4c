/*
 * Opens the transaction list screen for the current debt, passing its currency, uuid and amount as
 * extras. It waits for a result under request code 1008.
 */
package app.debt;

import android.content.Intent;
import android.view.View;

import com.torrinor.pdm.TransactionListActivity;

public class TransactionsClickListener implements View.OnClickListener {
	public final DebtFragment activity;

	public TransactionsClickListener(DebtFragment activity)
	{ this.activity = activity; }

	@Override
	public void onClick(View view) {
		Intent i = new Intent(this.activity.getActivity(), TransactionListActivity.class);
		// All three extra keys share one prefix, and the receiving activity must look them up
		// using the same full strings.
		i.putExtra("com.torrinor.android.PDM."+"currency", DebtFragment.getDebt(this.activity).currency);
		// The uuid goes in as a Serializable extra.
		i.putExtra("com.torrinor.android.PDM."+"debtID", DebtFragment.getDebt(this.activity).uuid);
		i.putExtra("com.torrinor.android.PDM."+"amount_owed", DebtFragment.getDebt(this.activity).amount);
		// Starting from the fragment, not its activity, sends the result to the fragment's
		// onActivityResult with code 1008.
		this.activity.startActivityForResult(i, 1008);
	}
}
