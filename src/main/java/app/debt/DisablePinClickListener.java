/*
 * Opens CustomPinActivity in pin-disable mode when its view is clicked, starting it from the
 * settings fragment so that fragment's onActivityResult receives the outcome.
 */
package app.debt;

import android.content.Intent;
import android.view.View;

import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.torrinor.pdm.CustomPinActivity;

public class DisablePinClickListener implements View.OnClickListener {
    public final SettingsFragment settingsFragment;
    public DisablePinClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onClick(View v) {
        // The intent is built on the fragment's host activity, so the fragment must be attached
        // when the click happens.
        Intent pinIntent = new Intent(settingsFragment.getActivity(), CustomPinActivity.class);
        // Type 1 with request code 1005 keeps this result apart from the toggle's 1004.
        pinIntent.putExtra(AppLock.EXTRA_TYPE, AppLock.DISABLE_PINLOCK);
        settingsFragment.startActivityForResult(pinIntent, 1005);
    }
}
