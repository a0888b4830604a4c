/*
 * Shows a titled single-choice list from a string-array resource with one item checked, and
 * reports the index the user confirms. newInstance packs the array, the title, the starting index
 * and whether to offer Cancel into the arguments, and onCreateDialog reads them back and wires the
 * listeners. Each item tap only stores its index in listChoice through setListChoice. Only OK
 * calls sendResult, which puts listChoice into the result Intent for the target fragment.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

/** Dialog fragment that provides list of strings, as configured in arrays,
 * for the user to choose from.
 * 
 * 
 */

public class ListPickerDialogFragment extends android.support.v4.app.DialogFragment
{
    // <editor-fold defaultstate="collapsed" desc="Constants">
    public static final String BundleKeyListPickerArrayResId =
                                "com.torrinor.android.pdm.array_list";
    public static final String BundleKeyListPickerTitleResId =
                                "com.torrinor.android.pdm.list_picker_title";
    /**
     * Serves both as the argument key for the starting index and as the extra key for the chosen
     * index in the result Intent.
     */
    public static final String BundleKeyListPickerCurrentItem =
                                "com.torrinor.android.pdm.list_choice";
    public static final String BundleKeyCancelGiven =
                                "com.torrinor.android.pdm.cancel";
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Variables">
    public int listChoice; // Currently selected item.
    // </editor-fold>

    /**
     * Creates a new instance of ListPickerDialogFragment class.
     */
    public static ListPickerDialogFragment newInstance(
                                    int arrayResId,
                                    int titleResId,
                                    int currentItem,
                                    boolean cancelGiven) {
        Bundle args = new Bundle();
        args.putInt(BundleKeyListPickerArrayResId, arrayResId);
        args.putInt(BundleKeyListPickerTitleResId, titleResId);
        args.putInt(BundleKeyListPickerCurrentItem, currentItem);
        args.putBoolean(BundleKeyCancelGiven, cancelGiven);

        ListPickerDialogFragment f = new ListPickerDialogFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int arrayRes = getArguments().getInt(
                                                BundleKeyListPickerArrayResId);

        // Reset from the arguments each time the dialog is built, because taps are never written
        // back to the arguments, so an unconfirmed tap is lost when the dialog is rebuilt.
        listChoice =  getArguments().getInt(BundleKeyListPickerCurrentItem);

        boolean cancelGiven = getArguments().getBoolean(
                                                BundleKeyCancelGiven);
        int titleRes = getArguments().getInt(
                                                BundleKeyListPickerTitleResId);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

        builder.setTitle(titleRes);

        final CharSequence[] items =
                builder.getContext().getResources().getTextArray(arrayRes);

        // Single-choice list with the current item checked.
        builder.setSingleChoiceItems(items, listChoice,
                                new ListPickerItemListener(this));

        builder.setPositiveButton(android.R.string.ok,
                                new ListPickerOkListener(this));

        // Without cancelGiven only the OK button is offered.
        if (cancelGiven) {
            builder.setNegativeButton(android.R.string.cancel,
                                new ListPickerCancelListener(this));
        }

        return builder.create();
    }

    // <editor-fold defaultstate="collapsed" desc="Callback methods">
    public static void sendResult(ListPickerDialogFragment f,
                                   int resultCode) {
        // With no target fragment the choice goes nowhere.
        if (f.getTargetFragment() == null) {
            return;
        }

        Intent i = new Intent();
        // Example: picking the third item and pressing OK sends 2, since indices start at 0.
        i.putExtra(BundleKeyListPickerCurrentItem, f.listChoice);

        f.getTargetFragment().onActivityResult(
                        f.getTargetRequestCode(), resultCode, i);
    }
    // </editor-fold>

    public static int setListChoice(ListPickerDialogFragment f, int id) {
        // Called by the item listener on every tap, and the value waits here until OK sends it.
        f.listChoice = id;
        return f.listChoice;
    }
}
