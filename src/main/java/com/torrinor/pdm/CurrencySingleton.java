/*
 * Builds three sorted string arrays of available currencies once, on the first get() call: bare
 * codes, code-and-symbol entries, and those entries with display names. On API 21 and later it
 * reads Currency.getAvailableCurrencies directly; earlier it collects the distinct currency of
 * each available locale. The getters return the fields themselves, so every caller shares the same
 * array instances.
 */
package com.torrinor.pdm;

import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Singleton class that parses all currency symbols when first created and converts it to
 * string array symbol object
 */
public class CurrencySingleton {
    /**
     * Created on the first get() call and reused for every later call.
     */
    private static CurrencySingleton sCurrency;
    private String[] mCurrencyCodesSymbolsName; // containing currency_code, symbol and name "AUD (A$) Australian Dollar"
    private String[] mCurrencyCodesSymbols;     // containing currency_code and symbol "AUD (A$)"
    private String[] mCurrencyCodes;            // containing currency_code "AUD"

    private CurrencySingleton() {
        List<String> currencyCodesSymbolsName = new ArrayList<>();
        List<String> currencyCodesSymbols = new ArrayList<>();
        List<String> currencyCodes = new ArrayList<>();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Set<Currency> currencies = Currency.getAvailableCurrencies();
            for (Currency currency : currencies) {
                // A currency whose symbol or name lookup throws is skipped entirely, so all three
                // lists keep the same members.
                try {
                    String listItem = currency.getCurrencyCode() + " (" + currency.getSymbol() + ")";
                    currencyCodes.add(currency.getCurrencyCode());
                    currencyCodesSymbols.add(listItem);
                    currencyCodesSymbolsName.add(listItem + " " + currency.getDisplayName());
                } catch (Exception ignored) {
                }
            }
            // Sort the list
            Collections.sort(currencyCodes);
            Collections.sort(currencyCodesSymbols);
            Collections.sort(currencyCodesSymbolsName);
            // Convert to String array
            mCurrencyCodesSymbolsName = currencyCodesSymbolsName.toArray(new String[currencyCodesSymbolsName.size()]);
        } else {
            // Older versions: collect the currencies by iterating over every locale
            ArrayList<String> currencies = new ArrayList<>();
            // Locales without a country make Currency.getInstance throw; the catch skips them.
            Locale[] locs = Locale.getAvailableLocales();
            for (Locale loc : locs) {
                try {
                    String val = Currency.getInstance(loc).getCurrencyCode();
                    // Many locales share a currency, so the contains check keeps each code only
                    // once.
                    if (!currencies.contains(val)) {
                        currencies.add(val);
                    }
                } catch (Exception ignored) {
                }
                Collections.sort(currencies);
            }
            // The codes are in sorted order by now, so the entries built here follow code order.
            for (String currencyCode : currencies) {
                try {
                    Currency currency = Currency.getInstance(currencyCode);
                    // Entries in this branch end with a trailing space, unlike those in the newer
                    // branch.
                    String listItem = currency.getCurrencyCode() + " (" + currency.getSymbol() + ") ";
                    currencyCodes.add(currency.getCurrencyCode());
                    currencyCodesSymbols.add(listItem);
                } catch (Exception ignored) {
                }
            }
            // Without display names, the names array reuses the code-and-symbol entries, so the
            // two arrays hold equal content.
            mCurrencyCodesSymbolsName = currencyCodesSymbols.toArray(new String[currencyCodesSymbols.size()]);
        }
        mCurrencyCodesSymbols = currencyCodesSymbols.toArray(new String[currencyCodesSymbols.size()]);
        mCurrencyCodes = currencyCodes.toArray(new String[currencyCodes.size()]);
    }

    public static CurrencySingleton get() {
        if(sCurrency == null) {
            sCurrency = new CurrencySingleton();
        }
        return sCurrency;
    }

    public String[] getCurrencyCodesSymbols() {
        return mCurrencyCodesSymbols;
    }

    public String[] getCurrencyCodes() {
        return mCurrencyCodes;
    }
    public String[] getCurrencyCodesSymbolsName() {
        return mCurrencyCodesSymbolsName;
    }
}
