package app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.torrinor.pdm.paid.R;

import java.util.Calendar;
import java.util.Date;

public class DatePickerDialogFragment extends android.support.v4.app.DialogFragment
{
    // <editor-fold defaultstate="collapsed" desc="Constants">
    public final static String DateKey =
                                "com.torrinor.android.pdm.date";
    // </editor-fold>

    public Calendar c;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Date date = (Date) getArguments().getSerializable(DateKey);

        // A null date, including from newInstance(null), opens the picker on the current date.
        c = Calendar.getInstance();
        if (date != null) {
            c.setTime(date);
        }

        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (March is 2), the same range DatePicker.init takes, so it
        // is passed on unchanged.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        View v = getActivity().getLayoutInflater().inflate(
                R.layout.dialogfragment_date_picker, null);

        DatePicker dp =
                (DatePicker)v.findViewById(R.id.dialog_date_datePicker);

        dp.init(year, month, day,
                             new DateChangeListener(this));

        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.datepicker);

        builder.setView(v);

        builder.setPositiveButton(android.R.string.ok, new DateOkListener(this));

        builder.setNegativeButton(android.R.string.cancel,
                                new DateCancelListener(this));

        return builder.create();
    }

    // <editor-fold defaultstate="collapsed" desc="Helpers">
    public static Calendar getCalendar(DatePickerDialogFragment f) {
        return f.c;
    }
    // </editor-fold>

    /**
     * Creates a new instance of DatePickerFragment class from provided date.
     */
    public static DatePickerDialogFragment newInstance(Date date) {
        Bundle args = new Bundle();
        args.putSerializable(DateKey, date);

        DatePickerDialogFragment f = new DatePickerDialogFragment();
        f.setArguments(args);
        return f;
    }

    // <editor-fold defaultstate="collapsed" desc="Callback methods">
    public static void sendResult(DatePickerDialogFragment f,
                                   int resultCode) {
        if (f.getTargetFragment() == null) {
            return;
        }

        Intent i = new Intent();
        // c is only assigned in onCreateDialog(), so the dialog must have been built first. set(year, month,
        // day) keeps the time of day, so the result carries the original date's hours and minutes.
        i.putExtra(DateKey, f.c.getTime());

        f.getTargetFragment().onActivityResult(
                        f.getTargetRequestCode(), resultCode, i);
    }
    // </editor-fold>
}
