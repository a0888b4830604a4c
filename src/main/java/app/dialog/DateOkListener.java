/*
 * When OK is pressed, sends the picked date to the target fragment with RESULT_OK. If no target
 * fragment is set, nothing is sent.
 */
package app.dialog;

import android.content.DialogInterface;

// <editor-fold defaultstate="collapsed" desc="Listener class">
public class DateOkListener implements DialogInterface.OnClickListener
{
    public final DatePickerDialogFragment fragment;

    public DateOkListener(DatePickerDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DatePickerDialogFragment.sendResult(
                fragment,
                android.app.Activity.RESULT_OK);
    }
}
// </editor-fold>
