/*
 * Receives the outcome of a billing purchase flow and ends UpgradeActivity through
 * finishWithResult, checking in turn that the helper still exists, that the result succeeded, that
 * isValidPurchase accepts the purchase, and finally its SKU and signature.
 */
package app.debt;

import android.app.Activity;
import android.util.Log;

import com.torrinor.pdm.util.IabHelper;
import com.torrinor.pdm.util.IabResult;
import com.torrinor.pdm.util.Purchase;

/**
 * Every path ends UpgradeActivity. Only a purchase that passes all the checks returns RESULT_OK,
 * which makes ContactListFragment offer a restart.
 */
public class PurchaseFinishedListener implements IabHelper.PurchaseFinishedCallback {
    public final UpgradeActivity activity;

    public PurchaseFinishedListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(IabResult result, Purchase purchase) {

        Log.d("UpgradeActivity2", "OnIabPurchaseFinishedListener: " + result + ", purchase: " + purchase);

        // if we were disposed of in the meantime, quit.
        if (UpgradeActivity.getHelper(activity) == null) {
            Log.d("UpgradeActivity2", "Purchased finished - mHelper null ");
            UpgradeActivity.finishWithResult(activity, Activity.RESULT_CANCELED);
            return;
        }
        if (result.isFailure()) {
            Log.d("UpgradeActivity2", "Purchasedfinished - Error purchasing: " + result);
            UpgradeActivity.finishWithResult(activity, Activity.RESULT_CANCELED);
            return;
        }
        if (!activity.isValidPurchase(purchase)) {
            Log.d("UpgradeActivity2", "Purchasedfinished - Error purchasing. Authenticity verification failed.");
            UpgradeActivity.finishWithResult(activity, Activity.RESULT_CANCELED);
            return;
        }

        // Success needs both the "full" SKU and a signature equal to the fixed string compared
        // here; any other SKU or signature ends as cancelled without touching the config.
        if (purchase.sku.equals("full") && purchase.signature.equals("DEVELOPER_PAYLOAD_PLACEHOLDER")) {
            // bought the premium upgrade!
            UpgradeActivity.getConfig(activity).setAdsEnabled(true);
            Log.d("UpgradeActivity2", "Upgraded App Purchased.");
            UpgradeActivity.finishWithResult(activity, Activity.RESULT_OK);
        } else {
            Log.d("UpgradeActivity2", "Upgrade failed");
            UpgradeActivity.finishWithResult(activity, Activity.RESULT_CANCELED);
        }
    }
}
