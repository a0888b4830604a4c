/*
 * Reports an OK press to the target fragment as RESULT_OK with an empty Intent. When the fragment
 * has no target, the click just closes the dialog.
 */
package app.dialog;

import android.content.DialogInterface;

// <editor-fold defaultstate="collapsed" desc="Listener class">
public class MessageOkListener implements DialogInterface.OnClickListener
{
    public final MessageDialogFragment fragment;

    public MessageOkListener(MessageDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MessageDialogFragment.sendResult(
                                                fragment,
                                                android.app.Activity.RESULT_OK);
    }
}
// </editor-fold>
