/*
 * Runs SettingsFragment's restore activity on any click, with no edition or settings check, unlike
 * PinToggleClickListener.
 */
package app.debt;

import android.view.View;

public class TriggerClickListener implements View.OnClickListener {
    public final SettingsFragment settingsFragment;
    public TriggerClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onClick(View v) {
        SettingsFragment.runRestoreActivity(settingsFragment);
    }
}
