/*
 * Click handler that passes every click to MainFragment.openTab on the fragment given at
 * construction.
 */
package app.debt;

import android.view.View;

public class DebtorButtonListener implements View.OnClickListener {
    public final MainFragment owner;

    public DebtorButtonListener(MainFragment owner) {
        this.owner = owner;
    }
    public void onClick(View v) {
        // Opens tab index 0, the debtor tab.
        MainFragment.openTab(owner, 0);
    }
}
