/*
 * Handles the add button on the debt list by starting NewDebtActivity for a result. It passes the
 * fragment's debtor filter, contact id and currency as extras.
 */
package app.debt;

import android.content.Intent;
import android.view.View;

import com.torrinor.pdm.NewDebtActivity;

public class AddDebtClickListener implements View.OnClickListener {
    public final DebtListFragment owner;

    public AddDebtClickListener(DebtListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent mIntent = new Intent(owner.getActivity(), NewDebtActivity.class);
        // The debtor extra is true only when the filter equals 1; any other filter value sends
        // false.
        mIntent.putExtra("com.torrinor.android.PDM.debtor",
                DebtListFragment.getDebtorFilter(owner) == 1);
        mIntent.putExtra("com.torrinor.android.PDM.contactID",
                DebtListFragment.getContactId(owner));
        mIntent.putExtra("com.torrinor.android.PDM.currency",
                DebtListFragment.getCurrency(owner));
        // Request code 0 is what the fragment receives back in onActivityResult.
        owner.startActivityForResult(mIntent, 0);
    }
}
