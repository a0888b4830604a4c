/*
 * Handles the billing inventory query result for the "full" SKU on behalf of an UpgradeActivity.
 * It returns early when the activity's helper is gone, the query failed or no SKU details came
 * back. Otherwise it stores the SKU, puts it into the OK button's text, passes whether a valid
 * "full" purchase exists to the config's setAdsEnabled, and marks the activity ready.
 */
package app.debt;

import android.util.Log;

import com.torrinor.pdm.paid.R;
import com.torrinor.pdm.util.IabHelper;
import com.torrinor.pdm.util.IabResult;
import com.torrinor.pdm.util.Inventory;
import com.torrinor.pdm.util.Purchase;

public class InventoryQueryListener implements IabHelper.InventoryQueryCallback {
    public final UpgradeActivity activity;

    public InventoryQueryListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        Log.d("UpgradeActivity2", "Query inventory finished. Result: " + result);

        // Have we been disposed of in the meantime? If so, quit.
        if (UpgradeActivity.getHelper(activity) == null) {
            Log.d("UpgradeActivity2", "mHelper is null.");
            return;
        }


        // Is it a failure?
        if (result.isFailure()) {
            Log.d("UpgradeActivity2", "Failed to query inventory. Result: " + result);
            return;
        }


        // Stop if there are no SKU details for the full version
        if (inventory.skuDetailsMap.get("full") == null) {
            Log.d("UpgradeActivity2", "inventory is null");
            return;
        }

        Log.d("UpgradeActivity2", "Query inventory was successful.");
        Purchase fullPurchase = inventory.purchaseMap.get("full");

        Log.d("UpgradeActivity2", " Inventory: " + String.valueOf(inventory)
                + " - SKU Details:" + String.valueOf(inventory.skuDetailsMap.get("full"))
                + " - fullPurchase: " + String.valueOf(fullPurchase));

        // Stored before the button update, which reads it back through getSku.
        UpgradeActivity.setSku(activity, inventory.skuDetailsMap.get("full").sku);
        // Update purchase button text with the retrieved SKU details
        if (UpgradeActivity.getOkButton(activity) != null)
            UpgradeActivity.getOkButton(activity).setText(activity.getString(R.string.uprade_purchase_button,
                    UpgradeActivity.getSku(activity)));

        // Do we have the full version?
        boolean full = (fullPurchase != null && activity.isValidPurchase(fullPurchase));

        // full is true only when a purchase for "full" is recorded and passes isValidPurchase; a
        // missing purchase gives false.
        Log.d("UpgradeActivity2", "SetProVersion: " + full);
        UpgradeActivity.getConfig(activity).setAdsEnabled(full);

        // Reached only on the success path; every early return leaves the ready flag as it was.
        UpgradeActivity.setReady(activity, true);
        Log.d("UpgradeActivity2", "Initial inventory query finished.");

    }
}
