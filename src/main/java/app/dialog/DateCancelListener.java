/*
 * Ignores the cancel click, so the date dialog closes without sending any result.
 */
package app.dialog;

import android.content.DialogInterface;

public class DateCancelListener implements DialogInterface.OnClickListener
{
    public DateCancelListener (DatePickerDialogFragment fragment) { }

    @Override
    public void onClick(DialogInterface dialog, int which) { }
}
