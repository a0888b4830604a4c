package com.torrinor.pdm.util;

import android.app.Activity;
import android.util.Log;

import com.torrinor.pdm.DefaultsSingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages in-app billing for the full version upgrade.
 */
public class InAppBillingSingleton {

    private static final String TAG = "InAppBillingSingleton";


    // SKU for the full upgrade version.
    private static final String SKU_FULL = "full";

    // for launching the purchase flow
    private Activity mActivity;

    // In-App Billing integration
    private IabHelper mHelper;

    // request code for the purchase flow
    private static final int RC_REQUEST = 10010;

    // developer payload sent with the purchase
    private static final String PURCHASE_PAYLOAD = "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ";

    private boolean mIsIABSetup;

    /**
     * Setup starts here but finishes asynchronously, so isIABSetup() returns false until the setup
     * callback succeeds.
     */
    public InAppBillingSingleton(Activity activityToUse){
        mActivity = activityToUse;
        startIABHelper();
    }

    /**
     * Starts a purchase flow where the user can purchase the 'Full version' of the app.
     */
    public void purchaseItem(){
        try {
            Log.d(TAG, "Purchase Flow Launched");
            // If another async operation, such as the inventory query, is still running, the
            // purchase is dropped after only a log line.
            mHelper.launchPurchaseFlow(mActivity, SKU_FULL, RC_REQUEST,
                    mPurchaseFinishedListener, PURCHASE_PAYLOAD);
        }catch(IabHelper.IabAsyncInProgressException e){
            Log.d(TAG, "Purchase Flow Error");
        }
    }

    public boolean isIABSetup(){
        return mIsIABSetup;
    }

    /**
     * Returns null once closeIABHelper() has run.
     */
    public IabHelper getIABelper(){
        return mHelper;
    }

    /**
     * Initialises an In-App Billing helper object.
     */
    private void startIABHelper(){
        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Starting IAB helper. ");
        try {
            mHelper = new IabHelper(mActivity, DefaultsSingleton.getInstance(mActivity).getEPK());
        }
        catch(IllegalStateException e){
            Log.d(TAG, "Error creating IAB helper. ");
        }

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "IAB Setup finished. Result: " + result);

                // closeIABHelper() may null the helper before this callback arrives. The flag is
                // then cleared so no purchase is offered.
                if(mHelper == null){
                    Log.d(TAG, "IABSetupFinished - mHelper is null");
                    mIsIABSetup = false;
                    return;
                }

                // On failure the flag stays as it was, which is false unless an earlier setup
                // succeeded.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "IABSetupFinished - Problem setting up In-app Billing: " + result);
                    return;
                }
                else{
                    Log.d(TAG, "IABSetupFinished - Success");
                    List<String> skulist = new ArrayList<>();
                    skulist.add(SKU_FULL);
                    // Setup successful. Query inventory to see if item is purchased
                    mIsIABSetup = true;

                    // The flag is already true here, so a busy helper only skips the ownership
                    // check, not the purchase ability.
                    try {
                        mHelper.queryInventoryAsync(true, skulist, null, mQueryFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Log.d(TAG, "Error querying inventory. Another async operation in progress.");
                    }
                }
            }
        });
    }

    /**
     * A purchase with a null payload fails this check, because equals is called on the constant.
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        // The developer payload must match the one sent with the purchase.
        return PURCHASE_PAYLOAD.equals(p.getDeveloperPayload());
    }

    // Callback for when a purchase is finished
    public IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // Callbacks arriving after closeIABHelper() return without changing the pro setting.
            if(mHelper == null){
                Log.d(TAG, "mPurchaseFinishedListener - mHelper = null");
                return;
            }

            if (result.isFailure()) {
                Log.d(TAG, "mPurchaseFinishedListener - Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                Log.d(TAG, "mPurchaseFinishedListener - Error purchasing. Authenticity verification failed.");
                return;
            }

            // Only the full-version SKU grants pro. Nothing in this class ever sets pro back to
            // false.
            if (purchase.getSku().equals(SKU_FULL) && (purchase.getDeveloperPayload()).equals(PURCHASE_PAYLOAD)) {
                Log.d(TAG, "mPurchaseFinishedListener - setProVersion(true)");
                DefaultsSingleton.getInstance(mActivity).setProVersion(true);
            }
        }
    };


        // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished. Result: " + result);
            // Have we been disposed of in the meantime? If so, quit.
            if(mHelper == null){
                Log.d(TAG, "mHelper is null.");
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // A null result means the full version isn't owned, and the stored pro setting is left
            // unchanged.
            Purchase proVersionPurchase = inventory.getPurchase(SKU_FULL);
            if(proVersionPurchase != null && verifyDeveloperPayload(proVersionPurchase)) {
                Log.d(TAG, "Query inventory - setProVersion(true)");
                DefaultsSingleton.getInstance(mActivity).setProVersion(true);
            }
        }
    };

    public void closeIABHelper(){
        Log.d(TAG, "IAB Setup Destroyed.");
        if(mHelper != null){
            try {
                // mHelper is set to null only if dispose doesn't throw.
                mHelper.disposeWhenFinished();
                mHelper = null;
            }
            catch (Exception e){
                // do nothing
            }
        }
        // The flag is cleared even when there was no helper or disposal failed.
        mIsIABSetup = false;
    }
}
