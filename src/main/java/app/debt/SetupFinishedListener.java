package app.debt;

import android.util.Log;

import com.torrinor.pdm.util.IabHelper;
import com.torrinor.pdm.util.IabResult;

import java.util.ArrayList;
import java.util.List;

public class SetupFinishedListener implements IabHelper.SetupFinishedCallback {
    public final UpgradeActivity activity;

    public SetupFinishedListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(IabResult result) {
        Log.d("UpgradeActivity2", "Setup finished: " + result);

        // If setup fails, no inventory query is made. The failure is only logged.
        if (!result.isSuccess()) {
            Log.d("UpgradeActivity2", "Problem setting up in-app Billing: " + result);

            return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (UpgradeActivity.getHelper(activity) == null) {
            Log.d("UpgradeActivity2", "Setup failed - mHelper is null.");
            return;
        }

        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        //Construct list of SKUs we need to query

        List<String> skuList = new ArrayList<>();


        skuList.add("full");

        try {
            // Passing true also asks for SKU details. InventoryQueryListener needs them and stops
            // without the "full" details.
            UpgradeActivity.getHelper(activity).queryInventoryAsync(true, skuList, null, activity.inventoryListener);

        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.d("UpgradeActivity2", "Error querying inventory. Another async operation in progress.");
        }
    }
}
