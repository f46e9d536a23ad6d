/*
 * Shows a dialog where the user picks a gender and a date, then reports the result through a
 * DateCallback. The caller fills in the starting gender, date and callback with setInitialValues
 * before the dialog is built. onCreateDialog inflates the layout, binds the views and sets them
 * from those fields. Each of the three buttons logs an event, calls one callback method and then
 * dismisses the dialog. Cancelling the dialog any other way also calls onCancelled.
 */
package loseweight.forwomen.workout.fitness.resultpage.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.cylalor.thirtydaylib.util.EventTracker;

import java.util.Calendar;
import java.util.TimeZone;

import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.resultpage.utils.DatePickerHelper;

public class BirthdayGenderDialog extends DialogFragment {
    /**
     * The gender code. 1 highlights the male view; any other value, including the default 0,
     * highlights the female view. Clicking a view sets this to 1 or 2.
     */
    private int gender;
    /**
     * The starting date in epoch milliseconds. 0 means no date was given, and the picker then
     * falls back to the default date.
     */
    private long initialMillis;
    private TextView maleView, femaleView;
    private DatePicker datePicker;
    /**
     * May be null. Every callback call checks it first, so a dialog with no listener still
     * dismisses normally.
     */
    BirthdayGenderDialog.DateCallback listener;
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Must run before onCreateDialog, because initDatePicker and bindGenderClicks read these
     * fields while the views are built.
     */
    public void setInitialValues(int gender, long initialMillis, BirthdayGenderDialog.DateCallback listener) {
        this.gender = gender;
        this.initialMillis = initialMillis;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the host activity for inflating, the dialog theme and event logging. It overwrites
        // the value stored in onAttach.
        activity = getActivity();
        View view = LayoutInflater.from(activity).inflate(R.layout.rp_dialog_profile, null);
        bindViews(view);
        initViews();

        return new AlertDialog.Builder(activity, R.style.rp_profile_dialog_theme)
                .setView(view)
                .setPositiveButton(R.string.rp_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EventTracker.logEvent(activity,"性别出生年月输入对话框","点击SAVE","");
                        if (listener != null) {
                            // Only the picked date is kept. The time fields are cleared below, so
                            // the callback receives midnight of that day in the device's default
                            // time zone.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR,datePicker.getYear());
                            calendar.set(Calendar.MONTH,datePicker.getMonth());
                            calendar.set(Calendar.DAY_OF_MONTH,datePicker.getDayOfMonth());
                            calendar.set(Calendar.HOUR_OF_DAY,0);
                            calendar.set(Calendar.MINUTE,0);
                            calendar.set(Calendar.SECOND,0);
                            calendar.set(Calendar.MILLISECOND,0);
                            listener.onDateSaved(gender, calendar.getTimeInMillis());
                        }
                        // Dismissal comes after the callback, so the listener runs while the
                        // dialog is still showing.
                        dismissSafely();
                    }
                })
                .setNegativeButton(R.string.rp_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EventTracker.logEvent(activity,"性别出生年月输入对话框","点击CANCEL","");
                        if (listener != null) {
                            listener.onCancelled();
                        }
                        dismissSafely();
                    }
                }).setNeutralButton(R.string.rp_previous, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventTracker.logEvent(activity,"性别出生年月输入对话框","点击PREVIOUS","");
                        if (listener != null) {
                            listener.onPrevious();
                        }
                        dismissSafely();
                    }
                }).create();
    }

    private void bindViews(View view) {
        datePicker = (DatePicker) view.findViewById(R.id.date_pick);
        maleView = (TextView) view.findViewById(R.id.gender_male);
        femaleView = (TextView) view.findViewById(R.id.gender_female);
    }

    private void initViews() {
        initDatePicker();
        bindGenderClicks();
    }

    private void initDatePicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Stops the parent hierarchy from saving and restoring the picker's own state.
            // Otherwise a restored state could replace the date set by init below.
            datePicker.setSaveFromParentEnabled(false);
        }
        // Default to 1 January 1990 when no date was given. Read in GMT, the zone it is saved in.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.set(Calendar.YEAR,1990);
        calendar.set(Calendar.MONTH,Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH,1);
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        // Example: with initialMillis 0, the calendar keeps 1990-01-01 00:00 GMT, and the picker
        // starts at year 1990, month 0, day 1. With a non-zero value, that instant is read back in
        // GMT instead.
        calendar.setTimeInMillis(initialMillis==0?calendar.getTimeInMillis():initialMillis);
        // The change listener does nothing. The date is read from the picker only when Save is
        // clicked.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            }
        });
        // The style and layout tweaks run only on the same API levels as the save-state call
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            DatePickerHelper.applyStyle(activity,datePicker);
            DatePickerHelper.adjustLayout(datePicker);
        }
    }

    /**
     * Prints any exception thrown by dismiss instead of letting it propagate out of the button
     * handler.
     */
    private void dismissSafely() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindGenderClicks() {
        maleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent(activity,"性别出生年月输入对话框","点击性别","MALE");
                gender = 1;
                updateGenderSelection();
            }
        });
        femaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent(activity,"性别出生年月输入对话框","点击性别","FEMALE");
                gender = 2;
                updateGenderSelection();
            }
        });
        // Paints the starting selection from the gender passed to setInitialValues, before the
        // user clicks anything.
        updateGenderSelection();
    }

    /**
     * The two views are always set to opposite states, so exactly one of them looks selected.
     */
    private void updateGenderSelection() {
        if (gender == 1) {
            maleView.setTextColor(Color.parseColor("#FFFFFF"));
            maleView.setBackgroundResource(R.drawable.rp_icon_gender_on);
            femaleView.setTextColor(Color.parseColor("#979797"));
            femaleView.setBackgroundResource(R.drawable.rp_icon_gender_off);
        } else {
            femaleView.setTextColor(Color.parseColor("#FFFFFF"));
            femaleView.setBackgroundResource(R.drawable.rp_icon_gender_on);
            maleView.setTextColor(Color.parseColor("#979797"));
            maleView.setBackgroundResource(R.drawable.rp_icon_gender_off);
        }
    }



    /**
     * Handles cancelling without a button, such as the back key. The Cancel button calls
     * onCancelled on its own path.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancelled();
        }
    }

    public interface DateCallback {
        /**
         * gender is the current code (1, 2 or the untouched starting value). dateMillis is
         * midnight of the picked day.
         */
        void onDateSaved(int gender, long dateMillis);

        void onPrevious();
        void onCancelled();
    }

}
