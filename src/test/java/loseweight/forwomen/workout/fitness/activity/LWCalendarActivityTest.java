/*
 * Covers the report screen and the history screen reached from it. Both tests seed the same two
 * workouts through `saveTwoWorkouts` and open the report from home's menu through `openReport`.
 * Weights are entered through the dialog of the chart fragment (`openWeightDialog`,
 * `enterWeight`). Chart data and calendar day stamps are read from private fields with
 * ReflectionHelpers. `today` is UTC midnight of the current time, and every day offset is a
 * multiple of `DAY`.
 */
package loseweight.forwomen.workout.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.data.DataBaseUtils;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.DateUtils;
import com.cylalor.thirtydaylib.util.LayoutDirectionUtils;
import com.cylalor.thirtydaylib.util.PrefUtils;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import loseweight.forwomen.workout.fitness.LWIndexActivity;
import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.data.WeightStorage;
import loseweight.forwomen.workout.fitness.model.DayStamp;
import loseweight.forwomen.workout.fitness.model.WeightRecord;
import loseweight.forwomen.workout.fitness.utils.AppPrefs;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LWCalendarActivityTest {
    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    private static final long DAY = 86400000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private final long today = DateUtils.startOfDayGmt(System.currentTimeMillis());

    @Test
    public void reportTotalsTheWorkoutsMarksTheWeekAndChartsTheWeightsEntered() {
        saveTwoWorkouts();
        // Weight unit 1 is the one SettingActivityTest shows as "kg", so the weights typed below
        // are kilograms.
        AppPrefs.setWeightUnit(context, 1);
        LWCalendarActivity report = openReport();
        assertEquals(View.VISIBLE, report.findViewById(R.id.layout_sync_data).getVisibility());
        // No height has been entered yet, and BMI stays hidden until one is.
        assertEquals(View.GONE, report.findViewById(R.id.text_bmi).getVisibility());
        // 68 is saved for today, then 70 for the month before, through pre_month_btn.
        enterWeight(report, false, "68");
        enterWeight(report, true, "70");
        AlertDialog dialog = openWeightDialog(report);
        // Moving the dialog back one month shows the 70 stored there.
        dialog.findViewById(R.id.pre_month_btn).performClick();
        View shown = ((TextInputLayout) dialog.findViewById(R.id.weight_input_layout)).getEditText();
        assertEquals("70", text(shown));
        dialog.findViewById(R.id.weight_unit_lb_layout).performClick();
        // 70 kg × 2.2046 = 154.32 lb after switching the dialog to pounds.
        assertEquals("154.32", text(shown));
        // The dialog is cancelled, so no new weight is saved.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Child 0 of the chart fragment holds the records, oldest first. The chart values are in
        // pounds after the switch: 70 kg gives 154.32 and 68 kg gives 149.91.
        List<WeightRecord> chart = ReflectionHelpers.getField(chartOf(report).getChildAt(0), "records");
        // The earlier record sits at UTC midnight of the same date one month back; the later one
        // at `today`.
        assertEquals(Arrays.asList(new LocalDate().minusMonths(1).toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis(), today),
                Arrays.asList(chart.get(0).date, chart.get(1).date));
        assertEquals(154.32, chart.get(0).weight, 0.01);
        assertEquals(149.91, chart.get(1).weight, 0.01);

        report.findViewById(R.id.height_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The height dialog is looked up by fragment tag once the looper has run the show
        // transaction.
        View heightDialog = ((DialogFragment) report.getSupportFragmentManager().findFragmentByTag("InputWeightHeightDialog")).getView();
        ((TextView) heightDialog.findViewById(R.id.ft)).setText("5");
        ((TextView) heightDialog.findViewById(R.id.in)).setText("5");
        heightDialog.findViewById(R.id.btn_next).performClick();
        assertEquals("5 ft 5.0 in", text(report.findViewById(R.id.text_height)));

        // The report is opened again so that the totals and BMI are read with the height now
        // stored.
        report = openReport();
        assertEquals("2", text(report.findViewById(R.id.text_total_workouts)));
        // 420000 + 600000 ms is 1,020,000 ms, which is 17 minutes and shows as "17:00".
        assertEquals("17:00", text(report.findViewById(R.id.text_total_times)));
        assertEquals("70", text(report.findViewById(R.id.text_total_calories))); // 2 x 34.8 kcal: age 30, 149.9 lb, pace 40
        assertEquals("24.9", text(report.findViewById(R.id.text_bmi))); // 68 kg / 1.651 m squared
        ViewGroup week = report.findViewById(R.id.calendar_view);
        // Day 0 of the epoch was a Thursday, so adding 4 before mod 7 makes Sunday 0. For example,
        // 1 January 1970 gives (0 + 4) % 7 = 4, Thursday.
        int dow = (int) ((today / DAY + 4) % 7);
        for (int i = 0; i < 7; i++) {
            long date = today + (i - dow) * DAY;
            // Days after today show the future icon; today and yesterday, which have the saved
            // workouts, show completed; earlier days of the week show not completed.
            int icon = i > dow ? R.drawable.ic_calendar_future : date >= today - DAY ? R.drawable.ic_calendar_completed
                    : R.drawable.ic_calendar_not_completed;
            ImageView image = week.getChildAt(i).findViewById(R.id.image_week_day);
            assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void historyMarksBothWorkoutDaysAndListsBothRecordsByWeek() {
        // West of UTC, where local time is still the day before UTC midnight.
        TimeZone zone = TimeZone.getDefault();
        // In New York the local date can still be the day before the UTC date that `today` stands
        // for.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // Cleared so LWHistoryActivity holds no format built before the zone change.
        LWHistoryActivity.dateFormat = null;
        try {
            historyInTheDefaultZone();
        } finally {
            // The default zone is restored even when an assertion fails, so later tests run in the
            // original zone.
            TimeZone.setDefault(zone);
        }
    }

    private void historyInTheDefaultZone() {
        saveTwoWorkouts();
        WeightStorage.saveWeight(context, today, 150);
        LWCalendarActivity report = openReport();
        report.findViewById(R.id.button_history).performClick();
        LWHistoryActivity history = Robolectric.buildActivity(LWHistoryActivity.class,
                shadowOf(report).getNextStartedActivity()).setup().visible().get();
        ViewGroup list = history.findViewById(R.id.listview);
        // Polls for up to five seconds of real time, advancing the looper by 500 ms each pass,
        // until the list has rows.
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        } while (list.getChildCount() == 0 && System.currentTimeMillis() < end);
        Set<Integer> marked = new HashSet<>();
        markedDays(history, marked);
        // Yesterday can fall in the previous month, so both the current month and the previous one
        // are collected into the same set.
        history.findViewById(R.id.calendar_prev_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        markedDays(history, marked);
        // Only today and yesterday carry exercises, and they are compared by day index.
        assertEquals(new HashSet<>(Arrays.asList(DataBaseUtils.toDayIndex(today), DataBaseUtils.toDayIndex(today - DAY))), marked);

        List<String> records = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup details = list.getChildAt(i).findViewById(R.id.layout_detail);
            for (int j = 0; j < details.getChildCount(); j++) {
                View row = details.getChildAt(j);
                records.add(text(row.findViewById(R.id.text_workout_title)) + " " + text(row.findViewById(R.id.text_workout_time)) + " "
                        + text(row.findViewById(R.id.text_workout_calories)));
            }
        }
        // Newest first. Day index 2 with 600000 ms shows as "Day 3 10:00", and day index 1 with
        // 420000 ms as "Day 2 07:00".
        assertEquals(Arrays.asList("Day 3 10:00 35 kcal", "Day 2 07:00 35 kcal"), records);
        Locale locale = history.getResources().getConfiguration().locale;
        // Expected week labels are formatted in UTC, so they follow UTC days even though the
        // default zone is New York.
        SimpleDateFormat utc = new SimpleDateFormat(LayoutDirectionUtils.getDatePattern(locale), locale);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Same weekday formula as in the report test: step back to this week's Sunday, and the
        // label runs to Saturday, six days later.
        long sunday = today - (today / DAY + 4) % 7 * DAY;
        assertEquals(utc.format(sunday) + " - " + utc.format(sunday + 6 * DAY), text(list.getChildAt(0).findViewById(R.id.text_week)));

        history.findViewById(R.id.calendar_top_month).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 2 is March and the label reads "2025/03".
        picker.updateDate(2025, 2, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2025/03", text(history.findViewById(R.id.calendar_top_month)));
        // Back from history starts the report screen again.
        history.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(LWCalendarActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    /** Two workouts, today and yesterday, saved as the workout screen saves them; a user aged 30. */
    private void saveTwoWorkouts() {
        // Each row holds the day start, the time, the duration in ms and the day index: yesterday
        // ran 7 minutes on day 1, today 10 minutes on day 2.
        long now = System.currentTimeMillis();
        long[][] workouts = {{today - DAY, now - DAY, 420000, 1}, {today, now, 600000, 2}};
        for (long[] w : workouts) {
            // The constructor takes the last value "40" as a string; the calorie comment above
            // reads it as the pace.
            DataBaseUtils.saveWorkout(context, new WorkoutRecord(w[0], w[1], w[2], 0, 0, (int) w[3], 10, 10, "40"));
            PrefUtils.addTotalTime(context, w[2]);
            PrefUtils.increaseWorkoutCount(context);
        }
        // A birth date 30 years back gives the age the calorie total relies on.
        PrefUtils.putLong(context, "user_birth_date", new LocalDate().minusYears(30).toDate().getTime());
    }

    private LWCalendarActivity openReport() {
        LWIndexActivity home = Robolectric.buildActivity(LWIndexActivity.class).setup().get();
        // The report is opened through home's menu, the same way a user reaches it.
        shadowOf(home).clickMenuItem(R.id.lw_menu_report);
        LWCalendarActivity report = Robolectric.buildActivity(LWCalendarActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible().get();
        // One second of looper time runs the report's posted loading before any view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return report;
    }

    private static ViewGroup chartOf(LWCalendarActivity report) {
        // Child 0 of this view holds the chart records; child 1 opens the weight dialog.
        return (ViewGroup) report.getSupportFragmentManager().findFragmentByTag("WeightChartFragment").getView();
    }

    private static AlertDialog openWeightDialog(LWCalendarActivity report) {
        chartOf(report).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * With `monthBefore` the weight is saved for the previous month; otherwise for the day the
     * dialog starts on.
     */
    private static void enterWeight(LWCalendarActivity report, boolean monthBefore, String weight) {
        AlertDialog dialog = openWeightDialog(report);
        if (monthBefore) {
            dialog.findViewById(R.id.pre_month_btn).performClick();
        }
        ((TextInputLayout) dialog.findViewById(R.id.weight_input_layout)).getEditText().setText(weight);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each child of a grid row is a day view with a private `dayStamp`. Only days with a non-empty
     * exercise list add their epoch day to `marked`, which the caller reuses across months.
     */
    private static void markedDays(LWHistoryActivity history, Set<Integer> marked) {
        ViewGroup grid = history.findViewById(R.id.calendar_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                DayStamp stamp = ReflectionHelpers.getField(row.getChildAt(j), "dayStamp");
                if (stamp.exercises != null && !stamp.exercises.isEmpty()) {
                    marked.add(stamp.epochDay);
                }
            }
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
