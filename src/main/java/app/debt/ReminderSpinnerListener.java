/*
 * Stores the reminder value chosen in a settings spinner into SettingsFragment's static
 * reminderMinutes. The value is looked up by spinner position in getReminderValues of the given
 * fragment. When the selection is cleared, the stored value stays as it was.
 */
package app.debt;

import android.view.View;
import android.widget.AdapterView;

public class ReminderSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final SettingsFragment settingsFragment;
    public ReminderSpinnerListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Writes the static reminderMinutes directly. Spinner positions must line up with the
        // getReminderValues array.
        SettingsFragment.reminderMinutes = SettingsFragment.getReminderValues(settingsFragment)[position];
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
