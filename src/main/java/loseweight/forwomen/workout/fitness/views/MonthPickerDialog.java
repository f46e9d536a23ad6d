/*
 * Keeps a millisecond date and shows it in a platform DatePickerDialog, read through a GMT
 * Calendar. On confirmation it rebuilds the picked day in that calendar and passes its millis to
 * the listener. setDate and the listener take effect only if set before the dialog is created.
 */
package loseweight.forwomen.workout.fitness.views;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Date picker for the history month and the birth date. Dates go in and out as the GMT start of
 * their day; with no date set it starts on today.
 */
public class MonthPickerDialog extends DialogFragment {
    private long date = System.currentTimeMillis();
    private OnMonthSelectedListener listener;

    public void setDate(long date) {
        this.date = date;
    }

    public void setOnMonthSelectedListener(OnMonthSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // GMT is used for both reading and writing, so the shown day matches a midnight-GMT value
        // whatever the device's time zone.
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(date);
        return new DatePickerDialog(getActivity(), (view, year, month, day) -> {
            // clear() zeroes the time fields carried over from the initial date, so the result is
            // exactly midnight GMT of the picked day.
            calendar.clear();
            calendar.set(year, month, day);
            // With no listener set, the pick is dropped.
            if (listener != null) listener.onMonthSelected(calendar.getTimeInMillis());
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public interface OnMonthSelectedListener {
        void onMonthSelected(long date);
    }
}
