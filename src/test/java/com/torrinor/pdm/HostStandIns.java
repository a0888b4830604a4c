package com.torrinor.pdm;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.android.providers.calendar.CalendarProvider;
import com.android.providers.contacts.ContactsProvider;
import com.android.vending.billing.StoreBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the stand-ins (stubs/) to Robolectric as the device would have them, for the start and
 * the tests.
 */
public final class HostStandIns {

    private static final List<ContentProvider> providers = new ArrayList<>();

    private HostStandIns() {
    }

    public static void install() {
        installBilling(new StoreBillingService());
        installProviders();
    }

    /** The store's billing service, bound by the intent the store answers to. */
    public static void installBilling(IBinder store) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
    }

    /** The calendar and contacts providers, with the device owner's own calendar. */
    private static void installProviders() {
        // the previous test's providers close their databases
        for (ContentProvider provider : providers) {
            provider.shutdown();
        }
        providers.clear();
        providers.add(Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY));
        providers.add(Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY));
        // a calendar whose account name is its owner account, as the device owner's is
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "owner@device");
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, "owner@device");
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Calendar");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(CalendarContract.Calendars.CONTENT_URI, calendar);
    }
}
