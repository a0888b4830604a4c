/*
 * Every call after construction depends on startSetup, which binds to the store's service and sets
 * setupDone only when billing is supported. queryInventoryAsync and launchPurchaseFlow each claim
 * a single async slot through flagStartAsync, and starting a second operation throws
 * IabAsyncInProgressException until flagEndAsync frees the slot. The inventory query frees it on
 * the main thread when its background task ends, while a purchase holds it until
 * handleActivityResult reads the store's answer. dispose unbinds and makes later checked calls
 * throw; disposeWhenFinished defers that until the slot is free.
 */
package com.torrinor.pdm.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's in-app billing (version 3) helper. It binds to the store's billing service, asks it
 * which items the user owns and what the items on sale are, starts the store's purchase screen and
 * reads its result. Every purchase the store reports is checked against the app's public key.
 */
public class IabHelper {

    /**
     * Store response codes are small non-negative numbers, and 0 is success; getResponseDesc names
     * codes 0 to 8 from STORE_RESPONSES.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * The helper's own codes run downward from -1001, so they never clash with store codes;
     * getResponseDesc maps them through -1001 minus the code.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    /**
     * Every service call here passes this type, so only one-time products are handled.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String STORE_PACKAGE = "com.android.vending";
    /**
     * Used together with setPackage(STORE_PACKAGE), so only the store's own service is bound.
     */
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * Billing API version passed on every service call.
     */
    public static final int API_VERSION = 3;

    /**
     * Indexed by the store response code, so the order must match codes 0 to 8.
     */
    private static final String[] STORE_RESPONSES = {"OK", "User Canceled", "Service Unavailable",
            "Billing Unavailable", "Item unavailable", "Developer Error", "Error",
            "Item Already Owned", "Item not owned"};
    /**
     * Indexed by -1001 minus a helper code, so -1001 is entry 0 and -1008 is entry 7; the order
     * must follow the constants.
     */
    private static final String[] HELPER_RESPONSES = {"Remote exception during initialization",
            "Bad response received", "Purchase signature verification failed",
            "Send intent failed", "User cancelled", "Unknown purchase response",
            "Missing token", "Unknown error"};

    /**
     * Only logDebug reads this; logError logs regardless of it.
     */
    public boolean debugLog = false;
    public String debugTag = "IabHelper";
    /**
     * Base64 public key that verifyPurchase checks every purchase signature against.
     */
    public String signatureBase64;

    /** The purchase under way: its request code, listener and item type. */
    public int purchaseRequestCode;
    /**
     * Called by handleActivityResult; dispose sets it to null.
     */
    public PurchaseFinishedCallback purchaseListener;
    public String purchasingItemType;

    private Context context;
    /**
     * Null until the service connects, and null again after a disconnect or dispose.
     */
    private IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * True only after isBillingSupported answered 0; checkSetupDone guards the service calls with
     * it.
     */
    private boolean setupDone;
    private boolean disposed;
    /**
     * Set by flagStartAsync and cleared by flagEndAsync; while it is set, disposeWhenFinished only
     * raises disposeAfterAsync.
     */
    private boolean asyncInProgress;
    private boolean disposeAfterAsync;
    /**
     * Name of the running operation, used only in the in-progress exception message.
     */
    private String asyncOperation = "";

    public IabHelper(Context context, String base64PublicKey) {
        // Binding and unbinding use the application context, which outlives the caller's activity.
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    public interface SetupFinishedCallback {
        void onSetupFinished(IabResult result);
    }

    public interface InventoryQueryCallback {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface PurchaseFinishedCallback {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    /** The setup listener under the name com.torrinor.pdm's screens implement. */
    public interface OnIabSetupFinishedListener extends SetupFinishedCallback {
        void onIabSetupFinished(IabResult result);

        /**
         * Implementers write onIabSetupFinished; this default forwards the onSetupFinished call
         * that startSetup makes.
         */
        @Override
        default void onSetupFinished(IabResult result) {
            onIabSetupFinished(result);
        }
    }

    /** The inventory listener under the name com.torrinor.pdm's screens implement. */
    public interface QueryInventoryFinishedListener extends InventoryQueryCallback {
    }

    /** The purchase listener under the name com.torrinor.pdm's screens implement. */
    public interface OnIabPurchaseFinishedListener extends PurchaseFinishedCallback {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);

        /**
         * The same forwarding for purchases: launchPurchaseFlow and handleActivityResult call
         * onPurchaseFinished, which reaches onIabPurchaseFinished.
         */
        @Override
        default void onPurchaseFinished(IabResult result, Purchase purchase) {
            onIabPurchaseFinished(result, purchase);
        }
    }

    /**
     * Checked exception from flagStartAsync when an operation starts while another still holds the
     * async slot.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** Binds to the store's billing service; the listener hears whether billing is supported. */
    public void startSetup(final SetupFinishedCallback listener) {
        checkNotDisposed();
        // Only a successful setup blocks a second call; after a failed one setupDone stays false,
        // so startSetup does not throw.
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A helper disposed before the connection arrived ignores it, and the listener is
                // never called.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                // Starts at 3, which getResponseDesc names Billing Unavailable, and keeps that
                // value when the binder yields no service.
                int response = 3;
                try {
                    if (service != null) {
                        response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Any non-zero answer, including -1001 from a RemoteException, leaves setupDone
                // false, so the later calls throw IllegalStateException.
                setupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onSetupFinished(new IabResult(response,
                        setupDone ? "Setup successful." : "Error checking for billing v3 support."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
        boolean bound;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        // bindService returning false and a SecurityException are handled alike: the listener
        // hears code 3 at once.
        if (!bound) {
            // Cleared so that dispose does not unbind a connection that was never bound.
            connection = null;
            listener.onSetupFinished(new IabResult(3, "Billing service unavailable on device."));
        }
    }

    /**
     * Asks the store, off the main thread, for the owned items and (when querySkuDetails is true)
     * the details of the given items; the listener hears the result on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    List<String> moreSubsSkus, final InventoryQueryCallback listener)
            throws IabAsyncInProgressException {
        // Both checks throw before flagStartAsync, so a refused call leaves the async slot free.
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new AsyncTask<Void, Void, Inventory>() {
            // Written on the background thread in doInBackground and read in onPostExecute, which
            // AsyncTask runs on the main thread afterwards.
            IabResult result;

            @Override
            protected Inventory doInBackground(Void... params) {
                Inventory inventory = new Inventory();
                try {
                    int response = queryPurchases(inventory);
                    // Item details are fetched only when the owned items came back OK, details
                    // were asked for and a sku list was given.
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails && moreItemSkus != null) {
                        response = querySkuDetails(inventory, moreItemSkus);
                    }
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Inventory refresh successful." : "Error refreshing inventory.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                // The inventory is returned even on failure; onPostExecute hands the listener null
                // instead when the result failed.
                return inventory;
            }

            @Override
            protected void onPostExecute(Inventory inventory) {
                // The slot is freed before the listener runs, so the listener may start the next
                // operation; if disposeWhenFinished was called meanwhile, this disposes and the
                // listener is skipped.
                flagEndAsync();
                if (!disposed && listener != null) {
                    listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
                }
            }
        }.execute();
    }

    /** Owned items whose signature checks out go into the inventory; others are left out. */
    private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        // A null token asks for the first page; each page's INAPP_CONTINUATION_TOKEN asks for the
        // next, and an empty or missing token ends the loop.
        String continuation = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuation);
            // A failed page stops the query with the store's code; items from earlier pages stay
            // in the inventory, which the listener then does not receive.
            int response = responseCode(owned.get("RESPONSE_CODE"));
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logError("getPurchases() failed: " + getResponseDesc(response));
                return response;
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are parallel: entry i of the signature list signs entry i of the data
            // list. A missing data list adds nothing for that page.
            for (int i = 0; data != null && i < data.size(); i++) {
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i));
                if (verifyPurchase(signatureBase64, data.get(i), signatures.get(i))) {
                    // Keyed by sku, so a later purchase of the same sku replaces an earlier one.
                    inventory.purchaseMap.put(purchase.sku, purchase);
                } else {
                    logError("Purchase signature verification FAILED for sku " + purchase.sku);
                }
            }
            continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuation));
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inventory, List<String> skus) throws RemoteException, JSONException {
        Bundle query = new Bundle();
        // The skus are copied into an ArrayList because putStringArrayList takes only that type.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
        // With no DETAILS_LIST the store's code is returned, and an OK code without the list
        // becomes IABHELPER_BAD_RESPONSE, -1002.
        if (!details.containsKey("DETAILS_LIST")) {
            int response = responseCode(details.get("RESPONSE_CODE"));
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            Inventory.SkuDetails item = new Inventory.SkuDetails(json);
            inventory.skuDetailsMap.put(item.sku, item);
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Opens the store's purchase screen for the item; its result comes back to the activity's
     * onActivityResult under requestCode. A store that refuses tells the listener at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedCallback listener, String extraData)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        // The slot is claimed before asking the store. On success it stays claimed until
        // handleActivityResult frees it; on failure the flagEndAsync call below frees it.
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = responseCode(buy.get("RESPONSE_CODE"));
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
                // Set only when the store returned a buy intent, so handleActivityResult can
                // recognise the answer and reach the listener.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                purchasingItemType = ITEM_TYPE_INAPP;
                // The answer reaches the activity's onActivityResult, which has to pass it to
                // handleActivityResult, or the async slot stays claimed.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                        new Intent(), 0, 0, 0);
                return;
            }
            logError("Unable to buy item, Error response: " + getResponseDesc(response));
            result = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Reached only on failure, so the listener hears the error with a null purchase right
        // away.
        flagEndAsync();
        if (listener != null) {
            listener.onPurchaseFinished(result, null);
        }
    }

    /**
     * Reads the result of the store's purchase screen; false when the request code is not the
     * purchase's. The purchase counts only if its signature checks out.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked before the disposed and setup checks, so results for the app's other requests
        // return false even after dispose.
        if (requestCode != purchaseRequestCode) {
            return false;
        }
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        // Frees the slot claimed by launchPurchaseFlow; if disposeWhenFinished was called
        // meanwhile, this disposes and clears purchaseListener, so no listener is told.
        flagEndAsync();
        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            // A missing RESPONSE_CODE counts as 0, OK, through responseCode.
            int response = responseCode(data.getExtras() == null ? null : data.getExtras().get("RESPONSE_CODE"));
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // RESULT_OK with code 0 goes on to verification. RESULT_OK with a store error such as
            // 7 passes 7 on (Item Already Owned). RESULT_CANCELED becomes -1005, and any other
            // result code becomes -1006.
            if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
                if (purchaseData == null || signature == null) {
                    result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
                } else {
                    try {
                        // The purchase is built before verifying, so the listener still receives
                        // it alongside a -1003 result when the signature fails.
                        purchase = new Purchase(purchasingItemType, purchaseData, signature);
                        result = verifyPurchase(signatureBase64, purchaseData, signature)
                                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                                : new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.sku);
                    } catch (JSONException e) {
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new IabResult(response, "Problem purchashing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else {
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            }
        }
        if (purchaseListener != null) {
            purchaseListener.onPurchaseFinished(result, purchase);
        }
        return true;
    }

    /** A response code as the store puts it into a bundle or intent: absent means OK. */
    private int responseCode(Object value) {
        if (value == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (value instanceof Integer) {
            return (Integer) value;
        } else if (value instanceof Long) {
            // Long values are narrowed to int; any other type throws a RuntimeException instead of
            // being guessed at.
            return (int) ((Long) value).longValue();
        }
        logError("Unexpected type for response code: " + value.getClass().getName());
        throw new RuntimeException("Unexpected type for response code: " + value.getClass().getName());
    }

    /**
     * True when signature is the store's signature of signedData under the app's public key
     * (base64, X.509); false for anything missing or malformed.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Empty or null inputs fail at once, before any key or signature work.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is base64-decoded X.509 RSA, and the signature is SHA1withRSA over the UTF-8
            // bytes of the signed data.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e("IabHelper", "Purchase signature not verified: " + e);
            return false;
        }
    }

    public static String getResponseDesc(int code) {
        // Example: code 7 gives 7:Item Already Owned.
        if (code >= 0 && code < STORE_RESPONSES.length) {
            return code + ":" + STORE_RESPONSES[code];
        }
        // Example: -1003 gives index 2, so -1003:Purchase signature verification failed. Codes
        // above 8, from -1 down to -1000, or below -1008 fall through to Unknown.
        int helperIndex = -1001 - code;
        if (helperIndex >= 0 && helperIndex < HELPER_RESPONSES.length) {
            return code + ":" + HELPER_RESPONSES[helperIndex];
        }
        return code + ":Unknown";
    }

    public void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    /**
     * Throws after logging, both before a successful startSetup and after dispose, which sets
     * setupDone to false.
     */
    public void checkSetupDone(String operation) {
        if (!setupDone) {
            logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // A second operation throws instead of waiting; the caller can try again once flagEndAsync
        // has run.
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    public void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
        // Runs the dispose that disposeWhenFinished deferred.
        if (disposeAfterAsync) {
            dispose();
        }
    }

    /** Unbinds from the store; the helper cannot be used afterwards. */
    public void dispose() {
        // With setupDone false, later checked calls throw IllegalStateException, as
        // checkNotDisposed also does.
        setupDone = false;
        disposeAfterAsync = false;
        // Unbinds only when startSetup left a bound connection; a failed bind set connection to
        // null.
        if (connection != null && context != null) {
            context.unbindService(connection);
        }
        disposed = true;
        connection = null;
        service = null;
        purchaseListener = null;
    }

    /** Disposes now, or once the operation under way has finished. */
    public void disposeWhenFinished() {
        if (asyncInProgress) {
            disposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    public void logDebug(String message) {
        if (debugLog) {
            Log.d(debugTag, message);
        }
    }

    public void logError(String message) {
        Log.e(debugTag, "In-app billing error: " + message);
    }
}
