/*
 * A DialogFragment that builds its DatePickerDialog only in onCreateDialog, from the fields the
 * setters filled. So setValues, setDateMin and setDateMax must all run before show. The picker
 * opens at the year, month and day of the given Calendar, and its choice goes to the supplied
 * OnDateSetListener.
 */
package com.gallazo.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

import java.util.Calendar;

/**
 * A date picker dialog opened at the given date, limited to [dateMin, dateMax] (epoch
 * milliseconds). Call setValues, setDateMin and setDateMax before show.
 */
public class DatePickerFragment extends DialogFragment {

    private Context context;
    private DatePickerDialog.OnDateSetListener listener;
    private Calendar calendar;
    private long dateMin;
    private long dateMax;

    public void setValues(Context context, DatePickerDialog.OnDateSetListener listener, Calendar calendar) {
        this.context = context;
        this.listener = listener;
        this.calendar = calendar;
    }

    public void setDateMin(long dateMin) {
        this.dateMin = dateMin;
    }

    public void setDateMax(long dateMax) {
        this.dateMax = dateMax;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it passes through
        // unchanged.
        DatePickerDialog dialog = new DatePickerDialog(context, listener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Both bounds are epoch milliseconds, exactly as the setters received them.
        dialog.getDatePicker().setMinDate(dateMin);
        dialog.getDatePicker().setMaxDate(dateMax);
        return dialog;
    }
}
