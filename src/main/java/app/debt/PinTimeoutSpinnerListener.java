/*
 * Saves the PIN timeout chosen in a settings spinner, passing the raw row position to
 * SettingsFragment.
 */
package app.debt;

import android.view.View;
import android.widget.AdapterView;

public class PinTimeoutSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final SettingsFragment settingsFragment;
    public PinTimeoutSpinnerListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // The spinner position is stored unchanged as the timeout index, so the order of the
        // spinner entries defines what each stored index means.
        SettingsFragment.setPinTimeoutIndex(settingsFragment, position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
