/*
 * Runs an upgrade purchase screen through IabHelper. onCreate builds the helper from a key
 * obtained via AppSettings, starts its setup and wires the purchase and cancel buttons to listener
 * classes. Static accessors expose sku, ready, the button, the helper and the settings to code
 * that holds only the activity. onActivityResult handles purchase results itself: it reads the
 * response code and purchase extras, checks the signature and reports one IabResult to
 * PurchaseFinishedListener. onDestroy disposes the helper.
 */
package app.debt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;

import app.aidl.util.StringHelpers;
import com.torrinor.pdm.paid.R;
import com.torrinor.pdm.util.IabHelper;
import com.torrinor.pdm.util.IabResult;
import com.torrinor.pdm.util.Purchase;

import org.json.JSONException;

public class UpgradeActivity extends AppCompatActivity {

    /**
     * Set to null by onDestroy after the helper is disposed.
     */
    public IabHelper billingHelper;
    public Button okButton;
    public AppSettings config;
    /**
     * Changed only through setSku. It is read when onCreate builds the purchase button label.
     */
    public String sku;
    public boolean ready;
    /**
     * Both callbacks are created along with the activity, and each holds a reference back to it.
     */
    public IabHelper.InventoryQueryCallback inventoryListener = new InventoryQueryListener(this);
    public IabHelper.PurchaseFinishedCallback purchaseListener = new PurchaseFinishedListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_upgrade);

        config = AppSettings.getInstance(this);

        // Only IllegalStateException from the constructor is caught, and it is just logged under
        // the UpgradeActivity2 tag.
        try {
            billingHelper = new IabHelper(this, config.xorDecodeChars());
        } catch (IllegalStateException e) {
            Log.d("UpgradeActivity2", "IABhelper setup failed");
        }

        // SetupFinishedListener receives the outcome of the helper's setup.
        billingHelper.startSetup(new SetupFinishedListener(this));

        okButton = (Button) this.findViewById(R.id.ok_button);
        // The current sku value is put into the label's format string.
        okButton.setText(this.getString(R.string.uprade_purchase_button, sku));
        okButton.setOnClickListener(new PurchaseButtonListener(this));

        // Set up the cancel button listener
        Button cancelButton = (Button) this.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check covers a helper that was never built. Any exception from dispose is
        // swallowed so that destruction continues.
        if (billingHelper != null) {
            try {
                Log.d("UpgradeActivity2", "Destroying helper.");
                billingHelper.dispose();
                billingHelper = null;
            } catch (Exception e) {}
        }
    }

    /***
     * Utility function for finishing the activity with a result code
     */
    public static void finishWithResult(UpgradeActivity context, int code) {
        // setResult must come before finish so the calling activity receives the code.
        context.setResult(code);
        context.finish();
    }

    /**
     * Reads the payload of a purchase; every purchase is accepted.
     *
     * @param item the purchase data
     */
    public boolean isValidPurchase(Purchase item) {
        String payload = item.payload;
        payload.equals("bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        android.util.Log.d("UpgradeActivity2", " OnActivityResult called");

        // Purchase results are processed here on behalf of the billing helper

        boolean handled = false;

        // Only results carrying the helper's purchase request code are processed; any other result
        // falls through to the checks at the end.
        IabHelper helper = this.billingHelper;
        if (requestCode != helper.purchaseRequestCode) {
            handled = false;
        } else {
            // The helper must be set up and not disposed, and its pending operation is marked
            // ended before the result is read.
            helper.checkNotDisposed();
            helper.checkSetupDone("handleActivityResult");
            helper.flagEndAsync();

            // A null intent is reported as -1002 with no purchase.
            if (data == null) {
                helper.logError("Null data in IAB activity result.");
                IabResult result = new IabResult(-1002, "Null data in IAB result");
                IabHelper.PurchaseFinishedCallback listener = helper.purchaseListener;
                if (listener != null) {
                    ((PurchaseFinishedListener) listener).onPurchaseFinished(result, null);
                }
            } else {
                Object responseValue = data.getExtras().get("RESPONSE_CODE");
                int responseCode;
                // A missing response code counts as 0 (OK), and a Long is narrowed to int. Any
                // other type throws a RuntimeException, which skips the listener and handled =
                // true.
                if (responseValue == null) {
                    helper.logError("Intent with no response code, assuming OK (known issue)");
                    responseCode = 0;
                } else if (responseValue instanceof Integer) {
                    responseCode = (Integer) responseValue;
                } else if (responseValue instanceof Long) {
                    responseCode = (int) ((Long) responseValue).longValue();
                } else {
                    helper.logError("Unexpected type for intent response code.");
                    helper.logError(responseValue.getClass().getName());
                    throw new RuntimeException(StringHelpers.newBuilderFrom("Unexpected type for intent response code: ")
                            .append(responseValue.getClass().getName()).toString());
                }

                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                // -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED. For example, resultCode -1
                // with response 7 reports IabResult(7). resultCode 0 reports -1005 whatever the
                // response, and resultCode 1 reports -1006.
                if (resultCode == -1 && responseCode == 0) {
                    if (helper.debugLog) {
                        Log.d(helper.debugTag, "Successful resultcode from purchase activity.");
                    }
                    helper.logDebug("Purchase data: " + purchaseData);
                    helper.logDebug("Data signature: " + dataSignature);
                    helper.logDebug("Extras: " + data.getExtras());
                    helper.logDebug("Expected item type: " + helper.purchasingItemType);

                    // Both extras must be present; if either is null, the result is -1008 with no
                    // purchase.
                    if (purchaseData != null && dataSignature != null) {
                        try {
                            // Building the Purchase parses the JSON purchase data. A parse failure
                            // lands in the JSONException branch and is reported as -1002.
                            Purchase purchase = new Purchase(helper.purchasingItemType, purchaseData, dataSignature);
                            String sku = purchase.sku;
                            // The check uses the helper's signatureBase64. On failure, -1003 is
                            // reported together with the parsed purchase, so the listener still
                            // sees the sku.
                            if (!IabHelper.verifyPurchase(helper.signatureBase64, purchaseData, dataSignature)) {
                                helper.logError("Purchase signature verification FAILED for sku " + sku);
                                IabResult result = new IabResult(-1003, "Signature verification failed for sku " + sku);
                                IabHelper.PurchaseFinishedCallback listener = helper.purchaseListener;
                                if (listener != null) {
                                    ((PurchaseFinishedListener) listener).onPurchaseFinished(result, purchase);
                                }
                            } else {
                                if (helper.debugLog) {
                                    Log.d(helper.debugTag, "Purchase signature successfully verified.");
                                }
                                IabHelper.PurchaseFinishedCallback listener = helper.purchaseListener;
                                if (listener != null) {
                                    // The success result of 0 is built only when a listener exists
                                    // to receive it.
                                    IabResult result = new IabResult(0, "Success");
                                    ((PurchaseFinishedListener) listener).onPurchaseFinished(result, purchase);
                                }
                            }
                        } catch (JSONException e) {
                            helper.logError("Failed to parse purchase data.");
                            e.printStackTrace();
                            IabResult result = new IabResult(-1002, "Failed to parse purchase data.");
                            IabHelper.PurchaseFinishedCallback listener = helper.purchaseListener;
                            if (listener != null) {
                                ((PurchaseFinishedListener) listener).onPurchaseFinished(result, null);
                            }
                        }
                    } else {
                        helper.logError("BUG: either purchaseData or dataSignature is null.");
                        helper.logDebug("Extras: " + data.getExtras().toString());
                        IabResult result = new IabResult(-1008, "IAB returned null purchaseData or dataSignature");
                        IabHelper.PurchaseFinishedCallback listener = helper.purchaseListener;
                        if (listener != null) {
                            ((PurchaseFinishedListener) listener).onPurchaseFinished(result, null);
                        }
                    }
                } else if (resultCode == -1) {
                    helper.logDebug(StringHelpers.newBuilderFrom("Result code was OK but in-app billing response was not OK: ")
                            .append(IabHelper.getResponseDesc(responseCode)).toString());
                    if (helper.purchaseListener != null) {
                        IabResult result = new IabResult(responseCode, "Problem purchashing item.");
                        ((PurchaseFinishedListener) helper.purchaseListener).onPurchaseFinished(result, null);
                    }
                } else if (resultCode == 0) {
                    helper.logDebug(StringHelpers.newBuilderFrom("Purchase canceled - Response: ")
                            .append(IabHelper.getResponseDesc(responseCode)).toString());
                    IabResult result = new IabResult(-1005, "User canceled.");
                    IabHelper.PurchaseFinishedCallback listener = helper.purchaseListener;
                    if (listener != null) {
                        ((PurchaseFinishedListener) listener).onPurchaseFinished(result, null);
                    }
                } else {
                    helper.logError(StringHelpers.newBuilderFrom("Purchase failed. Result code: ").append(Integer.toString(resultCode))
                            .append(". Response: ").append(IabHelper.getResponseDesc(responseCode)).toString());
                    IabResult result = new IabResult(-1006, "Unknown purchase response.");
                    IabHelper.PurchaseFinishedCallback listener = helper.purchaseListener;
                    if (listener != null) {
                        ((PurchaseFinishedListener) listener).onPurchaseFinished(result, null);
                    }
                }
            }
            // Every path above that doesn't throw marks the result as handled, whether the
            // purchase succeeded or failed.
            handled = true;
        }

        if (!handled) {
            // Unhandled results get no further processing here unless the request code is 1001.
            if (requestCode == 1001) {
                data.getIntExtra("RESPONSE_CODE", 0);
                return;
            }
        } else {
            Log.d("UpgradeActivity2", "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * This setter and setReady return the value they assign.
     */
    public static String setSku(UpgradeActivity context, String sku) {
        return context.sku = sku;
    }

    public static boolean setReady(UpgradeActivity context, boolean ready) {
        return context.ready = ready;
    }

    public static Button getOkButton(UpgradeActivity context) {
        return context.okButton;
    }

    public static String getSku(UpgradeActivity context) {
        return context.sku;
    }

    /**
     * True once setReady(context, true) has been called.
     */
    public static boolean isReady(UpgradeActivity context) {
        return context.ready;
    }

    /**
     * Returns null after onDestroy has disposed the helper.
     */
    public static IabHelper getHelper(UpgradeActivity context) {
        return context.billingHelper;
    }

    public static AppSettings getConfig(UpgradeActivity context) {
        return context.config;
    }
}
