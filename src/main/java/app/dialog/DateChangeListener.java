package app.dialog;

import android.widget.DatePicker;

public class DateChangeListener implements DatePicker.OnDateChangedListener
{
    public final DatePickerDialogFragment fragment;

    public DateChangeListener(DatePickerDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * Keeps c and the stored DateKey value in step. A later onCreateDialog() then rebuilds the picker from the
     * picked date instead of the one given to newInstance.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        DatePickerDialogFragment.getCalendar(fragment)
                                            .set(year, monthOfYear, dayOfMonth);

        fragment.getArguments().putSerializable(
                DatePickerDialogFragment.DateKey,
                DatePickerDialogFragment.getCalendar(fragment).getTime());
    }
}
