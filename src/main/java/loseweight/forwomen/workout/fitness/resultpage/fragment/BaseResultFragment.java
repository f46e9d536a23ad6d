/*
 * Base Android fragment for a workout result screen that lets the user enter a body weight, show
 * it in pounds or kilograms, and see a BMI chart built from that weight and a saved height.
 * onCreateView runs fixed setup steps, and subclass hooks fill in data before the base class reads
 * weightUnit, savedWeight and savedHeight. The weight EditText is the shared state: a TextWatcher
 * re-parses it on every change into savedWeight, recalculates BMI and asks the host
 * ExerciseResultActivity to refresh. Weight and height can also be set through WeightHeightDialog,
 * whose confirm opens BirthdayGenderDialog, and both report back through this fragment's listener
 * methods. A five-option feeling radio group lets the user unselect an option by tapping it again.
 */
package loseweight.forwomen.workout.fitness.resultpage.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.util.EventTracker;

import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.activity.ExerciseResultActivity;
import loseweight.forwomen.workout.fitness.resultpage.dialog.BirthdayGenderDialog;
import loseweight.forwomen.workout.fitness.resultpage.dialog.WeightHeightDialog;
import loseweight.forwomen.workout.fitness.resultpage.utils.UnitConverter;
import loseweight.forwomen.workout.fitness.resultpage.view.BMIView;
import loseweight.forwomen.workout.fitness.utils.AppPrefs;

/**
 * 结果页 Fragment 基类。
 * 包含体重/身高/BMI等公共UI逻辑，子类可复用、可定制。
 */
public abstract class BaseResultFragment extends Fragment
        implements WeightHeightDialog.WeightHeightListener, BirthdayGenderDialog.DateCallback {

    protected Activity activity;

    // 基本信息
    protected long startTime = 0;
    /**
     * Gender and birthTime are handed to BirthdayGenderDialog as its starting values and are
     * replaced by onDateSaved.
     */
    protected int gender;
    protected int goalIndex = 0;
    protected int heightUnit = 0;
    /**
     * Display unit of the weight field: 0 shows pounds and 1 shows kilograms, as getUnitLabel and
     * the two unit buttons use it.
     */
    protected int weightUnit = 0;
    /**
     * Weight converted back from the display unit, which calculateBmi treats as pounds; updateBmi
     * overwrites it after every text change.
     */
    protected double savedWeight = 0.0;
    /**
     * Height that calculateBmi treats as centimetres; a value below 0.001 counts as missing.
     */
    protected double savedHeight = 0.0;
    /**
     * Passed to WeightHeightDialog on each open and updated by onHeightUnitChanged, so the dialog
     * reopens in the unit last chosen there.
     */
    protected int savedHeightUnit = 0;
    protected long birthTime = 0;

    private View rootView;

    public LinearLayout aloneSelfAdsLayout;
    public NestedScrollView resultScrollView;
    protected TextView nextButton;
    protected View fitInfoLayout;
    protected Button tryAgainButton;
    private EditText weightInput;
    private RelativeLayout weightUnitKgLayout;
    private TextView weightUnitKg;
    private RelativeLayout weightUnitLbLayout;
    private TextView weightUnitLb;
    private TextView bmiSwitch;
    private LinearLayout bmiViewLayout;
    private BMIView bmiView;
    protected FrameLayout nativeAdLayout;
    protected View nativeAdDivider;
    protected Button shareButton;
    protected Button feedbackButton;
    protected RadioGroup feelLevelGroup;
    private RadioButton feelLevel0Button, feelLevel1Button, feelLevel2Button, feelLevel3Button, feelLevel4Button;
    private View bmiEdit;
    private TextView inputHeightHint;
    protected View congratulationsLayout, userStatsLayout, caloriesLayout, workoutInfoLayout, bmiLayout, fitInfoView, feelLayout;

    private boolean bmiVisible = true;
    protected View resultView;
    protected RelativeLayout nextButtonLayout;
    /**
     * Id of the feeling option that was checked after the last click, or -1 when none is checked,
     * matching RadioGroup's "no selection" id.
     */
    private int checkedFeelId = -1;

    protected TextView congratulationsTitle;
    protected TextView congratulationsContent;
    protected SwitchCompat itemRadio;
    protected ViewStub syncDataStub;

    /**
     * Label passed as the page name to every EventTracker call in this class.
     */
    protected abstract String getPageName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // The layout from getLayoutId must contain the ids that bindViews and the listeners look
        // up, because those views are dereferenced without null checks.
        rootView = inflater.inflate(getLayoutId(), null);
        // Order matters: views must be bound before any step uses them, and loadData (inside
        // initViews) must fill weightUnit, savedWeight and savedHeight before setupListeners shows
        // the weight and computes BMI.
        bindViews(rootView);
        initViews();
        initContent();
        bindClickListeners();
        initSecondary();
        refreshContent();
        return rootView;
    }

    /**
     * Subclasses may override this to use another layout with the same view ids.
     */
    protected int getLayoutId() {
        return R.layout.rp_fragment_result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host reference from attach time onward; onCreateView assigns it again from
        // getActivity().
        this.activity = activity;
    }

    protected void bindViews(View root) {
        aloneSelfAdsLayout = (LinearLayout) root.findViewById(R.id.ly_alone_self_ads);
        resultScrollView = (NestedScrollView) root.findViewById(R.id.result_view);
        nextButton = (TextView) root.findViewById(R.id.tv_btn_next);
        fitInfoLayout = root.findViewById(R.id.fit_info_layout);
        tryAgainButton = (Button) root.findViewById(R.id.button_try_it_again);
        weightInput = (EditText) root.findViewById(R.id.weight);
        weightUnitKgLayout = (RelativeLayout) root.findViewById(R.id.weight_unit_kg_layout);
        weightUnitKg = (TextView) root.findViewById(R.id.weight_unit_kg);
        weightUnitLbLayout = (RelativeLayout) root.findViewById(R.id.weight_unit_lb_layout);
        weightUnitLb = (TextView) root.findViewById(R.id.weight_unit_lb);
        bmiSwitch = (TextView) root.findViewById(R.id.bmi_switch);
        bmiViewLayout = (LinearLayout) root.findViewById(R.id.bmi_view_layout);
        // The chart is created in code with the host as its context, which onAttach or
        // onCreateView has already set, and is nested in bmiViewLayout so showBmi and hideBmi can
        // toggle both together.
        bmiView = new BMIView(activity);
        bmiViewLayout.addView(bmiView);
        nativeAdLayout = (FrameLayout) root.findViewById(R.id.native_ad_layout);
        nativeAdDivider = root.findViewById(R.id.native_ad_div);
        shareButton = (Button) root.findViewById(R.id.button_share);
        feedbackButton = (Button) root.findViewById(R.id.button_feedback);
        feelLevelGroup = (RadioGroup) root.findViewById(R.id.feel_level);
        feelLevel0Button = (RadioButton) root.findViewById(R.id.feel_level0);
        feelLevel1Button = (RadioButton) root.findViewById(R.id.feel_level1);
        feelLevel2Button = (RadioButton) root.findViewById(R.id.feel_level2);
        feelLevel3Button = (RadioButton) root.findViewById(R.id.feel_level3);
        feelLevel4Button = (RadioButton) root.findViewById(R.id.feel_level4);
        bmiEdit = root.findViewById(R.id.bmi_edit);
        inputHeightHint = (TextView) root.findViewById(R.id.input_height_hint);
        nextButtonLayout = (RelativeLayout) root.findViewById(R.id.btn_next);
        congratulationsLayout = root.findViewById(R.id.congratulations_layout);
        userStatsLayout = root.findViewById(R.id.user_stats_layout);
        caloriesLayout = root.findViewById(R.id.calories_layout);
        workoutInfoLayout = root.findViewById(R.id.workout_info_layout);
        bmiLayout = root.findViewById(R.id.bmi_layout);
        // Same id as fitInfoLayout, so both fields refer to one view.
        fitInfoView = root.findViewById(R.id.fit_info_layout);
        feelLayout = root.findViewById(R.id.feel_layout);
        congratulationsTitle = (TextView) root.findViewById(R.id.congratulations_title);
        congratulationsContent = (TextView) root.findViewById(R.id.congratulations_content);
        // Same id as resultScrollView, kept under a plain View type.
        resultView = root.findViewById(R.id.result_view);
        itemRadio = (SwitchCompat) root.findViewById(R.id.item_radio);
        syncDataStub = (ViewStub) root.findViewById(R.id.stub_sync_data);
    }

    private void initViews() {
        loadData();
        setupListeners();
    }

    protected void bindClickListeners() {
        // Keeps the keyboard hidden when the screen opens, so the weight field does not raise it
        // on its own.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initSubViews();
        // Colours the kg/lb buttons for the weightUnit that loadData set.
        updateUnitButtons();
        bmiEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent(BaseResultFragment.this.activity, getPageName(), "点击BMI EDIT", "");
                BaseResultFragment.this.showWeightInput();
            }
        });
        inputHeightHint.setText(Html.fromHtml(activity.getString(R.string.rp_input_height_hint)));
        inputHeightHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent(BaseResultFragment.this.activity, getPageName(), "点击输入身高", "");
                // Target 1 asks the dialog to focus the height input; showWeightInput passes 0 for
                // weight.
                BaseResultFragment.this.showInputDialog(1);
            }
        });
        feelLevel0Button.setOnClickListener(feelClickListener);
        feelLevel1Button.setOnClickListener(feelClickListener);
        feelLevel2Button.setOnClickListener(feelClickListener);
        feelLevel3Button.setOnClickListener(feelClickListener);
        feelLevel4Button.setOnClickListener(feelClickListener);
    }

    // 再次点击已选中的感受选项时取消选中
    private View.OnClickListener feelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicking a RadioButton has already checked it by the time this runs, so a match with
            // the previous id means the already-checked option was tapped. For example, tapping
            // level2 stores its id; tapping level2 again matches, clears the group and stores -1.
            if (checkedFeelId == BaseResultFragment.this.feelLevelGroup.getCheckedRadioButtonId()) {
                BaseResultFragment.this.feelLevelGroup.clearCheck();
            }
            checkedFeelId = BaseResultFragment.this.feelLevelGroup.getCheckedRadioButtonId();
        }
    };

    public void showInputDialog(int target) {
        try {
            // Hides the keyboard before the dialog appears; the host must be an AppCompatActivity
            // for the cast below.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(weightInput.getWindowToken(), 0);
            WeightHeightDialog weightHeightDialog = new WeightHeightDialog();
            weightHeightDialog.setFocusTarget(target);
            // getWeight converts the text back from the display unit, so the dialog receives the
            // same unit as savedWeight, together with the display unit for its own shown values.
            weightHeightDialog.initialize(weightUnit, getWeight(), savedHeightUnit, savedHeight, this);
            weightHeightDialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "InputWeightHeightDialog");
        } catch (IllegalStateException e) {
            // An IllegalStateException while showing the dialog leaves it unshown and only prints
            // the trace.
            e.printStackTrace();
        }
    }

    public void showWeightInput() {
        showInputDialog(0);
    }

    /**
     * Text last written by a unit button; getCurrentWeight compares against it to tell an
     * untouched field from one the user has edited.
     */
    private String lastWeightText = "";

    /**
     * Unrounded weight in the display unit that matches lastWeightText, so repeated unit switches
     * reuse it instead of the value re-parsed from the formatted text.
     */
    private double convertedWeight;

    public void setupListeners() {
        // The watcher is attached after this first write, so filling the field here does not run
        // updateBmi or refresh the activity.
        showWeight(savedWeight);
        weightInput.addTextChangedListener(new WeightTextWatcher());
        weightInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs on every touch event, not only the first tap, and each time replaces the
                // text with the bare number, or with an empty field when the weight is zero, so
                // the user edits digits without the unit label.
                weightInput.requestFocus();
                double weight = getWeight();
                if (weight == 0) {
                    weightInput.setText("");
                } else {
                    weightInput.setText(UnitConverter.format(2, UnitConverter.toWeightUnit(weight, weightUnit)));
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(weightInput, 0);
                // Returning false lets the EditText still handle the touch for cursor placement.
                return false;
            }
        });
        weightInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // On losing focus the number is rewritten with the unit label; parseWeight
                    // strips that label again when reading.
                    weightInput.setText(UnitConverter.format(2, UnitConverter.toWeightUnit(getWeight(), weightUnit)) + " " + getUnitLabel(weightUnit));
                }
            }
        });
        weightUnitKgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The weight is read before weightUnit changes because parsing depends on the
                // current unit. weightUnit is then set before setText, so the watcher fired by
                // setText parses the new text in the new unit.
                if (weightUnit != 1) {
                    double weight = getCurrentWeight();
                    weightUnit = 1;
                    convertedWeight = UnitConverter.toWeightUnit(weight, weightUnit);
                    String weightText = UnitConverter.format(2, convertedWeight) + " " + getUnitLabel(weightUnit);
                    weightInput.setText(weightText);
                    lastWeightText = weightText;
                    updateUnitButtons();
                    onKgSelected();
                }
                // The switch is logged even when kg was already selected and nothing changed.
                EventTracker.logEvent(BaseResultFragment.this.activity, getPageName(), "体重单位切换", "KG");
            }
        });
        weightUnitLbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weightUnit != 0) {
                    double weight = getCurrentWeight();
                    weightUnit = 0;
                    convertedWeight = UnitConverter.toWeightUnit(weight, weightUnit);
                    String weightText = UnitConverter.format(2, convertedWeight) + " " + getUnitLabel(weightUnit);
                    weightInput.setText(weightText);
                    lastWeightText = weightText;
                    updateUnitButtons();
                    onLbSelected();
                }
                EventTracker.logEvent(BaseResultFragment.this.activity, getPageName(), "体重单位切换", "LB");
            }
        });
        // The show or hide choice is read from and written back to the "bmi_shown" pref, so it
        // persists beyond this fragment.
        bmiVisible = AppPrefs.getBoolean(activity, "bmi_shown", true);
        // 只在 BMI 未计算或处于 15~40 之间时显示
        if (bmiVisible && (bmiValue == 0 || bmiValue >= 15 && bmiValue <= 40)) {
            // bmiValue is only set by calculateBmi, so until BMI has been calculated the saved
            // preference alone decides.
            showBmi();
        } else {
            hideBmi();
        }
        bmiSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the state and the switch label (rp_hide/rp_show) through showBmi or
                // hideBmi before saving the choice.
                if (bmiVisible) {
                    bmiVisible = false;
                    hideBmi();
                    EventTracker.logEvent(BaseResultFragment.this.activity, getPageName(), "点击BMI标题", "隐藏BMI");
                } else {
                    bmiVisible = true;
                    showBmi();
                    EventTracker.logEvent(BaseResultFragment.this.activity, getPageName(), "点击BMI标题", "显示BMI");
                }
                AppPrefs.putBoolean(BaseResultFragment.this.activity, "bmi_shown", bmiVisible);
            }
        });
        // "#00000000" is fully transparent ARGB, so the chart takes the card background and its
        // unit text is invisible.
        bmiView.setViewBackGroundColor("#00000000");
        bmiView.setUnitTextColor("#00000000");
        // Computes the first BMI from the loaded weight and height, then hides the edit button if
        // no height exists yet.
        updateBmi();
        updateBmiEditVisibility();
    }

    private void updateBmiEditVisibility() {
        // Without a height, the inputHeightHint link is the way to open the dialog, so the BMI
        // edit button is hidden.
        if (isHeightMissing()) {
            bmiEdit.setVisibility(View.GONE);
        } else {
            bmiEdit.setVisibility(View.VISIBLE);
        }
    }

    private void showWeight(double weight) {
        // savedWeight is converted into the current display unit before being printed with its
        // label.
        weight = UnitConverter.toWeightUnit(weight, weightUnit);
        weightInput.setText(UnitConverter.format(2, weight) + " " + getUnitLabel(weightUnit));
    }

    public double getWeight() {
        // Returns the weight converted out of the display unit, and 0 for empty or unparsable
        // text.
        String weightText = weightInput.getText().toString().trim();
        return parseWeight(weightText);
    }

    private double parseWeight(String weightText) {
        double weight = 0;
        try {
            // Both unit labels are stripped so labelled and bare text parse alike; for example
            // "72.5" followed by the kg label becomes "72.5" before fromWeightUnit converts it
            // with the current weightUnit.
            weightText = weightText.replace(activity.getString(R.string.rp_kg), "").replace(activity.getString(R.string.rp_lb), "").trim();
            // An empty field or a lone "." (partly typed input) counts as 0, not as a parse error.
            if (weightText.equals("") || weightText.equals(".")) weightText = "0";
            weight = Double.parseDouble(weightText);
            weight = UnitConverter.fromWeightUnit(weight, weightUnit);
        } catch (NumberFormatException e) {
            // Any other unparsable text is logged and 0 is returned.
            e.printStackTrace();
        }
        return weight;
    }

    private double getCurrentWeight() {
        String weightText = weightInput.getText().toString().trim();
        // If the field still holds exactly what a unit button wrote, the stored convertedWeight is
        // used, so the formatted text's digits add no drift across repeated kg/lb switches.
        if (lastWeightText.compareTo(weightText) == 0) {
            return UnitConverter.fromWeightUnit(convertedWeight, weightUnit);
        } else {
            return parseWeight(weightText);
        }
    }

    private void showBmi() {
        bmiSwitch.setText(activity.getString(R.string.rp_hide));
        // With no height the chart cannot be drawn, so the hint asking for a height is shown in
        // its place.
        if (isHeightMissing()) {
            inputHeightHint.setVisibility(View.VISIBLE);
            bmiViewLayout.setVisibility(View.GONE);
            bmiView.setVisibility(View.GONE);
        } else {
            inputHeightHint.setVisibility(View.GONE);
            bmiViewLayout.setVisibility(View.VISIBLE);
            bmiView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isHeightMissing() {
        // Heights under 0.001, including 0 and negatives, are treated as not entered.
        return Double.compare(getSavedHeight(), 0.001) < 0;
    }

    private void hideBmi() {
        bmiViewLayout.setVisibility(View.GONE);
        bmiView.setVisibility(View.GONE);
        bmiSwitch.setText(activity.getString(R.string.rp_show));
        inputHeightHint.setVisibility(View.GONE);
    }

    private String getUnitLabel(int unitIndex) {
        // Only 0 maps to pounds; any other index gets the kilogram label.
        return activity.getString(unitIndex == 0 ? R.string.rp_lb : R.string.rp_kg);
    }

    /**
     * Asks the host to redraw its result; any exception, including a host of another type or a
     * detached fragment, is caught and printed.
     */
    private void refreshActivity() {
        try {
            ((ExerciseResultActivity) getActivity()).refreshResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs for programmatic setText calls as well as typing, so every rewrite of the field updates
     * savedWeight, BMI and the host.
     */
    class WeightTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateBmi();
            refreshActivity();
        }
        @Override
        public void afterTextChanged(Editable s) {}
    }

    private void updateBmi() {
        // savedWeight follows the field's text, not only dialog confirms.
        savedWeight = getWeight();
        double height = getSavedHeight();
        calculateBmi(savedWeight, height);
    }

    private double bmiValue;

    private void calculateBmi(double weight, double height) {
        // A missing weight or height gives BMI 0, and the chart's visibility is left unchanged.
        if (weight <= 0 || height <= 0) {
            bmiValue = 0;
            bmiView.setBMIValue(bmiValue);
        } else {
            // 体重以磅为单位，身高以厘米为单位
            double weightKg = weight / 2.2046226218488;
            // Example: 132.28 lb gives about 60.0 kg; 165 cm gives 1.65 m, so BMI is 60.0 /
            // 2.7225, about 22.0.
            double heightM = height / 100;
            if (heightM != 0) {
                bmiValue = weightKg / (heightM * heightM);
                bmiView.setBMIValue(bmiValue);
            }
            // Re-applies visibility, so a newly entered height swaps the hint for the chart.
            if (bmiVisible) {
                showBmi();
            }
        }
    }

    private void updateUnitButtons() {
        // Hiding the keyboard and clearing focus fires the focus listener, which re-adds the unit
        // label to a field that was being edited.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(weightInput.getWindowToken(), 0);
        weightInput.clearFocus();
        // Both labels stay white; the selected unit gets colorPrimary and the other a fixed grey.
        // Values other than 0 and 1 leave the colours unchanged.
        switch (weightUnit) {
            case 1:
                weightUnitKg.setTextColor(Color.parseColor("#FFFFFF"));
                weightUnitKg.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                weightUnitLb.setTextColor(Color.parseColor("#FFFFFF"));
                weightUnitLb.setBackgroundColor(0xffb6b6b5);
                break;
            case 0:
                weightUnitLb.setTextColor(Color.parseColor("#FFFFFF"));
                weightUnitLb.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                weightUnitKg.setTextColor(Color.parseColor("#FFFFFF"));
                weightUnitKg.setBackgroundColor(0xffb6b6b5);
                break;
        }
    }

    private void initSubViews() {
        initAds();
    }

    /**
     * Called from bindClickListeners, after initContent and before initSecondary.
     */
    protected abstract void initAds();

    protected abstract void initSecondary();

    /**
     * Called first in initViews and must set the unit, weight and height fields before
     * setupListeners reads them.
     */
    protected abstract void loadData();

    protected abstract void initContent();

    /**
     * Runs at the end of onCreateView and again in every onResume, so on first display it runs
     * twice and must tolerate repeated calls.
     */
    protected abstract void refreshContent();

    @Override
    public void onResume() {
        super.onResume();
        refreshContent();
    }

    /**
     * Maps the five feeling RadioButton ids to 0 to 4; any other id, including -1 for no
     * selection, gives -1.
     */
    protected int feelLevelToIndex(int id) {
        int feelLevelIndex = -1;
        if (id == R.id.feel_level0) {
            feelLevelIndex = 0;
        } else if (id == R.id.feel_level1) {
            feelLevelIndex = 1;
        } else if (id == R.id.feel_level2) {
            feelLevelIndex = 2;
        } else if (id == R.id.feel_level3) {
            feelLevelIndex = 3;
        } else if (id == R.id.feel_level4) {
            feelLevelIndex = 4;
        }
        return feelLevelIndex;
    }

    protected double getSavedHeight() {
        return savedHeight;
    }

    @Override
    public void onConfirm(double weight, double height) {
        // Zero or negative values from the dialog keep the previous weight or height.
        if (Double.compare(weight, 0) > 0) {
            savedWeight = weight;
        }
        if (Double.compare(height, 0) > 0) {
            savedHeight = height;
        }
        updateUnitButtons();
        // Clearing focus in updateUnitButtons has already rewritten the field. showWeight now
        // writes the kept weight, which fires the watcher to store it again and refresh the
        // activity.
        showWeight(savedWeight);
        // Uses the confirmed values directly, then opens the birthday/gender dialog, shows the BMI
        // edit button once a height exists, and refreshes the host.
        calculateBmi(savedWeight, savedHeight);
        showProfileDialog();
        updateBmiEditVisibility();
        refreshActivity();
    }

    /**
     * Opened after each weight/height confirm; its callbacks are onDateSaved, onPrevious and
     * onCancelled. A failure to show is caught as in showInputDialog.
     */
    private void showProfileDialog() {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(weightInput.getWindowToken(), 0);
            BirthdayGenderDialog dialog = new BirthdayGenderDialog();
            dialog.setInitialValues(gender, birthTime, BaseResultFragment.this);
            dialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "ProfileDialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWeightUnitChanged(int weightUnitIndex) {
        // Unlike the kg/lb buttons, this path re-parses the displayed text with getWeight, leaves
        // lastWeightText and convertedWeight untouched, and does not call onKgSelected or
        // onLbSelected; indices other than 0 and 1 are ignored.
        if (weightUnit != weightUnitIndex) {
            if (weightUnitIndex == 0) {
                double weight = getWeight();
                weightUnit = 0;
                weightInput.setText(UnitConverter.format(2, UnitConverter.toWeightUnit(weight, weightUnit)) + " " + getUnitLabel(weightUnit));
                updateUnitButtons();
            } else if (weightUnitIndex == 1) {
                double weight = getWeight();
                weightUnit = 1;
                weightInput.setText(UnitConverter.format(2, UnitConverter.toWeightUnit(weight, weightUnit)) + " " + getUnitLabel(weightUnit));
                updateUnitButtons();
            }
        }
    }

    @Override
    public void onHeightUnitChanged(int heightUnitInfo) {
        // Only stored, to initialize the next WeightHeightDialog.
        this.savedHeightUnit = heightUnitInfo;
    }

    @Override
    public void onDateSaved(int gender, long birthTime) {
        // Values are kept for the next dialog; only the host is refreshed here.
        this.gender = gender;
        this.birthTime = birthTime;
        refreshActivity();
    }

    @Override
    public void onPrevious() {
        // Going back from the profile dialog reopens the weight/height dialog focused on weight.
        showWeightInput();
    }

    @Override
    public void onCancelled() {
        // Cancelling still refreshes the host, because the weight/height confirm has already been
        // applied.
        refreshActivity();
    }

    /**
     * Empty hooks for subclasses to override.
     */
    protected void initExtraViews() {}

    protected void updateExtraViews() {}

    /**
     * Called by the kg and lb buttons only after the unit actually changed and the field was
     * rewritten.
     */
    protected void onKgSelected() {}

    protected void onLbSelected() {}
}
