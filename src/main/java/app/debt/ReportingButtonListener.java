/*
 * Click handler that asks the given MainFragment, through MainFragment.openTab, to open tab 2
 * whenever the view is clicked.
 */
package app.debt;

import android.view.View;

public class ReportingButtonListener implements View.OnClickListener {
    public final MainFragment owner;

    public ReportingButtonListener(MainFragment owner) {
        this.owner = owner;
    }
    public void onClick(View v) {
        // Opens tab index 2, the reporting tab.
        MainFragment.openTab(owner, 2);
    }
}
