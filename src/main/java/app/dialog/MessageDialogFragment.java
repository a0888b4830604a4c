/*
 * Shows a message with an optional title, icon and up to two buttons, all given as resource ids,
 * and reports which button was pressed. newInstance turns each null id except the message into 0.
 * onCreate copies the arguments into fields, and onCreateDialog leaves out any part whose id is 0.
 * OK and Cancel clicks go through their listeners to sendResult, which gives the target fragment
 * only a result code and an empty Intent.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.torrinor.pdm.paid.R;

/** Class that implements generic message dialog.
 *
 */
public class MessageDialogFragment extends android.support.v4.app.DialogFragment {
    // <editor-fold defaultstate="collapsed" desc="Constants">

    public static final String BundleKeyOkTextResId =
                                "com.torrinor.android.pdm.ok";
    public static final String BundleKeyCancelTextResId =
                                "com.torrinor.android.pdm.cancel";
    public static final String BundleKeyMessageResId =
                                "com.torrinor.android.pdm.message";
    public static final String BundleKeyTitleResId =
                                "com.torrinor.android.pdm.title";
    public static final String BundleKeyIconResId =
                                "com.torrinor.android.pdm.icon";
    // </editor-fold>

    public int okTextRes;
    public int cancelTextRes;
    public int messageRes;
    public int titleRes;
    public int iconRes;

    /**
     * Creates a new instance of MessageDialogFragment class.
     */
    public static MessageDialogFragment newInstance(Integer okTextResId,
                                                  Integer cancelTextResId,
                                                  Integer messageResId,
                                                  Integer titleResId,
                                                  Integer iconResId) {
        Bundle args = new Bundle();
        // A null becomes 0 rather than a missing key. onCreate() then reads 0 and no OK button is shown,
        // because the R.string.ok default in onCreate() only applies when the key is absent.
        args.putInt(BundleKeyOkTextResId,
                                okTextResId != null ? okTextResId : 0);
        // The same rule holds for Cancel: passing null means no Cancel button.
        args.putInt(BundleKeyCancelTextResId,
                                cancelTextResId != null ? cancelTextResId : 0);
        // Unlike the other ids, messageResId is unboxed directly, so callers must pass a non-null
        // id.
        args.putInt(BundleKeyMessageResId, messageResId);
        args.putInt(BundleKeyTitleResId, titleResId != null ? titleResId : 0);
        args.putInt(BundleKeyIconResId, iconResId != null ? iconResId : 0);

        MessageDialogFragment f = new MessageDialogFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Reads the arguments here, before onCreateDialog runs, so the fields are set when the dialog
     * is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These defaults take effect only when a key is missing from the arguments, and
        // newInstance writes all five keys.
        okTextRes = getArguments().getInt(BundleKeyOkTextResId,
                R.string.ok);

        cancelTextRes = getArguments().getInt(BundleKeyCancelTextResId,
                R.string.cancel);

        messageRes = getArguments().getInt(BundleKeyMessageResId,
                R.string.dash);

        titleRes = getArguments().getInt(BundleKeyTitleResId, 0);

        iconRes = getArguments().getInt(BundleKeyIconResId, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(getActivity());

        // Id 0 is never a valid resource, so each optional part is set only when its id is
        // non-zero.
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }

        if (iconRes != 0) {
            builder.setIcon(iconRes);
        }

        builder.setMessage(messageRes);

        // Example: newInstance(null, R.string.cancel, msg, null, null) shows the message with only
        // a Cancel button and no title or icon.
        if (okTextRes != 0) {
            builder.setPositiveButton(okTextRes,
                        new MessageOkListener(this));
        }

        if (cancelTextRes != 0) {
            builder.setNegativeButton(cancelTextRes,
                        new MessageCancelListener(this));
        }

        return builder.create();
    }

    // <editor-fold defaultstate="collapsed" desc="Callback methods">
    public static void sendResult(MessageDialogFragment f,
                                   int resultCode) {
        // When the target is null, nothing is sent and the call returns quietly.
        if (f.getTargetFragment() == null) {
            return;
        }

        // The Intent carries no extras, so the target learns only the result code and the request
        // code.
        Intent i = new Intent();

        f.getTargetFragment().onActivityResult(
                        f.getTargetRequestCode(), resultCode, i);
    }
    // </editor-fold>
}
