/*
 * Ignores the cancel click, so the list dialog closes and no result reaches the target.
 */
package app.dialog;

import android.content.DialogInterface;

public class ListPickerCancelListener implements DialogInterface.OnClickListener
{
    public ListPickerCancelListener(ListPickerDialogFragment fragment) { }

    @Override
    public void onClick(DialogInterface dialog, int id) { }
}
