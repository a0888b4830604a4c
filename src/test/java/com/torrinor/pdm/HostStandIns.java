package com.torrinor.pdm;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.android.vending.billing.StoreBillingService;

import org.robolectric.RuntimeEnvironment;

/**
 * Hands the stand-ins (stubs/) to Robolectric as the device would have them, for the start and
 * the tests.
 */
public final class HostStandIns {

    private HostStandIns() {
    }

    public static void install() {
        installBilling(new StoreBillingService());
    }

    /** The store's billing service, bound by the intent the store answers to. */
    public static void installBilling(IBinder store) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
    }
}
