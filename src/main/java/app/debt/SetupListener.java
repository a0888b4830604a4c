package app.debt;

import android.util.Log;

import com.torrinor.pdm.SplashActivity;
import com.torrinor.pdm.util.IabHelper;
import com.torrinor.pdm.util.IabResult;

import java.util.ArrayList;
import java.util.List;

public class SetupListener implements IabHelper.SetupFinishedCallback {
	
	public final SplashActivity activity;
	
	public SetupListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSetupFinished(IabResult result) {
		Log.d("SplashActivity", "Setup finished.");
        
        // Stops here if setup failed, so no inventory is queried.
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            Log.d("SplashActivity", "Problem setting up In-app Billing: " + result);
            return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (SplashActivity.getBillingHelper(activity) == null) {
        	Log.d("SplashActivity", "mHelper is null.");
        	return;
        }
        
        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        List<String> additionalSkuList = new ArrayList<>();
        // This key must match the one looked up in InventoryListener, or a purchase will never be
        // found.
        additionalSkuList.add("full");
        
        Log.d("SplashActivity", "Setup successful. Querying inventory.");
		try {
			// true asks for item details as well. The result goes to activity.purchaseListener.
			SplashActivity.getBillingHelper(activity).queryInventoryAsync(true, additionalSkuList, null, activity.purchaseListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			// Another query is already running; ignored
		}
	}
}
