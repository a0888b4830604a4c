package app.debt;

import android.view.View;

/**
 * Opens the import picker only when checkReadStorageFor returns true. Otherwise the click does
 * nothing.
 */
public class GuardedClickListener implements View.OnClickListener {
    public final SettingsFragment settingsFragment;
    public GuardedClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onClick(View view) {
        boolean canWrite = SettingsFragment.checkReadStorageFor(settingsFragment);
        if (canWrite) {
            SettingsFragment.launchImportPickerFor(settingsFragment);
        }
    }
}
