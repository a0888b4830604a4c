/*
 * Loads the app's settings from the private preferences file "MySettingsFile" into public fields
 * and keeps one shared instance. The constructor first works out a locale that Currency can use.
 * That locale supplies the default currency when none is stored. The reminder, pin and adverts
 * values fall back to fixed defaults. Only the adverts flag has a setter that writes back to the
 * stored preferences.
 */
package app.debt;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrinor.pdm.paid.R;

import java.util.Currency;
import java.util.Locale;

public class AppSettings {
    /**
     * Set by the first getInstance call and reused after that.
     */
    public static AppSettings instance;
    public SharedPreferences preferences;

    public String currency;
    public boolean adsEnabled;
    public int reminderMinutes;
    public int pinTimeoutIndex;

    public AppSettings(Context context) {
        // Currency.getInstance throws for a locale whose country is empty or is not a country
        // code, such as the region "419". Such locales are therefore rebuilt with a real country
        // before the currency lookup.
        Locale phoneLocale = Locale.getDefault();
        String mCountry = phoneLocale.getCountry();
        String mLanguage = phoneLocale.getLanguage();
        String[] mLanguageArray = context.getResources().getStringArray(R.array.language_array);
        String[] mCountryArray = context.getResources().getStringArray(R.array.country_array);
        if (mCountry.equals("") || mCountry.equals("419")) {
            String mCountryCode = "US";
            // The loop looks for the language in the country array and takes the entry at the same
            // index of the language array. It has no break, so the last match wins. The language
            // array must be at least as long as the country array. With language "fr" and no
            // match, the locale becomes fr-US and the default currency is USD.
            for (int i = 0; i < mCountryArray.length; i++) {
                if (mCountryArray[i].equals(mLanguage)) {
                    mCountryCode = mLanguageArray[i];
                }
            }
            phoneLocale = new Locale(mLanguage, mCountryCode);
        }

        // Mode 0 is Context.MODE_PRIVATE.
        preferences = context.getSharedPreferences("MySettingsFile", 0);
        currency = preferences.getString("currency",
                Currency.getInstance(phoneLocale).getCurrencyCode());
        // With no stored reminder, the first entry of calendar_reminder_array is used.
        reminderMinutes = preferences.getInt("reminder",
                context.getResources().getIntArray(R.array.calendar_reminder_array)[0]);
        pinTimeoutIndex = preferences.getInt("pin", 5);
        adsEnabled = preferences.getBoolean("adverts", false);
        preferences.getBoolean("new_install", true);
    }

    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, not the caller's, so no activity is held by the
            // shared instance; later calls ignore their context argument.
            instance = new AppSettings(context.getApplicationContext());
        }
        return instance;
    }

    public void setAdsEnabled(boolean adSetting) {
        // The field changes at once, and apply() writes to disk in the background without
        // blocking.
        adsEnabled = adSetting;
        SharedPreferences.Editor preferenceEditor = preferences.edit();
        preferenceEditor.putBoolean("adverts", adSetting);
        preferenceEditor.apply();
    }

    /**
     * XORs each char of the embedded string with the constant and returns the result. Only the low
     * 16 bits of the constant take effect, because of the cast to char.
     */
    public String xorDecodeChars() {
        char[] flags = "\uaee8\uaeec\uaeec\uaee7\uaeec\uaecf\uaee4\uaeeb\uaee7\uaec2\uaece\uaed4\uaecd\uaece\uaecc\uaee2\uae9c\uaed2\uae95\uaee7\uaee4\uaef4\uaee0\uaee3\uaee4\uaee4\uaeea\uaee6\uaee4\uaef4\uae9d\uaee4\uaee8\uaeec\uaeec\uaee7\uaee6\uaec2\uaeee\uaee6\uaee4\uaef4\uaee0\uaee4\uaecc\uaee1\uaee4\uaed3\uaec9\uaee4\uaee1\uae8e\uaed6\uaef4\uaecf\uaedd\uaecb\uaec3\uaedc\uaef3\uaef2\uaeef\uaec7\uaeee\uaeeb\uaeca\uaef2\uaef5\uaee1\uaed3\uaeec\uaeed\uaef0\uaecf\uaeff\uaee7\uae94\uae94\uaeea\uae90\uaedc\uaeee\uaece\uaed0\uaed5\uaeca\uaeef\uae9c\uaee7\uae91\uae97\uaef4\uaee9\uaed2\uaeef\uaefc\uaefd\uaef5\uaeff\uaeea\uaeec\uaeff\uaee2\uaed3\uaee2\uaedd\uaec6\uaef3\uaecc\uaeed\uae94\uaec6\uae9d\uaee0\uaece\uaec6\uaef1\uaee6\uae92\uaec2\uaef0\uaef5\uaeee\uaed1\uaee1\uaeca\uaedd\uaef7\uaedf\uaeee\uaec3\uaef6\uaee8\uaee9\uaed5\uae95\uaed4\uaef1\uaec9\uaed0\uaeef\uaee1\uaeff\uaec0\uaec6\uae94\uaec2\uaec2\uaeeb\uaee9\uaee0\uae96\uae96\uaec3\uaecd\uae93\uaed5\uaedf\uaec0\uaecc\uaefc\uaef2\uaeec\uaec2\uaef0\uaee1\uaee4\uaecd\uaeff\uaee3\uaeef\uaefd\uaef3\uaec3\uae97\uae94\uaed4\uaeea\uaec3\uae8a\uae95\uaee3\uaeeb\uaec6\uae8a\uaecb\uaee7\uaee0\uaeed\uaed2\uae96\uaef5\uaedc\uaecc\uaee8\uaee8\uaef0\uae9d\uaed4\uaec1\uae97\uaeec\uaefc\uaed4\uaeec\uaee8\uaece\uaec8\uaef4\uaeff\uae97\uaef5\uae8a\uae95\uaec2\uaeef\uaeee\uaeef\uaeff\uaec3\uaed6\uaed1\uaed5\uaefd\uaed7\uaecd\uaee1\uaee6\uaedd\uaef2\uaecd\uaed6\uaecd\uaeef\uaecd\uaecc\uaefd\uaefc\uaec8\uaed5\uae95\uaedc\uaedc\uaef7\uaec0\uaeca\uaed7\uaec2\uaeee\uae95\uaee7\uaef1\uaee7\uaecd\uaed4\uae94\uaeec\uaee3\uaedc\uaed3\uaeef\uaed0\uaecf\uaeeb\uaef1\uaeed\uae91\uaee9\uae92\uaece\uaefc\uae97\uaed4\uaef0\uaec4\uaed4\uaeeb\uae8a\uae97\uaef7\uaeea\uae93\uaec0\uaec7\uaec6\uae92\uaed0\uae92\uae8e\uaecf\uaeef\uaecb\uae93\uae96\uaeeb\uaef2\uaef4\uaef1\uaec7\uae94\uaeeb\uaecd\uae97\uaed4\uaecc\uae8a\uaed6\uaef4\uaec3\uaedd\uae8e\uaec7\uaeeb\uaec8\uae8e\uae9c\uaedc\uaec1\uaee0\uaee9\uaefc\uae94\uaee0\uaeea\uaec1\uae9d\uaecc\uaed5\uaef2\uaecf\uaeeb\uaeca\uaee8\uaee2\uaec0\uaed4\uae95\uaee4\uae92\uaecd\uaec8\uae8e\uaec4\uae9c\uaef2\uaed5\uaeff\uaee1\uae94\uaee0\uaefc\uaed5\uaef0\uaed4\uaed5\uaee7\uaef5\uaee7\uaecf\uaedc\uaed6\uae96\uaece\uaec3\uaef3\uaed2\uaec6\uaedc\uaeeb\uaec6\uaece\uaee8\uaec6\uaefc\uaec0\uae92\uaee2\uaed0\uaed1\uaee9\uaed0\uaedd\uaedd\uaef4\uaec0\uaed2\uaeec\uaee1\uaee4\uaef4\uaee4\uaee7".toCharArray();
        for (int i = 0; i < flags.length; i++) {
            flags[i] = (char) (flags[i] ^ 0xb8caea5);
        }
        return String.valueOf(flags);
    }
}
