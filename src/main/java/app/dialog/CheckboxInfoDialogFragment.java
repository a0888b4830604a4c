package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torrinor.pdm.paid.R;

/** Fragment class used to show info with checkbox.
 */
public class CheckboxInfoDialogFragment extends android.support.v4.app.DialogFragment {
    // <editor-fold defaultstate="collapsed" desc="Constants">
    public static final String BundleKeyMessageResId =
                                "com.torrinor.android.pdm.message";
    public static final String BundleKeyCheckboxResId =
                                "com.torrinor.android.pdm.checkbox";
    public static final String BundleKeySetting =
                                "com.torrinor.android.pdm.setting";
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Variables">
    public CheckBox checkBox;
    public String settingKey;

    // </editor-fold>

    /**
     * Creates a new instance of CheckboxInfoDialogFragment class.
     */
    public static CheckboxInfoDialogFragment newInstance(
                                    int messageResId,
                                    Integer checkboxResId,
                                    String setting) {
        Bundle args = new Bundle();
        args.putInt(BundleKeyMessageResId, messageResId);
        // 0 means there is no checkbox text, and onCreateDialog() then hides the checkbox.
        args.putInt(BundleKeyCheckboxResId,
                                checkboxResId != null ? checkboxResId : 0);
        // A null setting leaves the key absent, so onCreateDialog() reads settingKey back as null and the OK
        // button saves nothing.
        if (setting != null) {
            args.putString(BundleKeySetting, setting);
        }

        CheckboxInfoDialogFragment f = new CheckboxInfoDialogFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(getActivity());

        // This read has no default, so a missing key would give 0, but newInstance always writes
        // the key.
        int messageRes = getArguments().getInt(BundleKeyMessageResId);

        int checkboxRes = getArguments().getInt(BundleKeyCheckboxResId, 0);
        // Read in onCreateDialog() rather than onCreate(), so settingKey stays null until the dialog is built.
        settingKey = getArguments().getString(BundleKeySetting, null);

        View v = getActivity().getLayoutInflater().inflate(
                R.layout.dialogfragment_info_checkbox, null);

        builder.setView(v);

        TextView messageTextView =
                (TextView)v.findViewById(R.id.infoDialog_messageTextView);

        messageTextView.setText(messageRes);

        checkBox =
                (CheckBox)v.findViewById(R.id.infoDialog_hideDialogCheckBox);

        if (checkboxRes != 0) {
            // Update checkbox text.
            checkBox.setText(checkboxRes);
        }
        else {
            // Hide the checkbox.
            checkBox.setVisibility(View.GONE);
        }

        Button okButton =
                (Button)v.findViewById(R.id.infoDialog_OkButton);

        okButton.setOnClickListener(new CheckboxOkListener(this));

        return builder.create();
    }

    /**
     * Stores the checkbox state as a boolean under settingKey in the private "MySettingsFile"
     * preferences, and apply() writes it asynchronously. Call this only after onCreateDialog() has set
     * checkBox, and only with a non-null settingKey.
     */
    public static void saveSetting(CheckboxInfoDialogFragment f) {
        SharedPreferences sharedPref =
                    f.getActivity().getSharedPreferences("MySettingsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(f.settingKey, f.checkBox.isChecked());

        editor.apply();
    }
}
