package app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.torrinor.pdm.paid.R;

import java.util.Calendar;
import java.util.Date;

public class DatePickerDialogFragment extends a.b.h.a.h
{
    // <editor-fold defaultstate="collapsed" desc="Constants">
    public final static String DateKey =
                                "com.torrinor.android.pdm.date";
    // </editor-fold>

    public Calendar c;

    @Override
    public Dialog h(Bundle savedInstanceState) {
        Date date = (Date) i_3.getSerializable(DateKey);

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

        View v = M().getLayoutInflater().inflate(
                R.layout.dialogfragment_date_picker, null);

        DatePicker dp =
                (DatePicker)v.findViewById(R.id.dialog_date_datePicker);

        dp.init(year, month, day,
                             new DateChangeListener(this));

        a.b.i.a.l.a_2 builder =
                new a.b.i.a.l.a_2(M(), R.style.datepicker);

        builder.a_5.z = v;
        builder.a_5.y = 0;
        builder.a_5.E = false;

        builder.b(android.R.string.ok, new DateOkListener(this));

        builder.a(android.R.string.cancel,
                                new DateCancelListener(this));

        return builder.a();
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
        f.g(args);
        return f;
    }

    // <editor-fold defaultstate="collapsed" desc="Callback methods">
    public static void sendResult(DatePickerDialogFragment f,
                                   int resultCode) {
        if (f.j_3 == null) {
            return;
        }

        Intent i = new Intent();
        // c is only assigned in h(), so the dialog must have been built first. set(year, month,
        // day) keeps the time of day, so the result carries the original date's hours and minutes.
        i.putExtra(DateKey, f.c.getTime());

        f.j_3.a(
                        f.l, resultCode, i);
    }
    // </editor-fold>
}
