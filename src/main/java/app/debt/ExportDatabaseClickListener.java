/*
 * Click handler for the held SettingsFragment, where both the storage check and the picker launch
 * are static SettingsFragment methods called with that fragment.
 */
package app.debt;

import android.view.View;

public class ExportDatabaseClickListener implements View.OnClickListener {

    public final SettingsFragment settingsFragment;
    public ExportDatabaseClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onClick(View v) {
        // Opens the export picker only when checkWriteStorageFor returns true.
        boolean canWrite = SettingsFragment.checkWriteStorageFor(settingsFragment);
        // A false result ends the click with no further action here.
        if (canWrite) {
            SettingsFragment.launchExportPickerFor(settingsFragment);
        }
    }
}
