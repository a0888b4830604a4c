/*
 * A two-button confirmation dialog whose message and button labels are string resource ids passed
 * through fragment arguments. newInstance fills in default labels and stores the ids, onCreate
 * copies them into fields, and onCreateDialog builds an AlertDialog from those fields. Either
 * button reports to the target fragment's onActivityResult with the target request code and an
 * empty Intent: RESULT_OK for the positive button, RESULT_CANCELED for the negative one. The
 * caller must set a target fragment before showing the dialog, or the choice is dropped.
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

public class AlertDialogFragment extends DialogFragment {
    public static final String EXTRA_OK = "com.torrinor.android.pdm.ok";
    public static final String EXTRA_MESSAGE = "com.torrinor.android.pdm.message";
    public static final String EXTRA_CANCEL = "com.torrinor.android.pdm.cancel";

    private int mOk;
    private int mCancel;
    private int mMessage;

    /**
     * A null ok or cancel is replaced by the app's default button strings. message is unboxed into
     * putInt, so passing null throws a NullPointerException.
     */
    public static AlertDialogFragment newInstance(Integer ok, Integer cancel, Integer message) {

        Bundle args = new Bundle();

        Integer _ok, _cancel;
        _ok = (ok == null) ? R.string.ok_button : ok;
        _cancel = (cancel == null) ? R.string.cancel_button : cancel;

        args.putInt(EXTRA_OK, _ok);
        args.putInt(EXTRA_CANCEL, _cancel);
        args.putInt(EXTRA_MESSAGE, message);

        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading from the arguments rather than from constructor parameters lets the values come
        // back when the framework recreates the fragment.
        mOk = getArguments().getInt(EXTRA_OK);
        mCancel = getArguments().getInt(EXTRA_CANCEL);
        mMessage = getArguments().getInt(EXTRA_MESSAGE);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Add action buttons
        builder.setMessage(mMessage)
                .setPositiveButton(mOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        sendResult(Activity.RESULT_OK);
                    }
                })
                .setNegativeButton(mCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sendResult(Activity.RESULT_CANCELED);
                    }
                });
        return builder.create();
    }


    private void sendResult(int resultCode) {
        // With no target fragment the click is silently discarded, but the dialog still closes.
        if (getTargetFragment() == null)
            return;

        // The Intent carries no extras; the result code alone tells the target which button was
        // pressed.
        Intent i = new Intent();

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }
}
