/*
 * Opens the app's url string resource in any activity that handles ACTION_VIEW, started from the
 * settings fragment.
 */
package app.debt;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.torrinor.pdm.paid.R;

public class OpenUrlClickListener implements View.OnClickListener {
    public final SettingsFragment settingsFragment;
    public OpenUrlClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onClick(View v) {
        settingsFragment.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(settingsFragment.getString(R.string.url))));
    }
}
