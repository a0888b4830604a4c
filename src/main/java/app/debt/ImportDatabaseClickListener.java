/*
 * Opens the database import picker on a click, but only when SettingsFragment reports that storage
 * can be read. Otherwise the click does nothing here.
 */
package app.debt;

import android.view.View;

public class ImportDatabaseClickListener implements View.OnClickListener {
    public final SettingsFragment settingsFragment;
    public ImportDatabaseClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onClick(View view) {
        boolean canRead = SettingsFragment.checkReadStorageFor(settingsFragment);
        if (canRead) {
            SettingsFragment.launchImportPickerFor(settingsFragment);
        }
    }
}
