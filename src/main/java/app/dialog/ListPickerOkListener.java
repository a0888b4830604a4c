/*
 * When OK is pressed, sends the checked item's index to the target fragment with RESULT_OK. If no
 * item was tapped, the starting index is sent.
 */
package app.dialog;

import android.content.DialogInterface;

// <editor-fold defaultstate="collapsed" desc="Listener class">
public class ListPickerOkListener implements DialogInterface.OnClickListener
{
    public final ListPickerDialogFragment fragment;

    public ListPickerOkListener(ListPickerDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        ListPickerDialogFragment.sendResult(
                                                fragment,
                                                android.app.Activity.RESULT_OK);
    }
}
// </editor-fold>
