/*
 * Dialog fragment where the user enters a weight and a height, switches each between two units,
 * and passes the result to a WeightHeightListener. The caller runs initialize or
 * initializeWithNextLabel before the dialog is shown. onCreateView then finds the views, fills
 * them from the stored values, wires the handlers and sets the first focus from focusTarget. Each
 * field shows a number followed by a unit label: touching a field strips the label for editing,
 * and losing focus puts it back. The code keeps the text it last wrote, so on a unit switch or
 * confirm an unedited field is read from the stored value instead of being parsed again.
 */
package loseweight.forwomen.workout.fitness.resultpage.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalor.thirtydaylib.util.EventTracker;

import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.resultpage.utils.UnitConverter;

public class WeightHeightDialog extends DialogFragment {
    /**
     * Set in onAttach. The handlers use it for the input method service, toasts and event logging,
     * so they expect the fragment to be attached.
     */
    private Activity activity;

    private EditText heightCmInput;
    private EditText feetInput;
    private EditText inchesInput;
    private EditText weightInput;

    private TextView kgLabel;
    private TextView lbLabel;
    private TextView cmLabel;
    private TextView inLabel;

    private RelativeLayout kgLayout;
    private RelativeLayout lbLayout;
    private RelativeLayout cmUnitLayout;
    private RelativeLayout inUnitLayout;
    private LinearLayout cmLayout;
    private LinearLayout inLayout;

    private Button cancelButton;
    private Button nextButton;

    //视图相关数据
    private int heightUnit = 3;
    /**
     * A value of 0 shows the lb label and any other value shows the kg label. The two unit buttons
     * switch it between 0 and 1.
     */
    private int weightUnit = 0;
    /**
     * Holds the text the code last wrote into the weight field. getWeightFromInput compares the
     * field against it to tell whether the user has typed since.
     */
    private String lastWeightText = "";
    /**
     * Does the same for height. In feet mode it is the feet text joined directly to the inch text,
     * which is the same form readHeightFromInput builds from the two fields.
     */
    private String lastHeightText = "";
    /**
     * Holds the height after toHeightUnit has converted it for the current heightUnit, not the raw
     * argument. Readers convert it back with fromHeightUnit.
     */
    private double heightCm;
    private double weightKg;
    /**
     * A value of 0 focuses the weight field, and 1 focuses the feet or the cm field depending on
     * heightUnit. Any other value leaves focus unchanged.
     */
    private int focusTarget;
    private String nextLabel = "";

    private WeightHeightListener listener;

    /**
     * Call before the dialog is shown, because setListener reads these fields when the view is
     * created. The height is converted with heightUnit right away.
     */
    public void initialize(int weightUnit, double weightKg, int heightUnit, double heightCm,
                           WeightHeightListener listener) {
        this.weightUnit = weightUnit;
        this.weightKg = weightKg;
        this.heightUnit = heightUnit;
        this.heightCm = UnitConverter.toHeightUnit(heightCm, heightUnit);
        this.listener = listener;
    }

    /**
     * Same as initialize, and the next button shows nextLabel when it is non-empty.
     */
    public void initializeWithNextLabel(int weightUnit, double weightKg, int heightUnit,
                                        double heightCm, WeightHeightListener listener, String nextLabel) {
        this.weightUnit = weightUnit;
        this.weightKg = weightKg;
        this.heightUnit = heightUnit;
        this.heightCm = UnitConverter.toHeightUnit(heightCm, heightUnit);
        this.listener = listener;
        this.nextLabel = nextLabel;
    }

    public void setFocusTarget(int target) {
        focusTarget = target;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findView has to run before setListener, because setListener writes the starting values
        // into the views it finds and attaches their handlers.
        View view = inflater.inflate(R.layout.rp_dialog_input_weight_height, null);
        findView(view);
        init();
        setListener();

        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rp_dialog_material_background_light);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        try {
            // The whole text of the chosen field is selected, so the first key typed replaces the
            // shown value and its label.
            if (focusTarget == 0) {
                if (weightInput != null) {
                    weightInput.setSelection(0, weightInput.getText().length());
                    weightInput.requestFocus();
                }
            } else if (focusTarget == 1) {
                if (heightUnit == 3) {
                    if (feetInput != null) {
                        feetInput.setSelection(0, feetInput.getText().length());
                        feetInput.requestFocus();
                    }
                } else {
                    if (heightCmInput != null) {
                        heightCmInput.setSelection(0, heightCmInput.getText().length());
                        heightCmInput.requestFocus();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here, before the dialog is built from it.
        setStyle(STYLE_NO_TITLE, R.style.rp_v7_alert_dialog_theme);

    }

    private void findView(View view) {
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        nextButton = (Button) view.findViewById(R.id.btn_next);
        weightInput = (EditText) view.findViewById(R.id.weight);
        kgLayout = (RelativeLayout) view.findViewById(R.id.weight_unit_kg_layout);
        kgLabel = (TextView) view.findViewById(R.id.weight_unit_kg);
        lbLayout = (RelativeLayout) view.findViewById(R.id.weight_unit_lb_layout);
        lbLabel = (TextView) view.findViewById(R.id.weight_unit_lb);
        cmLayout = (LinearLayout) view.findViewById(R.id.height_cm_layout);
        heightCmInput = (EditText) view.findViewById(R.id.height);
        inLayout = (LinearLayout) view.findViewById(R.id.height_in_layout);
        feetInput = (EditText) view.findViewById(R.id.ft);
        inchesInput = (EditText) view.findViewById(R.id.in);
        cmUnitLayout = (RelativeLayout) view.findViewById(R.id.height_unit_cm_layout);
        cmLabel = (TextView) view.findViewById(R.id.height_unit_cm);
        inUnitLayout = (RelativeLayout) view.findViewById(R.id.height_unit_in_layout);
        inLabel = (TextView) view.findViewById(R.id.height_unit_in);
    }

    private void init() {
    }

    /**
     * Fills the weight and height fields from weightKg and heightCm, attaches every handler, and
     * ends with refreshUnitButtons so the highlighted unit labels match weightUnit and heightUnit.
     */
    private void setListener() {
        if (!TextUtils.isEmpty(nextLabel)) {
            nextButton.setText(nextLabel);
        }
        // The weight is shown with two decimals and a unit label, for example format(2, x)
        // followed by a space and the lb or kg string.
        double displayWeight = UnitConverter.toWeightUnit(weightKg, weightUnit);
        String weightText = UnitConverter.format(2, displayWeight) + " " + getUnitLabel(weightUnit);
        weightInput.setText(weightText);
        // From here weightKg holds the shown value, as after a unit switch.
        weightKg = displayWeight;
        lastWeightText = weightText;

        // heightCm was already converted in initialize, so it is converted back here, and
        // updateHeightFields converts it again for display.
        double height = UnitConverter.fromHeightUnit(heightCm, heightUnit);
        updateHeightFields(height);

        weightInput.setSelection(0, weightInput.getText().length());
        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }

        // 体重EditView的 TouchListener
        weightInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // readWeight returns 0 for empty or unparsable text, and in that case the field is
                // cleared. Otherwise the value is converted back to the shown unit and written as
                // a bare number, so the label is not part of the editing. Returning false lets the
                // EditText still handle the touch.
                weightInput.requestFocus();
                double kg = readWeight();
                if (kg == 0) {
                    weightInput.setText("");
                } else {
                    kg = UnitConverter.toWeightUnit(kg, weightUnit);
                    weightInput.setText(UnitConverter.format(2, kg));
                }

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(weightInput, 0);
                return false;
            }
        });

        // 体重EditView的 FocusChangeListener
        weightInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field loses focus, the typed number is parsed again and rewritten with
                // two decimals and the unit label, so "60" becomes format(2, ...) followed by the
                // label.
                if (!hasFocus) {    // 全选 -> 未选
                    double kg = readWeight();
                    kg = UnitConverter.toWeightUnit(kg, weightUnit);
                    weightInput.setText(UnitConverter.format(2, kg) + " " + getUnitLabel(weightUnit));
                }
            }
        });

        // 体重kg Label 的ClickListener
        kgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The value is read before weightUnit changes, because getWeightFromInput converts
                // with the old unit. The new text is stored in lastWeightText, so switching again
                // without typing reuses weightKg instead of parsing rounded text. Clicking the
                // unit that is already active only logs the event.
                if (weightUnit != 1) {
                    double kg = getWeightFromInput();
                    weightUnit = 1;
                    if (listener != null) {
                        listener.onWeightUnitChanged(weightUnit);
                    }
                    weightKg = UnitConverter.toWeightUnit(kg, weightUnit);
                    String weightText = UnitConverter.format(2, weightKg) + " "
                            + getUnitLabel(weightUnit);
                    weightInput.setText(weightText);
                    lastWeightText = weightText;

                    refreshUnitButtons();
                }
                EventTracker.logEvent(activity, "身高体重输入对话框", "切换体重单位", "KG");
            }
        });

        // 体重lb Label 的ClickListener
        lbLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirrors the kg handler for unit 0: read with the old unit, then switch, notify,
                // convert and redraw.
                if (weightUnit != 0) {
                    double kg = getWeightFromInput();
                    weightUnit = 0;
                    if (listener != null) {
                        listener.onWeightUnitChanged(weightUnit);
                    }
                    weightKg = UnitConverter.toWeightUnit(kg, weightUnit);
                    String weightText = UnitConverter.format(2, weightKg) + " "
                            + getUnitLabel(weightUnit);
                    weightInput.setText(weightText);
                    lastWeightText = weightText;

                    refreshUnitButtons();
                }
                EventTracker.logEvent(activity, "身高体重输入对话框", "切换体重单位", "LB");
            }
        });


        // 身高cmEditView的 TouchListener
        heightCmInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // readHeight's value is written back as a bare number, and a value of 0 clears the
                // field. The cursor is then moved to the end for typing.
                heightCmInput.requestFocus();
                double cm = readHeight();
                if (cm == 0) {
                    heightCmInput.setText("");
                } else {
                    heightCmInput.setText(String.valueOf(cm));
                }
                heightCmInput.setSelection(heightCmInput.getText().toString().length());
                return false;
            }
        });

        // 身高cmEditView的 FocusChangeListener
        heightCmInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {    // 全选 -> 未选
                    // On focus loss the value is parsed again and shown with one decimal and the
                    // cm label.
                    double cm = readHeight();
                    cm = UnitConverter.toHeightUnit(cm, heightUnit);
                    heightCmInput.setText(UnitConverter.format(1, cm) + " " + getString(R.string.rp_cm));
                }
            }
        });


        // 身高feetEditView的 TouchListener
        feetInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                feetInput.requestFocus();
                if (feetInput.getText() != null) {
                    // After the label is stripped, the feet text has to parse as an int. Text such
                    // as "5.5" throws, and the field is left as it was, with the cursor moved to
                    // the end.
                    String st = feetInput.getText().toString().trim()
                            .replace(getString(R.string.rp_ft), "").trim();
                    if (!st.equals("") && !st.equals(".")) {
                        try {
                            Integer feet = Integer.parseInt(st);
                            if (feet == 0) {
                                feetInput.setText("");
                            } else {
                                feetInput.setText(String.valueOf(feet));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    feetInput.setSelection(feetInput.getText().toString().length());
                }
                return false;
            }
        });

        feetInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {    // 全选 -> 未选
                    // Empty text becomes "0". The label is added only when the text does not
                    // already end with it, so "5" gets the rp_ft string and "5 " plus that string
                    // stays as it is.
                    String feetStr = feetInput.getText().toString().trim();
                    if (TextUtils.isEmpty(feetStr)) {
                        feetStr = "0";
                    }
                    String s = getString(R.string.rp_ft);
                    if (!feetStr.endsWith(s)) {
                        feetInput.setText(feetStr + " " + s);
                    }
                }
            }
        });

        // 身高inEditView的 TouchListener
        inchesInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inchesInput.requestFocus();
                if (inchesInput.getText() != null) {
                    // Unlike feet, inches are parsed as a double. A non-zero value is written back
                    // through String.valueOf, so "6" shows as "6.0".
                    String st = inchesInput.getText().toString().trim()
                            .replace(getString(R.string.rp_in), "").trim();
                    if (!st.equals("") && !st.equals(".")) {
                        try {
                            Double in = Double.parseDouble(st);
                            if (in == 0) {
                                inchesInput.setText("");
                            } else {
                                inchesInput.setText(String.valueOf(in));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    inchesInput.setSelection(inchesInput.getText().toString().length());
                }
                return false;
            }
        });

        inchesInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {    // 全选 -> 未选
                    // Same rule as for feet: empty text becomes "0", and the rp_in label is added
                    // only once.
                    String inStr = inchesInput.getText().toString().trim();
                    if (TextUtils.isEmpty(inStr)) {
                        inStr = "0";
                    }
                    String s = getString(R.string.rp_in);
                    if (!inStr.endsWith(s)) {
                        inchesInput.setText(inStr + " " + s);
                    }
                }
            }
        });


        // 身高cm Label 的ClickListener
        cmUnitLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("----unit---", heightUnit + "");
                // readHeightFromInput runs while heightUnit still has the old value.
                // updateHeightFields then redraws the fields and resets lastHeightText, and
                // heightCm is stored for the new unit, so confirming without edits reuses it.
                // Clicking the active unit only logs the event.
                if (heightUnit != 0) {
                    double cm = readHeightFromInput();
                    heightUnit = 0;
                    if (listener != null) {
                        listener.onHeightUnitChanged(heightUnit);
                    }
                    refreshUnitButtons();
                    updateHeightFields(cm);
                    heightCm = UnitConverter.toHeightUnit(cm, heightUnit);
                }
                EventTracker.logEvent(activity, "身高体重输入对话框", "切换身高单位", "CM");
            }
        });

        // 身高in Label 的ClickListener
        inUnitLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("----unit---", heightUnit + "");
                // Mirrors the cm handler for unit 3, which switches the layout to the feet and
                // inch fields.
                if (heightUnit != 3) {
                    double cm = readHeightFromInput();
                    heightUnit = 3;
                    if (listener != null) {
                        listener.onHeightUnitChanged(heightUnit);
                    }
                    refreshUnitButtons();
                    updateHeightFields(cm);
                    heightCm = UnitConverter.toHeightUnit(cm, heightUnit);
                }
                EventTracker.logEvent(activity, "身高体重输入对话框", "切换身高单位", "IN");
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener hears the cancel before the dialog is dismissed. Nothing is
                // validated here.
                if (listener != null) {
                    listener.onCancelled();
                }
                EventTracker.logEvent(activity, "身高体重输入对话框", "点击CANCEL", "");
                dismissDialog();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The weight is read fresh from the text. A value from 0 up to, but not including,
                // 44.09, or a value above 2200, is rejected with a toast and the dialog stays
                // open. Empty text reads as 0 and is rejected: 30 fails, 60 passes.
                double kg = readWeight();
                if (Double.compare(kg, 0) >= 0
                        && (Double.compare(kg, 44.09) < 0
                        || Double.compare(kg, (double) 2200f) > 0)) {
                    Toast.makeText(activity.getApplicationContext(),
                            R.string.rp_weight_invalid,
                            Toast.LENGTH_SHORT).show();
                    EventTracker.logEvent(activity, "身高体重输入对话框", "点击NEXT", "失败-体重输入不合法");
                } else {
                    double height = readHeightFromInput();
                    // The height uses the stored value when the text is unedited and is checked
                    // against 20 and 400 in the same way. onConfirm is called and the dialog
                    // dismissed only when both checks pass.
                    if (Double.compare(height, 0) >= 0
                            && (Double.compare(height, (double) 20f) < 0
                            || Double.compare(height, (double) 400f) > 0)) {
                        Toast.makeText(activity.getApplicationContext(),
                                R.string.rp_height_invalid,
                                Toast.LENGTH_SHORT).show();
                        EventTracker.logEvent(activity, "身高体重输入对话框", "点击NEXT", "失败-身高输入不合法");
                    } else {
                        EventTracker.logEvent(activity, "身高体重输入对话框", "点击NEXT", "成功");
                        if (listener != null) {
                            listener.onConfirm(kg, height);
                        }
                        dismissDialog();
                    }
                }
            }
        });

        refreshUnitButtons();
    }

    /**
     * Any exception from dismiss is printed and dropped, so the click handler that calls this does
     * not throw.
     */
    private void dismissDialog() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from the single cm field. For heightUnit 3 it switches to the feet and inch fields
     * and splits the converted value with toFeetAndInches. Inches are printed with String.valueOf,
     * so a whole number shows as, for example, 6.0. Any unit other than 3 uses the single field
     * with one decimal.
     */
    private void updateHeightFields(double cm) {
        cmLayout.setVisibility(View.VISIBLE);
        inLayout.setVisibility(View.GONE);
        if (heightUnit == 3) {
            cmLayout.setVisibility(View.GONE);
            inLayout.setVisibility(View.VISIBLE);
            Pair<Integer, Double> r = UnitConverter.toFeetAndInches(
                    UnitConverter.toHeightUnit(cm, heightUnit));
            int feet = r.first;
            double inches = r.second;

            String feetStr = String.valueOf(feet) + " " + getString(R.string.rp_ft);
            String inStr = String.valueOf(inches) + " " + getString(R.string.rp_in);
            // The two texts are joined with no separator, matching how readHeightFromInput joins
            // the trimmed fields, so an untouched pair compares equal.
            lastHeightText = feetStr + inStr;

            feetInput.setText(feetStr);
            inchesInput.setText(inStr);
        } else {
            double h = UnitConverter.toHeightUnit(cm, heightUnit);
            String cmStr = UnitConverter.format(1, h) + " " + getString(R.string.rp_cm);
            heightCmInput.setText(cmStr);
            lastHeightText = cmStr;
        }
    }

    private double readWeight() {
        String weightStr = weightInput.getText().toString().trim();
        double weight = parseWeight(weightStr);
        return weight;
    }

    /**
     * Both unit labels are stripped, so text in either unit parses. Empty text or "." becomes 0,
     * and any other unparsable text also gives 0 after its exception is printed. The number is
     * then run through fromWeightUnit with the current weightUnit.
     */
    private double parseWeight(String weightStr) {
        double weight = 0;
        try {
            String st = weightStr.replace(getString(R.string.rp_kg), "")
                    .replace(getString(R.string.rp_lb), "").trim();
            if (st.equals("") || st.equals(".")) {
                st = "0";
            }
            double weightVal = Double.parseDouble(st);
            weightVal = UnitConverter.fromWeightUnit(weightVal, weightUnit);
            weight = weightVal;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return weight;
    }

    /**
     * If the field still matches lastWeightText, the stored weightKg is converted instead, which
     * avoids losing precision to the two-decimal display text. Otherwise the typed text is parsed
     * in the current unit.
     */
    private double getWeightFromInput() {
        String weightStr = weightInput.getText().toString().trim();
        double weight;
        if (lastWeightText.compareTo(weightStr) == 0) {
            // 和上次一样，说明单位切换时，没修改，直接用元数据所得的单位值
            weight = UnitConverter.fromWeightUnit(weightKg, weightUnit);
        } else {
            // 如果不相等，说明输入的是当前单位的重量，需要重新转换单位
            weight = parseWeight(weightStr);
        }
        return weight;
    }

    private String getUnitLabel(int weightUnit2) {
        // A code of 0 gives the lb string, and every other code gives kg.
        return getString(weightUnit2 == 0 ? R.string.rp_lb : R.string.rp_kg);
    }

    /**
     * Hides the keyboard and clears focus from all four inputs, which runs their focus-loss
     * handlers so the labels are added back. It then highlights the active weight and height unit
     * labels.
     */
    private void refreshUnitButtons() {
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(weightInput.getWindowToken(), 0);

        feetInput.clearFocus();
        inchesInput.clearFocus();
        heightCmInput.clearFocus();
        weightInput.clearFocus();

        // A weightUnit other than 0 or 1 leaves both weight labels as they were.
        switch (weightUnit) {
            case 0:
                lbLabel.setTextColor(Color.parseColor("#FFFFFF"));
                lbLabel.setBackgroundResource(R.drawable.rp_bg_unit_on);
                kgLabel.setTextColor(Color.parseColor("#979797"));
                kgLabel.setBackgroundResource(R.drawable.rp_bg_unit);
                break;
            case 1:
                kgLabel.setTextColor(Color.parseColor("#FFFFFF"));
                kgLabel.setBackgroundResource(R.drawable.rp_bg_unit_on);
                lbLabel.setTextColor(Color.parseColor("#979797"));
                lbLabel.setBackgroundResource(R.drawable.rp_bg_unit);
                break;
        }
        // Codes 0 and 2 highlight cm and codes 1 and 3 highlight in. Only code 3 switches the
        // fields in updateHeightFields.
        switch (heightUnit) {
            case 0:
            case 2:
                cmLabel.setTextColor(Color.parseColor("#FFFFFF"));
                cmLabel.setBackgroundResource(R.drawable.rp_bg_unit_on);
                inLabel.setTextColor(Color.parseColor("#979797"));
                inLabel.setBackgroundResource(R.drawable.rp_bg_unit);
                break;
            case 1:
            case 3:
                inLabel.setTextColor(Color.parseColor("#FFFFFF"));
                inLabel.setBackgroundResource(R.drawable.rp_bg_unit_on);
                cmLabel.setTextColor(Color.parseColor("#979797"));
                cmLabel.setBackgroundResource(R.drawable.rp_bg_unit);
                break;
        }
    }

    private double readHeight() {
        double cm;
        try {
            double cmVal = 0;
            if (heightUnit == 3) {
                String st = feetInput.getText().toString().trim()
                        .replace(getString(R.string.rp_ft), "").trim();
                if (st.equals("") || st.equals(".")) {
                    st = "0";
                }
                // The feet text has to be an integer. "5.5" throws here, and the whole read then
                // returns fromHeightUnit(0, heightUnit).
                int feet = Integer.parseInt(st);
                st = inchesInput.getText().toString().trim()
                        .replace(getString(R.string.rp_in), "").trim();
                if (st.equals("") || st.equals(".")) {
                    st = "0";
                }
                double inches = Double.parseDouble(st);
                // Feet and inches are combined into one inch count before conversion, so 5 and 6
                // give 66, which is passed to fromHeightUnit.
                cmVal = feet * 12 + inches;
            } else {
                String st = heightCmInput.getText().toString().trim()
                        .replace(getString(R.string.rp_cm), "").trim();
                if (st.equals("") || st.equals(".")) {
                    st = "0";
                }
                cmVal = Double.parseDouble(st);
            }
            cm = cmVal;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            cm = 0;
        }

        return UnitConverter.fromHeightUnit(cm, heightUnit);
    }


    /**
     * If the current text equals lastHeightText, the stored heightCm is converted back. Otherwise
     * the fields are parsed again with readHeight.
     */
    private double readHeightFromInput() {
        String heightStr;
        if (heightUnit == 3) {
            String feetStr = feetInput.getText().toString().trim();
            heightStr = feetStr + inchesInput.getText().toString().trim();
        } else {
            heightStr = heightCmInput.getText().toString().trim();
        }

        double height;
        if (lastHeightText.compareTo(heightStr) == 0) {
            height = UnitConverter.fromHeightUnit(heightCm, heightUnit);
        } else {
            height = readHeight();
        }
        return height;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancelled();
        }
    }

    @Override
    public void onDestroyView() {
        // After this, the handlers skip every callback because they check for null. A rebuilt view
        // sends no results until initialize is run again.
        if (listener != null) {
            listener = null;
        }
        super.onDestroyView();
    }


    /**
     * Unit changes are reported as the new int code. onConfirm receives readWeight's value and
     * readHeightFromInput's value, both already passed through the fromWeightUnit and
     * fromHeightUnit conversions.
     */
    public interface WeightHeightListener {
        void onWeightUnitChanged(int weightUnit);

        void onHeightUnitChanged(int heightUnit);

        void onConfirm(double weight, double height);

        void onCancelled();
    }
}
