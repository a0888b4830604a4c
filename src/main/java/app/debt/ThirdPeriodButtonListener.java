package app.debt;

import android.view.View;

public class ThirdPeriodButtonListener implements View.OnClickListener {
    public final MainFragment owner;

    public ThirdPeriodButtonListener(MainFragment owner) {
        this.owner = owner;
    }
    public void onClick(View v) {
        // Opens tab index 2, the last of the three period tabs.
        MainFragment.openTab(owner, 2);
    }
}
