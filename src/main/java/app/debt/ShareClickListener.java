/*
 * Shares the app's promotional text through a system chooser. It uses the same string resources as
 * the share item in MainFragment's menu.
 */
package app.debt;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.torrinor.pdm.paid.R;

public class ShareClickListener implements View.OnClickListener {

    public final SettingsFragment settingsFragment;
    public ShareClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The url string resource is placed into the share text as a format argument, and the
            // subject comes from its own resource.
            shareIntent.putExtra(Intent.EXTRA_TEXT, settingsFragment.getResources().getString(R.string.main_intent_text, settingsFragment.getResources().getString(R.string.url)));
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, settingsFragment.getResources().getString(R.string.main_intent_subject));
            shareIntent.setType("text/plain");
            Intent chooser = Intent.createChooser(shareIntent, settingsFragment.getString(R.string.main_intent_chooser_title));
            settingsFragment.startActivity(chooser);
        }
        catch(ActivityNotFoundException exception) {

        }
    }
}
