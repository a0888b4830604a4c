/*
 * Saves the currency picked in a settings spinner by turning the selected row into a currency code
 * through SettingsFragment.
 */
package app.debt;

import android.view.View;
import android.widget.AdapterView;

public class CurrencySpinnerListener implements AdapterView.OnItemSelectedListener {
    public final SettingsFragment settingsFragment;
    public CurrencySpinnerListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The spinner position indexes straight into the fragment's currency-code array, so the
        // spinner rows must be in the same order as that array.
        SettingsFragment.setCurrency(settingsFragment, SettingsFragment.getCurrencyCodes(settingsFragment)[position]);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
