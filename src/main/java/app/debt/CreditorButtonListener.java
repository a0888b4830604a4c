/*
 * Click handler that passes every click to MainFragment.openTab on the fragment given at
 * construction.
 */
package app.debt;

import android.view.View;

public class CreditorButtonListener implements View.OnClickListener {
    public final MainFragment owner;

    public CreditorButtonListener(MainFragment owner) {
        this.owner = owner;
    }
    public void onClick(View v) {
        // Opens tab index 1, the creditor tab.
        MainFragment.openTab(owner, 1);
    }
}
