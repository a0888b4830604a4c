/*
 * A single-choice list dialog whose items come from an array resource, with a title resource and
 * an initially checked index. Tapping an item only records its index in mSelected and leaves the
 * dialog open. Pressing OK sends that index to the target fragment under EXTRA_LIST_CHOICE with
 * RESULT_OK. An optional Cancel button closes the dialog and sends nothing, so the target only
 * ever hears about confirmed choices.
 */
package com.torrinor.pdm.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class ListPickerDialogFragment extends DialogFragment {
    public static final String EXTRA_ARRAY_LIST = "com.torrinor.android.pdm.array_list";
    public static final String EXTRA_LIST_PICKER_TITLE = "com.torrinor.android.pdm.list_picker_title";
    public static final String EXTRA_LIST_CHOICE = "com.torrinor.android.pdm.list_choice";
    public static final String EXTRA_CANCEL_BUTTON = "com.torrinor.android.pdm.cancel";

    /**
     * Index into the array resource. It is seeded from the arguments in onCreateDialog and then
     * overwritten by each item tap.
     */
    private int mSelected;

    /**
     * listChoice is the checked position passed to setSingleChoiceItems, where -1 means no item is
     * checked. If the user then presses OK without tapping, -1 is what the target receives.
     */
    public static ListPickerDialogFragment newInstance(int arrayId, int listPickerTitle, int listChoice, boolean cancelButton) {

        Bundle args = new Bundle();

        args.putInt(EXTRA_ARRAY_LIST, arrayId);
        args.putInt(EXTRA_LIST_PICKER_TITLE, listPickerTitle);
        args.putInt(EXTRA_LIST_CHOICE, listChoice);
        args.putBoolean(EXTRA_CANCEL_BUTTON, cancelButton);

        ListPickerDialogFragment fragment = new ListPickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void sendResult(int resultCode) {
        if (getTargetFragment() == null)
            return;

        Intent i = new Intent();

        // The argument key is reused as the result key, so the target reads the chosen index under
        // the same name it passed in.
        i.putExtra(EXTRA_LIST_CHOICE, mSelected);

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int arrayId = getArguments().getInt(EXTRA_ARRAY_LIST);
        // Each time the dialog is built, the selection starts from the argument value, not from a
        // previous tap.
        mSelected = getArguments().getInt(EXTRA_LIST_CHOICE);
        boolean showCancelButton = getArguments().getBoolean(EXTRA_CANCEL_BUTTON);
        int listPickerTitle = getArguments().getInt(EXTRA_LIST_PICKER_TITLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(listPickerTitle)
                .setSingleChoiceItems(arrayId, mSelected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSelected = which;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        sendResult(Activity.RESULT_OK);
                    }
                });
        // The Cancel handler is empty: the dialog closes on its own and no result reaches the
        // target.
        if (showCancelButton) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        }

        return builder.create();
    }

}
