/*
 * Writes each date the picker reports into the transaction dialog's date Calendar, so OK saves it.
 * The time of day already in that Calendar is kept.
 */
package app.dialog;

import android.widget.DatePicker;

// --- Date changed listener that is called every time date changes.
public class TransactionDateListener implements DatePicker.OnDateChangedListener
{
    public final TransactionDialogFragment fragment;

    public TransactionDateListener(TransactionDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month,
            int day) {
        TransactionDialogFragment.getDate(fragment).set(year, month, day);
    }
}
