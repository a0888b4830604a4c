/*
 * Stand-in (stubs/) for the device's calendar provider (authority com.android.calendar): stores
 * the calendars, events and reminders that are inserted and answers queries on them. Deleting
 * an event deletes its reminders.
 */
package com.android.providers.calendar;

import com.android.providers.TableProvider;

public class CalendarProvider extends TableProvider {

    @Override
    protected String[] schema() {
        return new String[]{
                "CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, ownerAccount TEXT,"
                        + " calendar_displayName TEXT)",
                "CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, dtstart INTEGER,"
                        + " dtend INTEGER, allDay INTEGER, hasAlarm INTEGER, title TEXT, description TEXT,"
                        + " eventTimezone TEXT, duration TEXT)",
                "CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, method INTEGER,"
                        + " minutes INTEGER)",
                "CREATE TRIGGER events_delete AFTER DELETE ON events"
                        + " BEGIN DELETE FROM reminders WHERE event_id = old._id; END"};
    }
}
