/*
 * An information dialog built from a custom layout with a message, a checkbox and its own OK
 * button. A listener mirrors the checkbox state into a small holder object. When OK is clicked,
 * the result goes out through sendResult and the dialog is dismissed. If a target fragment is set,
 * it gets RESULT_OK through onActivityResult with an empty Intent, and the checked state is not
 * passed on. Otherwise the hosting activity receives the checked flag through the
 * positiveClickListener callback.
 */
package com.torrinor.pdm.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torrinor.pdm.R;

public class InfoCheckboxDialogFragment extends DialogFragment {
    public static final String EXTRA_MESSAGE_TEXT = "com.torrinor.android.pdm.message";
    public static final String EXTRA_CHECKBOX_TEXT = "com.torrinor.android.pdm.checkbox";

    /**
     * A mutable holder lets the anonymous checkbox listener and OK listener share state: they can
     * only capture final locals. It starts as false and changes only through the checkbox
     * listener.
     */
    class Checkbox {
        private boolean mChecked;

        public Checkbox() { }
        public void setChecked(boolean checked) {
            this.mChecked = checked;
        }
        public boolean isChecked() {
            return mChecked;
        }
    }


    public static InfoCheckboxDialogFragment newInstance(int message, int checkbox) {

        Bundle args = new Bundle();

        args.putInt(EXTRA_MESSAGE_TEXT, message);
        args.putInt(EXTRA_CHECKBOX_TEXT, checkbox);

        InfoCheckboxDialogFragment fragment = new InfoCheckboxDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * checked reaches the caller only on the activity path. When no target is set, the host
     * activity must implement positiveClickListener, because the cast throws a ClassCastException
     * otherwise and the catch below handles only NoSuchMethodError.
     */
    private void sendResult(int resultCode, boolean checked) {
        if (getTargetFragment() != null) {
            Intent i = new Intent();
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
        } else {
            // Without a target fragment, the hosting activity receives the
            // result through the positiveClickListener callback
            try {
                ((positiveClickListener)getActivity()).doPositiveClick(checked);
            }
            catch (NoSuchMethodError ex) { }
        }
    }

    /**
     * Callback a hosting activity implements to receive the checkbox state when no target fragment
     * is set.
     */
    public interface positiveClickListener {
        void doPositiveClick(boolean checked);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        int messageText = getArguments().getInt(EXTRA_MESSAGE_TEXT);
        int checkboxText = getArguments().getInt(EXTRA_CHECKBOX_TEXT);
        // A new holder is made each time the dialog is built, so the recorded state starts as
        // false again after recreation.
        final Checkbox checkboxState = new Checkbox();

        // The layout is inflated without a parent and handed to the builder, which supplies the
        // dialog frame.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialogfragment_info_checkbox, null);
        builder.setView(v);

        TextView dialogText = (TextView)v.findViewById(R.id.infoDialog_messageTextView);
        dialogText.setText(messageText);

        CheckBox checkbox = (CheckBox)v.findViewById(R.id.infoDialog_hideDialogCheckBox);
        checkbox.setText(checkboxText);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkboxState.setChecked(isChecked);
            }
        });

        // OK is a button inside the layout, not a builder button, so the click handler must call
        // dismiss() itself or the dialog would stay open.
        Button btn = (Button)v.findViewById(R.id.infoDialog_OkButton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult(Activity.RESULT_OK, checkboxState.isChecked());
                dismiss();
            }
        });

        return builder.create();
    }
}
