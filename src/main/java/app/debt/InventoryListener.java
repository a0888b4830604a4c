/*
 * Handles the billing helper's inventory query result for the splash activity. It stops if the
 * helper is gone or the query failed. Otherwise it marks the user as pro only when a purchase
 * under "full" exists and the activity's onEventReceived accepts it. It then writes that flag to
 * the settings.
 */
package app.debt;

import android.util.Log;

import com.github.orangegangsters.lollipin.lib.managers.LockManager;

import com.torrinor.pdm.SplashActivity;
import com.torrinor.pdm.util.IabHelper;
import com.torrinor.pdm.util.IabResult;
import com.torrinor.pdm.util.Inventory;
import com.torrinor.pdm.util.Purchase;

public class InventoryListener implements IabHelper.InventoryQueryCallback {
	
	public final SplashActivity activity;
	
	public InventoryListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		// Have we been disposed of in the meantime? If so, quit.
		if (SplashActivity.getBillingHelper(activity) == null) {
			Log.d("SplashActivity", "mHelper is null.");
			return;
		}
		
		// Is it a failure?
		if (result.isFailure()) {
			Log.d("SplashActivity", "Failed to query inventory: " + result);
			return;
		}
		
		Log.d("SplashActivity", "Query inventory was successful.");
		
		// Do we have the premium upgrade?
		Purchase fullPurchase = inventory.purchaseMap.get("full");
		Log.d("SplashActivity", " Inventory: " + inventory + " - fullPurchase: " + fullPurchase);
		// Short-circuit evaluation means onEventReceived is only called when a "full" purchase was
		// found.
		boolean isProVersion = (fullPurchase != null && activity.onEventReceived(fullPurchase));
		Log.d("SplashActivity", " isProVersion: " + isProVersion);

		// Without pro status, the app lock's passcode configuration is removed, so the PIN lock
		// does not remain active.
		if (!isProVersion) {
			LockManager.getInstance().getAppLock().disableAndRemoveConfiguration();
		}
		SplashActivity.getSettings(activity).setAdsEnabled(isProVersion);
	}
}
