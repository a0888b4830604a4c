package app.debt;

import android.view.View;

public class PeriodButtonListener implements View.OnClickListener {
    public final MainFragment owner;

    public PeriodButtonListener(MainFragment owner) {
        this.owner = owner;
    }
    public void onClick(View v) {
        // Opens tab index 0; the second and third listeners use 1 and 2.
        MainFragment.openTab(owner, 0);
    }
}
