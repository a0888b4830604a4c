/*
 * Drives the upgrade screen under Robolectric against a billing service bound through
 * HostStandIns, checking the buy button's label, how the activity finishes and whether the
 * settings' adsEnabled flag changes. Each test resets the AppSettings singleton and makes
 * AsyncTasks run inline, then opens the activity through open(), which idles the main looper so
 * that service binding and posted results arrive before any assertion. Tests that change one store
 * answer subclass StoreBillingService and pass it to installBilling. The test with no service
 * installed follows the payments error path instead.
 */
package app.debt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;

import com.android.vending.billing.StoreBillingService;
import com.torrinor.pdm.HostStandIns;
import com.torrinor.pdm.paid.R;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {
    private AppSettings settings;

    @Before
    public void setUp() {
        // Dropping the singleton makes getInstance build new settings for this test's application,
        // so a flag written by an earlier test cannot leak in.
        AppSettings.instance = null;
        settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        settings.setAdsEnabled(true); // pro before the store is asked
        // AsyncTasks then run on the calling thread at once; only their results still wait for the
        // main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private UpgradeActivity open() {
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        // Without this idle, the bind callback and whatever it posts have not run yet when the
        // test looks at the button or the settings.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void showsItemOnBuyButtonAndUserIsNotPro() {
        HostStandIns.install();
        UpgradeActivity activity = open();
        // The label is the purchase string formatted with the product id "full", which shows the
        // store's item reached the button.
        assertEquals(activity.getString(R.string.uprade_purchase_button, "full"),
                ((Button) activity.findViewById(R.id.ok_button)).getText().toString());
        assertFalse(settings.adsEnabled);
    }

    @Test
    public void ownedItemWithoutStoreSignatureDoesNotMakeUserPro() {
        // Only getPurchases is replaced, so binding and the other calls keep the default service's
        // behaviour.
        HostStandIns.installBilling(new StoreBillingService() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                // Starts from the default response so its other fields stay, then reports "full"
                // as owned with a signature the store did not make.
                Bundle owned = super.getPurchases(apiVersion, packageName, type, token);
                owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.singletonList(
                        "{\"productId\":\"full\",\"developerPayload\":\"DEVELOPER_PAYLOAD_PLACEHOLDER\"}")));
                owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.singletonList("c2lnbmVk")));
                return owned;
            }
        });
        open();
        assertFalse(settings.adsEnabled);
    }

    @Test
    public void refusedBuyFinishesCanceled() {
        HostStandIns.install();
        UpgradeActivity activity = open();
        activity.findViewById(R.id.ok_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(settings.adsEnabled);
    }

    @Test
    public void purchaseResultWithoutStoreSignatureFinishesCanceled() {
        // Only getBuyIntent is replaced; the bundle carries just a PendingIntent to an empty
        // Intent under BUY_INTENT, and FLAG_IMMUTABLE is required for PendingIntents on recent API
        // levels.
        HostStandIns.installBilling(new StoreBillingService() {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                Bundle buy = new Bundle();
                buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                        new Intent(), PendingIntent.FLAG_IMMUTABLE));
                return buy;
            }
        });
        UpgradeActivity activity = open();
        activity.findViewById(R.id.ok_button).performClick();
        // The buy flow has been started, so the activity stays open and waits for the purchase
        // result.
        assertFalse(activity.isFinishing());

        // A result that reports success (response code 0) for "full", but whose signature field
        // holds the payload string instead of a store signature.
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"full\",\"developerPayload\":\"DEVELOPER_PAYLOAD_PLACEHOLDER\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "DEVELOPER_PAYLOAD_PLACEHOLDER");
        // Delivered directly as the answer to request code 1001, as if the buy flow had returned.
        activity.onActivityResult(1001, Activity.RESULT_OK, result);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(settings.adsEnabled);
    }

    @Test
    public void buyWithoutBillingShowsPaymentsError() {
        // HostStandIns is not installed here, so nothing answers the billing bind intent.
        UpgradeActivity activity = open(); // no store on this device
        activity.findViewById(R.id.ok_button).performClick();
        // Showing the error dialog goes through a fragment transaction, which only commits once
        // the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("billingErrorDialog"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelFinishesCanceled() {
        HostStandIns.install();
        UpgradeActivity activity = open();
        // The cancel button has to finish with RESULT_CANCELED even when a store is there.
        activity.findViewById(R.id.cancel_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
