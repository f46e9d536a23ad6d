/*
 * Shows a dialog where the user types a body weight for a chosen day in one of two units and hands
 * the result to a WeightDialogListener. afterCreate binds the unit toggles and the text field
 * first, then the date picker, and setUpViews adds the Save and Cancel buttons. Picking a day
 * reloads the stored weight under that day's UTC start-of-day key. Save parses the text,
 * range-checks it in the current unit, converts it to pounds when needed and reports a
 * WeightRecord. The unit field is shared state read by display, validation and conversion, and the
 * Save button reference exists only once the dialog has been shown.
 */
package loseweight.forwomen.workout.fitness.views.weightsetdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.data.WeightStorage;
import loseweight.forwomen.workout.fitness.model.WeightRecord;
import loseweight.forwomen.workout.fitness.resultpage.utils.UnitConverter;
import loseweight.forwomen.workout.fitness.utils.AppPrefs;
import com.cylalor.thirtydaylib.util.EventTracker;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WeightInputDialog extends LayoutDialog {
    private boolean isActive = true;
    private WeightDialogListener listener;
    private EditText weightInput;
    private TextInputLayout weightInputLayout;
    private Button saveButton;

    private RelativeLayout kgLayout;
    private RelativeLayout lbLayout;
    private TextView kgText;
    private TextView lbText;
    private TextView unitLabel;

    private SaveCallback saveCallback;

    /**
     * Holds 0 or 1, loaded from AppPrefs by the public constructor and written back whenever a
     * unit toggle changes it; isKg, updateUnitButtons and every conversion read it.
     */
    private int unit;
    /**
     * The unrounded value written by the last unit toggle; getCurrentWeight reuses it while the
     * field still shows lastText.
     */
    private double convertedWeight;

    /**
     * Chooses between month navigation over roughly two years and a strip limited to the current
     * week.
     */
    private boolean showMonthNav;

    private HorizontalDatePicker datePicker;
    private LocalDate selectedDate;
    /**
     * minDate and maxDate are set only in setupDatePicker and bound the month buttons.
     */
    private LocalDate minDate;
    private LocalDate maxDate;
    private ImageView preMonthButton;
    private ImageView nextMonthButton;
    private TextView monthText;
    /**
     * Text the last unit toggle put in the field; if the user hasn't edited it since, the next
     * toggle converts convertedWeight instead of the rounded text.
     */
    private String lastText = "";

    private Context context;

    private DateTimeFormatter dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd");
    private DateTimeFormatter monthFormat = DateTimeFormat.forPattern("MMM, yyyy");

    private WeightInputDialog(Context context) {
        super(context);
        this.context = context;
    }

    public WeightInputDialog(Context context, boolean showMonthNav, WeightDialogListener listener) {
        this(context);
        this.showMonthNav = showMonthNav;
        unit = AppPrefs.getWeightUnit(context);
        this.listener = listener;
        // Defaults to today; a setSelectedDate call made before the dialog is created replaces it,
        // because setupDatePicker hands this value to the picker.
        selectedDate = LocalDate.parse(DateFormats.today(), dateFormat);
    }

    /**
     * Only assigns the field; once the views exist, neither the picker nor the weight text is
     * refreshed by this call.
     */
    public void setSelectedDate(LocalDate selectedDate) {
        this.selectedDate = selectedDate;
    }

    // True for unit 0, which is pounds: every caller here treats it as "shown in pounds".
    private boolean isKg() {
        return unit == 0;
    }

    /**
     * onSave runs after saveWeight returns in the Save handler, whether or not a record was
     * reported.
     */
    public void setSaveCallback(SaveCallback saveCallback) {
        this.saveCallback = saveCallback;
    }

    @Override
    int getLayoutId() {
        return R.layout.weight_dialog;
    }

    @Override
    void afterCreate() {
        // The input field is bound first because the picker's listener writes the looked-up weight
        // into it through refreshWeight.
        setupUnitsAndInput();

        setupDatePicker();
    }

    private void setupDatePicker() {
        LinearLayout monthChange = (LinearLayout) findViewById(R.id.month_layout);
        datePicker = (HorizontalDatePicker) findViewById(R.id.weight_date_picker);

        // Set in both modes, so a day picked on the week strip also reaches the weight shown and
        // saved.
        datePicker.setSelectedDateChangeListener(new DateAdapter.DateRangeListener() {
            @Override
            public void onDateRangeChanged(LocalDate startDate, LocalDate selectedDate) {
                // Compares object identity, so any new LocalDate instance from the picker counts
                // as a change and reloads the weight.
                if (WeightInputDialog.this.selectedDate != selectedDate) {
                    WeightInputDialog.this.selectedDate = selectedDate;
                    if (showMonthNav) {
                        updateMonthText();
                    }

                    refreshWeight();
                }

            }
        });

        if (showMonthNav) {
            monthChange.setVisibility(View.VISIBLE);
            datePicker.setVisibility(View.VISIBLE);

            preMonthButton = (ImageView) findViewById(R.id.pre_month_btn);
            nextMonthButton = (ImageView) findViewById(R.id.next_month_btn);
            monthText = (TextView) findViewById(R.id.month_text);
            preMonthButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Steps back a month only while the result stays on or after minDate, January
                    // 1 two years before today.
                    if (!selectedDate.minusMonths(1).isBefore(minDate)) {
                        datePicker.setSelectedDate(selectedDate.minusMonths(1));
                        updateMonthText();
                    }
                }
            });

            nextMonthButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!selectedDate.plusMonths(1).isAfter(maxDate)) {
                        datePicker.setSelectedDate(selectedDate.plusMonths(1));
                        updateMonthText();
                    }
                }
            });

            // Needs monthText and nextMonthButton, so it runs after both are found.
            updateMonthText();

            LocalDate today = LocalDate.parse(DateFormats.today(), dateFormat);
            // Both navigation bounds and the picker range span from January 1 two years back to
            // four days after today.
            minDate = today.minusYears(2).withDayOfYear(1);
            maxDate = today.plusDays(4);

            datePicker.setDateRange(today.minusYears(2).withDayOfYear(1), today.plusDays(4));
            datePicker.setMaxDate(new LocalDate());
            datePicker.setSelectedDate(selectedDate);
        } else {
            monthChange.setVisibility(View.GONE);
            datePicker.setVisibility(View.VISIBLE);

            LocalDate today = LocalDate.parse(DateFormats.today(), dateFormat);
            // Joda numbers ISO days Monday 1 to Sunday 7, so the range runs from the previous
            // Sunday to the coming Sunday. On a Wednesday (3) it covers three days back to four
            // days ahead; on a Sunday (7) it runs from a week back to today.
            int dayOfWeek = today.dayOfWeek().get();
            minDate = today.minusDays(dayOfWeek);
            maxDate = today.plusDays(7 - dayOfWeek);
            datePicker.setDateRange(minDate, maxDate);
            datePicker.setMaxDate(new LocalDate());
            datePicker.setSelectedDate(selectedDate);
        }
    }

    private void updateMonthText() {
        // Falls back to this Joda text if the reparse below fails.
        String month = monthFormat.print(selectedDate);
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("MMM, yyyy",
                    Locale.ENGLISH);
            // The Joda text is parsed as English and reformatted in the configuration locale; if
            // the default locale prints a month name English can't read, the ParseException keeps
            // the Joda text.
            Date date = formatter.parse(monthFormat.print(selectedDate));

            formatter = new SimpleDateFormat("MMM, yyyy", getContext().getResources().getConfiguration().locale);
            month = formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        monthText.setText(month);
        LocalDate today = new LocalDate();
        // Next is disabled when the day before the same date next month is after today. Picked 10
        // days ago, that day is about 20 days ahead, so it's disabled; picked 40 days ago, it lies
        // in the past and stays enabled.
        if (selectedDate.plusMonths(1).minusDays(1).isAfter(today)) {
            nextMonthButton.setEnabled(false);
        } else {
            nextMonthButton.setEnabled(true);
        }
    }

    /**
     * Called by the picker listener; it only rewrites the field from storage.
     */
    public void refreshWeight() {
        updateWeightText();
    }

    private void updateWeightText() {
        // The lookup key is the GMT start of the picked calendar day, the same value saveWeight
        // passes to the listener, so a saved day reads back under the same key.
        double weightLb = WeightStorage.getWeightOnDate(context,
                selectedDate.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis());
        // Storage holds pounds, so unit 0 shows the value as is and unit 1 converts it with
        // lbToKg.
        double w;
        if (isKg()) {
            w = weightLb;
        } else {
            w = WeightUnits.lbToKg(weightLb);
        }
        // Once the watcher is attached, this setText fires it, so the loaded value is validated
        // like typed input.
        weightInput.setText(WeightFormatter.formatDecimal("" + w));
    }

    private void setupUnitsAndInput() {
        // Setup the units
        kgLayout = (RelativeLayout) findViewById(R.id.weight_unit_kg_layout);
        kgText = (TextView) findViewById(R.id.weight_unit_kg);
        lbLayout = (RelativeLayout) findViewById(R.id.weight_unit_lb_layout);
        lbText = (TextView) findViewById(R.id.weight_unit_lb);
        weightInputLayout = (TextInputLayout) findViewById(R.id.weight_input_layout);
        weightInput = weightInputLayout.getEditText();
        unitLabel = (TextView) findViewById(R.id.weightUnit);

        // Load the weight
        double weight = Double.valueOf(AppPrefs.getLastInputWeight(context));

        // Both writes here come before the watcher is added at the end of this method, so they
        // trigger no validation.
        weightInput.setText(WeightFormatter.formatDecimal("" + weight));

        updateWeightText();

        updateUnitButtons();

        kgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current weight is read before unit changes, because parseWeight converts
                // using the unit the text is in.
                if (unit != 1) {
                    double currWeights = getCurrentWeight();
                    unit = 1;

                    AppPrefs.setWeightUnit(context, unit);

                    if (listener != null) {
                        listener.onUnitChanged(unit);
                    }
                    // The unrounded result is kept so a toggle back can reuse it instead of the
                    // rounded text.
                    convertedWeight = UnitConverter.toWeightUnit(currWeights, unit);

                    String weights = WeightFormatter.formatDecimal("" + convertedWeight);
                    weightInput.setText(weights);
                    lastText = weights;

                    updateUnitButtons();
                }
                // Logged on every tap, including taps on the unit already chosen.
                EventTracker.logEvent(context, "WeightSetDialog", "切换体重单位", "KG");
            }
        });

        lbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (unit != 0) {
                    double currWeights = getCurrentWeight();
                    unit = 0;

                    AppPrefs.setWeightUnit(context, unit);

                    if (listener != null) {
                        listener.onUnitChanged(unit);
                    }
                    convertedWeight = UnitConverter
                            .toWeightUnit(currWeights, unit);

                    String weights = WeightFormatter.formatDecimal("" + convertedWeight);
                    weightInput.setText(weights);
                    lastText = weights;

                    updateUnitButtons();
                }
                EventTracker.logEvent(context, "WeightSetDialog", "切换体重单位", "LB");
            }
        });

        unitLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label closes the dialog and reports the picked date rather than a weight.
                cacheWeight();
                dismiss();

                if (listener != null) {
                    listener.onDateChanged(selectedDate);
                }
            }
        });

        TextWatcher editTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The error is cleared on every change and set again only when the text is blank
                // or exactly "0"; "0.0" goes on to parsing.
                weightInputLayout.setError("");
                if (charSequence.toString().trim().equals("") || charSequence.toString().trim().equals("0")) {

                    weightInputLayout.setError(getContext().getString(R.string.number_invalid));
                    if (saveButton != null) {
                        saveButton.setEnabled(false);
                    }

                } else {
                    if (saveButton != null) {
                        saveButton.setEnabled(true);
                    }


                    String value = charSequence.toString().trim();
                    if (!value.equals("")) {
                        // A leading or trailing dot removes every dot: ".5" becomes "5", "70."
                        // becomes "70", and "1.2." becomes "12".
                        if (value.indexOf(".") != -1 && (value.endsWith(".") || value.startsWith("."))) {
                            value = value.replace(".", "");
                            if (value == "")
                                return;
                        }

                        double w = 0.0;
                        try {
                            w = Double.valueOf(value);
                        } catch (Exception e) {
                            // Unparsable text is validated as 0.0, which isOutOfRange rejects in
                            // both units, so the error shows and Save is disabled.
                            w = 0.0;
                            validateWeight(w);
                            return;
                        }

                        if (isKg()) {
                            WeightUnits.lbToKg(w);
                        }
                        // The number is checked in the unit it was typed in.
                        validateWeight(w);


                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

        weightInput.addTextChangedListener(editTextWatcher);


    }

    @Override
    void setUpViews() {
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.save),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // hideKeyboard needs the dialog's focused view, so it runs before
                        // saveWeight can dismiss the dialog.
                        cacheWeight();
                        hideKeyboard();
                        saveWeight();

                        if (saveCallback != null) {
                            saveCallback.onSave();
                        }
                    }
                });
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.btnCancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideKeyboard();

                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton has a button only after the dialog is shown, so the reference is taken
                // here; the watcher checks it for null.
                saveButton = getButton(DialogInterface.BUTTON_POSITIVE);
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                hideKeyboard();
                // new Handler() binds to the current thread's Looper, so onCancelled runs after
                // this cancel handling returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onCancelled();
                        }
                    }
                });
            }
        });

    }

    private void hideKeyboard() {
        // Any failure, such as no focused view, is swallowed, leaving the keyboard as it was.
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) {
        }
    }

    /**
     * Blank text shows a toast and reports nothing; a parse failure sets the field error and
     * refocuses it.
     */
    private void saveWeight() {
        String value = weightInput.getText().toString().trim();
        if (!value.equals("")) {
            if (value.indexOf(".") != -1 && (value.endsWith(".") || value.startsWith("."))) {
                value = value.replace(".", "");
                if (value == "") {
                    weightInputLayout.setError(getContext().getString(R.string.number_invalid));
                    weightInput.requestFocus();
                    return;
                }
            }
            double w;
            try {
                w = Double.valueOf(value);
            } catch (Exception e) {
                weightInputLayout.setError(getContext().getString(R.string.number_invalid));
                weightInput.requestFocus();
                return;
            }
            // The typed value is checked in its own unit, then saved in pounds like every weight.
            if (validateWeight(w)) {
                if (!isKg()) {
                    w = WeightUnits.kgToLb(w);
                }
                dismiss();
                if (listener != null) {
                    // The same UTC start-of-day key updateWeightText reads, so the saved value
                    // reloads for that day.
                    long millis = selectedDate.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis();
                    listener.onWeightSaved(new WeightRecord(0.0, w, millis));
                }
            }

        } else {
            Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.weightnotnull), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when w is in range for the current unit; as a side effect it sets or clears the
     * field error and enables or disables Save.
     */
    private boolean validateWeight(final double w) {
        boolean result = false;
        if (isOutOfRange(w)) {
            weightInputLayout.setError(getContext().getString(R.string.number_invalid));
            weightInput.requestFocus();
            saveButton.setEnabled(false);
        } else {
            weightInputLayout.setError("");
            saveButton.setEnabled(true);
            result = true;
        }
        return result;
    }

    /**
     * Bounds depend on isKg(): when true, 44.09 to 2200 is accepted, otherwise 20.0 to 997.9, both
     * ends inclusive. For example, 30 is rejected in the first case and accepted in the second.
     */
    private boolean isOutOfRange(final double w) {
        boolean result = false;
        if (isKg()) {
            if (w > 2200 || w < 44.09) {
                result = true;
            }
        } else {
            if (w > 997.9 || w < 20.0) {
                result = true;
            }
        }

        return result;
    }

    private void cacheWeight() {
        String value = weightInput.getText().toString().trim();
        dateFormat.print(selectedDate);
        if (!value.equals("")) {
            if (value.indexOf(".") != -1 && (value.endsWith(".") || value.startsWith("."))) {
                value = value.replace(".", "");
                if (value == "") {
                    return;
                }
            }
            double w;
            try {
                w = Double.valueOf(value);
            } catch (Exception e) {
                return;
            }
            if (isKg()) {
                WeightUnits.lbToKg(w);
            }

            if (isOutOfRange(w)) {
            }

        }
    }

    private void updateUnitButtons() {
        // Highlights the chosen unit's label; any value other than 0 or 1 leaves both labels
        // unchanged.
        switch (unit) {
            case 0:
                lbText.setTextColor(Color.parseColor("#FFFFFF"));
                lbText.setBackgroundResource(R.drawable.rp_bg_unit_on);
                kgText.setTextColor(Color.parseColor("#979797"));
                kgText.setBackgroundResource(R.drawable.rp_bg_unit);
                break;
            case 1:
                kgText.setTextColor(Color.parseColor("#FFFFFF"));
                kgText.setBackgroundResource(R.drawable.rp_bg_unit_on);
                lbText.setTextColor(Color.parseColor("#979797"));
                lbText.setBackgroundResource(R.drawable.rp_bg_unit);
                break;
        }
    }

    /**
     * When the field still equals lastText, convertedWeight is converted back instead of reparsing
     * the rounded text, so repeated toggles don't add rounding error.
     */
    private double getCurrentWeight() {
        String text = weightInput.getText().toString().trim();
        if (lastText.compareTo(text) == 0) {
            return UnitConverter.fromWeightUnit(convertedWeight, unit);
        } else {
            return parseWeight(text);
        }
    }

    /**
     * Unit suffix strings are stripped; blank text or "." counts as 0, and unparsable text logs
     * and yields 0.
     */
    private double parseWeight(String text) {
        double weight = 0;
        try {
            text = text.replace(context.getString(R.string.rp_kg), "");
            text = text.replace(context.getString(R.string.rp_lb), "");
            text = text.trim();
            if (text.equals("") || text.equals(".")) {
                text = "0";
            }
            double value = Double.parseDouble(text);
            weight = UnitConverter.fromWeightUnit(value, unit);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return weight;
    }

    /**
     * Called from the Save button after saveWeight.
     */
    public interface SaveCallback {
        void onSave();
    }


    /**
     * onWeightSaved gets a weight in pounds keyed to UTC start of day; onDateChanged comes from
     * the unit label, onCancelled from Cancel or a dialog cancel, and onUnitChanged from a toggle
     * with the new unit.
     */
    public interface WeightDialogListener {
        void onWeightSaved(WeightRecord record);

        void onDateChanged(LocalDate date);

        void onCancelled();

        void onUnitChanged(int unit);
    }
}
