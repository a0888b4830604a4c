/*
 * Builds, once through getInstance, three string arrays describing currencies the runtime knows:
 * ISO codes, "CODE (symbol)" labels and display labels. On Lollipop and later it walks
 * Currency.getAvailableCurrencies, and display labels add each currency's display name. Earlier
 * versions collect the distinct codes of the available locales' currencies, and the display labels
 * are the symbol labels alone. A currency whose lookup throws is skipped rather than failing the
 * whole catalog.
 */
package app.debt;

import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * A catalog of the available currencies: display names, symbol names and codes.
 */

public class CurrencyCatalog {

    /**
     * Created lazily by getInstance and then reused, so the currency lists are built once.
     */
    public static CurrencyCatalog instance;
    public String[] displayNames;
    public String[] symbolNames;
    public String[] currencyCodes;

    public CurrencyCatalog() {

        List<String> currencyNames = new ArrayList<>();
        List<String> symbolNames = new ArrayList<>();
        List<String> currencyCodes = new ArrayList<>();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            for(Currency currency : Currency.getAvailableCurrencies()) {
                try {
                    // Example under an en_US locale: "USD ($)", and with the display name added
                    // below, "USD ($) US Dollar".
                    String symbolName = currency.getCurrencyCode()
                            + " (" + currency.getSymbol() + ")";

                    currencyCodes.add(currency.getCurrencyCode());
                    symbolNames.add(symbolName);
                    currencyNames.add(symbolName + " " + currency.getDisplayName());

                } catch(Exception e2) {
                    //Ignore and continue - we don't want the whole app to fail because of this.
                }
            }

            Collections.sort(currencyCodes);
            Collections.sort(symbolNames);
            Collections.sort(currencyNames);

            displayNames = new String[currencyNames.size()];
            currencyNames.toArray(displayNames);
        } else { //Fall back to a list built from the available locales

            ArrayList<String> availableCurrencyCodes = new ArrayList<>();

            // Locales without a country have no currency, so Currency.getInstance throws for them
            // and the catch skips them; contains keeps each code only once.
            for(Locale locale : Locale.getAvailableLocales()) {
                try {
                    String code = Currency.getInstance(locale).getCurrencyCode();
                    if(!availableCurrencyCodes.contains(code))
                        availableCurrencyCodes.add(code);
                } catch(Exception exc) {
                    //Locale can't be mapped to Currency. Skip.
                }
                Collections.sort(availableCurrencyCodes);
            }

            for(String currencyCode : availableCurrencyCodes) {

                try {
                    Currency currency = Currency.getInstance(currencyCode);
                    String symbolName = currency.getCurrencyCode()
                            + " (" + currency.getSymbol() + ") ";

                    currencyCodes.add(currency.getCurrencyCode());
                    symbolNames.add(symbolName);

                } catch(Exception e2) {
                    //Ignore and continue.
                }
            }

            // Here the display names are simply the symbol labels.
            displayNames = new String[symbolNames.size()];
            symbolNames.toArray(displayNames);
        }

        //The currency codes are stored separately from the names.
        this.symbolNames = new String[symbolNames.size()];
        symbolNames.toArray(this.symbolNames);

        this.currencyCodes = new String[currencyCodes.size()];
        currencyCodes.toArray(this.currencyCodes);
    }

    public static CurrencyCatalog getInstance() {
        if(instance == null)
            instance = new CurrencyCatalog();

        return instance;
    }
}
