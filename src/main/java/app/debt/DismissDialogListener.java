/*
 * Closes the dialog on any button press. The SettingsFragment passed to the constructor is not
 * kept.
 */
package app.debt;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    public DismissDialogListener(SettingsFragment settingsFragment) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
