/*
 * Closes the given UpgradeActivity with RESULT_CANCELED when the attached view is clicked, so its
 * caller receives a cancelled result.
 */
package app.debt;

import android.app.Activity;
import android.view.View;

public class CancelClickListener implements View.OnClickListener {
    public final UpgradeActivity activity;

    public CancelClickListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
