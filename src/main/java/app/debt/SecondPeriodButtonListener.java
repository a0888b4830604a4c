package app.debt;

import android.view.View;

public class SecondPeriodButtonListener implements View.OnClickListener {
    public final MainFragment owner;

    public SecondPeriodButtonListener(MainFragment owner) {
        this.owner = owner;
    }
    public void onClick(View v) {
        // Opens tab index 1, between the first and third listeners.
        MainFragment.openTab(owner, 1);
    }
}
