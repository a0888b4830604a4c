/*
 * Handles the PIN toggle in settings. In one edition case it runs the restore activity; otherwise
 * it opens CustomPinActivity, in one mode when a PIN is already set and another when none is.
 */
package app.debt;

import android.content.Intent;
import android.view.View;

import com.torrinor.pdm.CustomPinActivity;

public class PinToggleClickListener implements View.OnClickListener {

    public final SettingsFragment settingsFragment;
    public PinToggleClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onClick(View v) {
        // The restore path is taken only when the edition disables PIN by default and adsEnabled
        // is false.
        if(AppEdition.DEFAULT_PIN_STATE == AppEdition.PinState.DISABLED && !SettingsFragment.getSettings(settingsFragment).adsEnabled) {
            SettingsFragment.runRestoreActivity(settingsFragment);
        }
        else {
            Intent pinIntent = new Intent(settingsFragment.getActivity(), CustomPinActivity.class);

            // Type 2 is sent when a PIN is already enabled and type 0 when none is. Both modes
            // return through the same request code, 1004.
            if(SettingsFragment.isPinEnabled(settingsFragment)) {
                pinIntent.putExtra("type", 2);
                settingsFragment.startActivityForResult(pinIntent, 1004);
            }
            else {
                pinIntent.putExtra("type", 0);
                settingsFragment.startActivityForResult(pinIntent, 1004);
            }
        }
    }
}
