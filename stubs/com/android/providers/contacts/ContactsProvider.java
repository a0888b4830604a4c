/*
 * Stand-in (stubs/) for the device's contacts provider (authority com.android.contacts): stores
 * the contacts that are inserted (display name, photo thumbnail URI) and answers queries on
 * them, also by a picked contact's URI.
 */
package com.android.providers.contacts;

import com.android.providers.TableProvider;

public class ContactsProvider extends TableProvider {

    @Override
    protected String[] schema() {
        return new String[]{
                "CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_thumb_uri TEXT)"};
    }
}
