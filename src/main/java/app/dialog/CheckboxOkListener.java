package app.dialog;

import android.view.View;

public class CheckboxOkListener implements View.OnClickListener
{
    public final CheckboxInfoDialogFragment fragment;

    public CheckboxOkListener(CheckboxInfoDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * Without a setting key nothing is saved. dismiss() is called either way.
     */
    @Override
    public void onClick(View v) {
        if (fragment.settingKey != null) {
            // Save this choice in application settings file
            CheckboxInfoDialogFragment.saveSetting(fragment);
        }

        fragment.dismiss();
    }
}
