/*
 * Handles the upgrade button: when the in-app billing helper exists and reports ready, it starts
 * the purchase flow for the "full" item. Otherwise it tells the user with an error dialog.
 */
package app.debt;

import android.view.View;

import com.torrinor.pdm.paid.R;
import com.torrinor.pdm.util.IabHelper;

import android.support.v4.app.DialogFragment;

import app.dialog.MessageDialogFragment;

public class PurchaseButtonListener implements View.OnClickListener {
    public final UpgradeActivity billingActivity;

    public PurchaseButtonListener(UpgradeActivity ba) {
        billingActivity = ba;
    }

    @Override
    public void onClick(View view) {
        // The null check runs first so isReady is only consulted when a helper exists; either
        // check failing falls through to the error dialog.
        if (UpgradeActivity.getHelper(billingActivity) != null && UpgradeActivity.isReady(billingActivity)) {
            // Prompt the user to purchase the upgrade
            try {
                // The outcome is delivered to billingActivity.purchaseListener under request code
                // 1001; if a flow is already running the call throws and this press is dropped
                // without feedback.
                UpgradeActivity.getHelper(billingActivity).launchPurchaseFlow(billingActivity,
                        "full",
                        1001,
                        billingActivity.purchaseListener,
                        "DEVELOPER_PAYLOAD_PLACEHOLDER");
            } catch (IabHelper.IabAsyncInProgressException e) {
                // Error, couldn't purchase now
            }
        } else {
            /* Error. Couldn't set up Google payments at time of button press.
             */
            DialogFragment dialog = MessageDialogFragment.newInstance(
                    R.string.ok,
                    null,
                    R.string.dialog_google_payments_error,
                    R.string.error,
                    android.R.drawable.ic_dialog_alert);

            // Show dialog
            dialog.show(billingActivity.getSupportFragmentManager(), "billingErrorDialog");
        }
    }
}
