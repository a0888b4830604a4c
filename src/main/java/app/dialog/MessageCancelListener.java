/*
 * Reports a Cancel press to the target fragment as RESULT_CANCELED with an empty Intent. Nothing
 * is sent when the fragment has no target.
 */
package app.dialog;

import android.content.DialogInterface;

public class MessageCancelListener implements DialogInterface.OnClickListener
{
    public final MessageDialogFragment fragment;

    public MessageCancelListener(MessageDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MessageDialogFragment.sendResult(
                                        fragment,
                                        android.app.Activity.RESULT_CANCELED);
    }
}
