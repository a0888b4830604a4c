/*
 * Opens the new-debt screen from a contact list fragment with the debt flagged as debtor, and
 * starts it for a result under request code 1001 so the fragment's onActivityResult receives the
 * outcome.
 */
package app.debt;

import android.content.Intent;
import android.view.View;

import com.torrinor.pdm.NewDebtActivity;

public class NewDebtClickListener implements View.OnClickListener {
    public final ContactListFragment fragment;

    public NewDebtClickListener(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent newDebtIntent = new Intent(fragment.getActivity(), NewDebtActivity.class);
        // Include information that the created debt should be debtor
        newDebtIntent.putExtra("com.torrinor.android.PDM.debtor", true);
        fragment.startActivityForResult(newDebtIntent, 1001);
    }
}
