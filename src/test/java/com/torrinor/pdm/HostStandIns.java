package com.torrinor.pdm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.android.providers.calendar.CalendarProvider;
import com.android.providers.contacts.ContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the stand-ins in stubs/ to Robolectric, as the device would have them. Call it before the
 * app starts, in the start and in each test.
 */
public class HostStandIns {

    private static final List<ContentProvider> providers = new ArrayList<>();

    public static void install() {
        // the previous test's providers close their databases
        for (ContentProvider provider : providers) {
            provider.shutdown();
        }
        providers.clear();
        providers.add(Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY));
        providers.add(Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY));
        // the device owner's own calendar, whose account name is its owner account
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "owner@device");
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, "owner@device");
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Calendar");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(CalendarContract.Calendars.CONTENT_URI, calendar);
    }
}
