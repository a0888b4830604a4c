/*
 * A confirmation dialog with a message, two buttons and an optional title and icon, all given as
 * resource ids through fragment arguments. newInstance stores defaults for missing button labels
 * and leaves out the title and icon keys when they are null. onCreate reads all five values, with
 * absent keys read as 0, and onCreateDialog adds only the parts that are non-zero. Only the
 * positive button reports anything: it sends RESULT_OK to the target fragment. The negative button
 * just closes the dialog. The extra keys use the same strings as AlertDialogFragment's.
 */
package com.torrinor.pdm.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.torrinor.pdm.R;

/**
 * Like AlertDialogFragment, with an optional title and icon.
 */
public class TitledAlertDialogFragment extends DialogFragment {
    public static final String EXTRA_OK = "com.torrinor.android.pdm.ok";
    public static final String EXTRA_MESSAGE = "com.torrinor.android.pdm.message";
    public static final String EXTRA_CANCEL = "com.torrinor.android.pdm.cancel";
    public static final String EXTRA_TITLE = "com.torrinor.android.pdm.title";
    public static final String EXTRA_ICON = "com.torrinor.android.pdm.icon";

    private int mOk;
    private int mCancel;
    private int mMessage;
    private int mTitle;
    private int mIcon;

    /**
     * Null ok or cancel fall back to the default button strings. message is unboxed into putInt,
     * so it must not be null.
     */
    public static TitledAlertDialogFragment newInstance(Integer ok, Integer cancel, Integer message,
                                                    Integer title, Integer icon) {

        Bundle args = new Bundle();

        Integer _ok, _cancel;
        _ok = (ok == null) ? R.string.ok_button : ok;
        _cancel = (cancel == null) ? R.string.cancel_button : cancel;

        args.putInt(EXTRA_OK, _ok);
        args.putInt(EXTRA_CANCEL, _cancel);
        args.putInt(EXTRA_MESSAGE, message);
        // Omitting the key, rather than storing a value, is what marks the title as absent for
        // onCreate.
        if (title != null)
            args.putInt(EXTRA_TITLE, title);
        if (icon != null)
            args.putInt(EXTRA_ICON, icon);

        TitledAlertDialogFragment fragment = new TitledAlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOk = getArguments().getInt(EXTRA_OK);
        mCancel = getArguments().getInt(EXTRA_CANCEL);
        mMessage = getArguments().getInt(EXTRA_MESSAGE);
        // Bundle.getInt returns 0 for a missing key, so an omitted title or icon reads as 0 here.
        mTitle = getArguments().getInt(EXTRA_TITLE);
        mIcon = getArguments().getInt(EXTRA_ICON);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // 0 means no title was given; the icon below uses the same rule.
        if (mTitle != 0)
            builder.setTitle(mTitle);
        if (mIcon != 0)
            builder.setIcon(mIcon);

        builder.setMessage(mMessage)
                .setPositiveButton(mOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        sendResult(Activity.RESULT_OK);
                    }
                })
                .setNegativeButton(mCancel, new DialogInterface.OnClickListener() {
                    // The empty handler lets the dialog close with no result, so the target never
                    // receives RESULT_CANCELED.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        return builder.create();
    }


    private void sendResult(int resultCode) {
        // With no target fragment the positive click is discarded after the dialog closes.
        if (getTargetFragment() == null)
            return;

        Intent i = new Intent();

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }
}
