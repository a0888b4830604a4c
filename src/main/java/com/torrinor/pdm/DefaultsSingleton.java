/*
 * Keeps app-wide defaults in one lazily created instance backed by a private SharedPreferences
 * file: currency, reminder value, PIN timeout index, a pro flag and a first-run flag. The
 * constructor reads each stored value once, falling back to locale- or resource-derived defaults,
 * and the getters serve those cached fields. Each setter updates its field and schedules an
 * asynchronous write with apply, so callers see the new value at once while the file catches up.
 * The object is reachable only through getInstance, since the constructor is private.
 */
package com.torrinor.pdm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Currency;
import java.util.Locale;

public class DefaultsSingleton {
    /**
     * Runs once per process through getInstance; it reads resources and preferences but keeps no
     * reference to the context itself.
     */
    private DefaultsSingleton(Context context) {
        Locale currentLocale = Locale.getDefault();

        String country = "US";
        String language = currentLocale.getLanguage();
        String[] countryCodes = context.getResources().getStringArray(R.array.language_array);
        String[] languageCodes = context.getResources().getStringArray(R.array.country_array);

        // When the default locale has no country, the language is searched for in the array loaded
        // as languageCodes, and the entry at the same index of the other array becomes the
        // country; if several entries match, the last one wins, and if none match, the country
        // stays "US".
        if (currentLocale.getCountry().equals("")) {
            for (int i = 0; i < languageCodes.length; i++) {
                if (languageCodes[i].equals(language)) {
                    country = countryCodes[i];
                }
            }

            // The rebuilt locale feeds only the currency fallback below; Locale.getDefault()
            // itself is left unchanged.
            currentLocale = new Locale(language, country);
        }

        // Mode 0 is MODE_PRIVATE, so the file is accessible only to this app.
        mSettings = context.getSharedPreferences("MySettingsFile", 0);
        // The fallback argument is evaluated before getString runs, so Currency.getInstance
        // executes even when a currency is already stored; it throws IllegalArgumentException if
        // the locale's country is not a supported ISO 3166 code.
        mDefaultCurrency = mSettings.getString(PREFERENCE_CURRENCY, Currency.getInstance(currentLocale).getCurrencyCode());
        // Without a stored value, the reminder defaults to the first entry of the calendar
        // reminder resource array, which throws if that array is empty.
        mDefaultReminderValue = mSettings.getInt(PREFERENCE_REMINDER, context.getResources().getIntArray(R.array.calendar_reminder_array)[0]);
        mPinTimeoutIndex = mSettings.getInt(PREFERENCE_PIN_TIMEOUT, DEFAULT_PIN_TIMEOUT);
        mIsProVersion = mSettings.getBoolean(PREFERENCE_ADS, false);
        mIsNewInstall = mSettings.getBoolean(PREFERENCE_NEW_INSTALL, true);
        mTestDeviceId = TEST_DEVICE_ID;
    }

    /**
     * Creates the instance on the first call only, from the application context rather than the
     * caller's, so no short-lived context such as an Activity is tied to it; later calls ignore
     * their argument and return the cached instance.
     */
    public static DefaultsSingleton getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DefaultsSingleton(context.getApplicationContext());
        }

        return sInstance;
    }

    public String getDefaultCurrency() {
        return mDefaultCurrency;
    }

    public int getDefaultReminderValue() {
        return mDefaultReminderValue;
    }

    public String getTestDeviceId() {
        return mTestDeviceId;
    }

    public int getPinTimeoutIndex() {
        return mPinTimeoutIndex;
    }

    /**
     * Each setter follows one pattern: update the cached field first, then persist with apply,
     * which updates the in-memory preferences at once and writes to disk in the background without
     * reporting failure.
     */
    public void setDefaultCurrency(String defaultCurrency) {
        mDefaultCurrency = defaultCurrency;
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(PREFERENCE_CURRENCY, defaultCurrency);
        editor.apply();
    }

    public void setDefaultReminderValue(int defaultReminderValue) {
        mDefaultReminderValue = defaultReminderValue;
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt(PREFERENCE_REMINDER, defaultReminderValue);
        editor.apply();
    }

    public void setPinTimeoutIndex(int pinTimeoutIndex) {
        mPinTimeoutIndex = pinTimeoutIndex;
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt(PREFERENCE_PIN_TIMEOUT, pinTimeoutIndex);
        editor.apply();
    }

    public void setProVersion(boolean isProVersion) {
        mIsProVersion = isProVersion;
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(PREFERENCE_ADS, isProVersion);
        editor.apply();
    }

    public boolean isProVersion() {
        return mIsProVersion;
    }

    /**
     * Rebuilds the string from the embedded char array on every call by XORing each char with the
     * constant; because ^= on a char narrows the result back to char, only the constant's low 16
     * bits affect the output.
     */
    public String getEPK() {
        char[] cypher = "\uaee8\uaeec\uaeec\uaee7\uaeec\uaecf\uaee4\uaeeb\uaee7\uaec2\uaece\uaed4\uaecd\uaece\uaecc\uaee2\uae9c\uaed2\uae95\uaee7\uaee4\uaef4\uaee0\uaee3\uaee4\uaee4\uaeea\uaee6\uaee4\uaef4\uae9d\uaee4\uaee8\uaeec\uaeec\uaee7\uaee6\uaec2\uaeee\uaee6\uaee4\uaef4\uaee0\uaee4\uaecc\uaee1\uaee4\uaed3\uaec9\uaee4\uaee1\uae8e\uaed6\uaef4\uaecf\uaedd\uaecb\uaec3\uaedc\uaef3\uaef2\uaeef\uaec7\uaeee\uaeeb\uaeca\uaef2\uaef5\uaee1\uaed3\uaeec\uaeed\uaef0\uaecf\uaeff\uaee7\uae94\uae94\uaeea\uae90\uaedc\uaeee\uaece\uaed0\uaed5\uaeca\uaeef\uae9c\uaee7\uae91\uae97\uaef4\uaee9\uaed2\uaeef\uaefc\uaefd\uaef5\uaeff\uaeea\uaeec\uaeff\uaee2\uaed3\uaee2\uaedd\uaec6\uaef3\uaecc\uaeed\uae94\uaec6\uae9d\uaee0\uaece\uaec6\uaef1\uaee6\uae92\uaec2\uaef0\uaef5\uaeee\uaed1\uaee1\uaeca\uaedd\uaef7\uaedf\uaeee\uaec3\uaef6\uaee8\uaee9\uaed5\uae95\uaed4\uaef1\uaec9\uaed0\uaeef\uaee1\uaeff\uaec0\uaec6\uae94\uaec2\uaec2\uaeeb\uaee9\uaee0\uae96\uae96\uaec3\uaecd\uae93\uaed5\uaedf\uaec0\uaecc\uaefc\uaef2\uaeec\uaec2\uaef0\uaee1\uaee4\uaecd\uaeff\uaee3\uaeef\uaefd\uaef3\uaec3\uae97\uae94\uaed4\uaeea\uaec3\uae8a\uae95\uaee3\uaeeb\uaec6\uae8a\uaecb\uaee7\uaee0\uaeed\uaed2\uae96\uaef5\uaedc\uaecc\uaee8\uaee8\uaef0\uae9d\uaed4\uaec1\uae97\uaeec\uaefc\uaed4\uaeec\uaee8\uaece\uaec8\uaef4\uaeff\uae97\uaef5\uae8a\uae95\uaec2\uaeef\uaeee\uaeef\uaeff\uaec3\uaed6\uaed1\uaed5\uaefd\uaed7\uaecd\uaee1\uaee6\uaedd\uaef2\uaecd\uaed6\uaecd\uaeef\uaecd\uaecc\uaefd\uaefc\uaec8\uaed5\uae95\uaedc\uaedc\uaef7\uaec0\uaeca\uaed7\uaec2\uaeee\uae95\uaee7\uaef1\uaee7\uaecd\uaed4\uae94\uaeec\uaee3\uaedc\uaed3\uaeef\uaed0\uaecf\uaeeb\uaef1\uaeed\uae91\uaee9\uae92\uaece\uaefc\uae97\uaed4\uaef0\uaec4\uaed4\uaeeb\uae8a\uae97\uaef7\uaeea\uae93\uaec0\uaec7\uaec6\uae92\uaed0\uae92\uae8e\uaecf\uaeef\uaecb\uae93\uae96\uaeeb\uaef2\uaef4\uaef1\uaec7\uae94\uaeeb\uaecd\uae97\uaed4\uaecc\uae8a\uaed6\uaef4\uaec3\uaedd\uae8e\uaec7\uaeeb\uaec8\uae8e\uae9c\uaedc\uaec1\uaee0\uaee9\uaefc\uae94\uaee0\uaeea\uaec1\uae9d\uaecc\uaed5\uaef2\uaecf\uaeeb\uaeca\uaee8\uaee2\uaec0\uaed4\uae95\uaee4\uae92\uaecd\uaec8\uae8e\uaec4\uae9c\uaef2\uaed5\uaeff\uaee1\uae94\uaee0\uaefc\uaed5\uaef0\uaed4\uaed5\uaee7\uaef5\uaee7\uaecf\uaedc\uaed6\uae96\uaece\uaec3\uaef3\uaed2\uaec6\uaedc\uaeeb\uaec6\uaece\uaee8\uaec6\uaefc\uaec0\uae92\uaee2\uaed0\uaed1\uaee9\uaed0\uaedd\uaedd\uaef4\uaec0\uaed2\uaeec\uaee1\uaee4\uaef4\uaee4\uaee7".toCharArray();
        for (int i = 0; i < cypher.length; i++) {
            cypher[i] ^= 193769125;
        }

        return String.valueOf(cypher);
    }

    /**
     * Clears the stored first-run flag on any call that finds it set but leaves the cached field
     * as read at construction, so every call in this process returns the same value and only a
     * later process reads false.
     */
    public boolean isNewInstall() {
        if (mIsNewInstall) {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean(PREFERENCE_NEW_INSTALL, false);
            editor.apply();
        }
        return mIsNewInstall;
    }

    /**
     * Fallback PIN timeout index used when no value has been stored.
     */
    private static final int DEFAULT_PIN_TIMEOUT = 5;

    /**
     * Keys inside the preferences file; renaming one makes previously stored values unreachable,
     * and PREFERENCE_ADS is the key that holds the pro flag.
     */
    private static final String PREFERENCE_CURRENCY = "currency";
    private static final String PREFERENCE_REMINDER = "reminder";
    private static final String PREFERENCE_PIN_TIMEOUT = "pin";
    private static final String PREFERENCE_ADS = "adverts";
    private static final String PREFERENCE_NEW_INSTALL = "new_install";

    private SharedPreferences mSettings;
    /**
     * Holds the single shared instance for the process once getInstance has created it.
     */
    private static DefaultsSingleton sInstance;
    private String mDefaultCurrency;
    private int mDefaultReminderValue;
    private String mTestDeviceId;
    private int mPinTimeoutIndex;
    private boolean mIsProVersion;
    private boolean mIsNewInstall;

    /**
     * Copied into mTestDeviceId by the constructor and returned unchanged by getTestDeviceId; it
     * is never read from or written to preferences.
     */
    static final String TEST_DEVICE_ID = "YOUR_TEST_DEVICE_ID";
}
