/*
 * Shows a month calendar of workout days above a list of weekly workout summaries. At start, a
 * layout listener draws an empty grid once the week header has a width. A delayed refresh then
 * loads day-grouped records for a window around the selected month and redraws the grid with them
 * through the handler; the month buttons and the month picker repeat that refresh. A background
 * thread separately fetches weekly periods and hands them to the list on the UI thread. All
 * calendar math runs in UTC, every draw reads the shared selectedTime to mark the active cell, and
 * back and up both leave for the calendar screen.
 */
package loseweight.forwomen.workout.fitness.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.data.DataBaseUtils;
import com.cylalor.thirtydaylib.model.WorkoutPeriod;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.adapter.CommonAdapter;
import com.cylalor.thirtydaylib.adapter.ViewHolder;
import com.cylalor.thirtydaylib.util.CalorieCalculator;
import com.cylalor.thirtydaylib.util.DateUtils;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.LayoutDirectionUtils;
import com.cylalor.thirtydaylib.util.WorkoutUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.click.DebouncedClickListener;
import loseweight.forwomen.workout.fitness.model.DayStamp;
import loseweight.forwomen.workout.fitness.views.DayView;
import loseweight.forwomen.workout.fitness.views.LinearLayoutForListView;
import loseweight.forwomen.workout.fitness.views.MonthPickerDialog;

public class LWHistoryActivity extends BaseActivity {
    /**
     * The month title format is shared by both grid draws and always formats with ASCII digits, as
     * in "2024/05". It reads UTC, like the grids' calendars.
     */
    public static final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy/MM", Locale.ENGLISH);
    static {
        // Grid math puts the first of the month at UTC midnight, so formatting in the device zone
        // could show the previous month: 2024-05-01T00:00Z would read "2024/04" in a UTC-5 zone.
        monthFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }
    /**
     * formatDate builds this on its first call and then keeps it for the whole process, so its
     * locale is the one current at that first call; it formats in UTC.
     */
    public static SimpleDateFormat dateFormat = null;
    private TextView firstOfWeekView, secondOfWeekView, thirdOfWeekView, fourthOfWeekView, fifthOfWeekView, sixthOfWeekView, seventhOfWeekView;
    private TextView monthTitle;
    private LinearLayout calendarContainer;

    /**
     * Records are keyed by the day number that DayStamp.epochDay gives. Each loadWorkouts replaces
     * the map, and refreshCalendar always assigns it before it sends the message that makes
     * drawCalendarWithWorkouts read it.
     */
    private HashMap<Integer, ArrayList<WorkoutRecord>> workoutsByDay;
    /**
     * This is subtracted from the first-weekday index; at 0, column 0 is Sunday, because
     * Calendar.DAY_OF_WEEK numbers Sunday as 1.
     */
    private final int baseOffset = 0;
    /**
     * Epoch milliseconds of the selected day, starting at today's UTC midnight; a grid cell is
     * marked active only when its computed UTC-midnight value equals this exactly.
     */
    private long selectedTime;
    private ImageView prevMonthButton, nextMonthButton;
    private LinearLayoutForListView listView;
    private CommonAdapter<WorkoutPeriod> workoutAdapter;

    @Override
    public String getPageName() {
        return "Lose Weight历史页";
    }

    @Override
    public int getLayoutId() {
        return R.layout.lw_activity_history;
    }

    @Override
    public void initViews() {
        calendarContainer = (LinearLayout) findViewById(R.id.calendar_view);
        monthTitle = (TextView) findViewById(R.id.calendar_top_month);
        firstOfWeekView = (TextView) findViewById(R.id.first_of_week);
        secondOfWeekView = (TextView) findViewById(R.id.second_of_week);
        thirdOfWeekView = (TextView) findViewById(R.id.third_of_week);
        fourthOfWeekView = (TextView) findViewById(R.id.fourth_of_week);
        fifthOfWeekView = (TextView) findViewById(R.id.fifth_of_week);
        sixthOfWeekView = (TextView) findViewById(R.id.sixth_of_week);
        seventhOfWeekView = (TextView) findViewById(R.id.seventh_of_week);

        prevMonthButton = (ImageView) findViewById(R.id.calendar_prev_img);
        nextMonthButton = (ImageView) findViewById(R.id.calendar_next_img);
        listView = (LinearLayoutForListView) findViewById(R.id.listview);
    }

    @Override
    public void initData() {
        String[] weekArray = getResources().getStringArray(R.array.week_abbr);
        firstOfWeekView.setText(weekArray[0]);
        secondOfWeekView.setText(weekArray[1]);
        thirdOfWeekView.setText(weekArray[2]);
        fourthOfWeekView.setText(weekArray[3]);
        fifthOfWeekView.setText(weekArray[4]);
        sixthOfWeekView.setText(weekArray[5]);
        seventhOfWeekView.setText(weekArray[6]);
        selectedTime = DateUtils.startOfDayGmt(System.currentTimeMillis());

        // The posted refresh queries the database and redraws on the main thread about 300 ms
        // later, replacing the empty grid that the layout listener draws.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshCalendar();
            }
        }, 300);

        // Draws the empty calendar once the week header has been measured
        firstOfWeekView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                drawCalendar(selectedTime);
                // The listener removes itself after the first pass, because drawCalendar clears
                // the grid and redraws it without records; any later layout would otherwise wipe
                // the workout marks. The older method name is used below API 16.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    firstOfWeekView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    firstOfWeekView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        monthTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.logEvent(LWHistoryActivity.this, "LWHistoryActivity", "点击当前月份", "");
                showMonthPickerDialog();
            }
        });

        prevMonthButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventTracker.logEvent(LWHistoryActivity.this, "LWHistoryActivity", "点击上一月", "");

                // Shifting by a calendar month in UTC keeps the day of month and the midnight
                // time, clamped to the month's length: a step back from 31 March lands on 28 or 29
                // February.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                calendar.setTimeInMillis(selectedTime);
                calendar.add(Calendar.MONTH, -1);
                selectedTime = calendar.getTimeInMillis();
                refreshCalendar();
            }
        });

        nextMonthButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventTracker.logEvent(LWHistoryActivity.this, "LWHistoryActivity", "点击下一月", "");

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                calendar.setTimeInMillis(selectedTime);
                calendar.add(Calendar.MONTH, 1);
                selectedTime = calendar.getTimeInMillis();
                refreshCalendar();
            }
        });

        // Weekly records are read off the main thread, and the list is filled back on the UI
        // thread because views may only be touched there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<WorkoutPeriod> recordsGroupByWeek = DataBaseUtils.getWeeklyRecords(LWHistoryActivity.this);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWorkouts(recordsGroupByWeek);
                    }
                });

            }
        }).start();
    }

    @Override
    public void setListeners() {
        getSupportActionBar().setTitle(getResources().getString(R.string.history));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Any exception from building or showing the dialog is printed and otherwise ignored, so the
     * current month stays displayed.
     */
    public void showMonthPickerDialog() {
        try {
            MonthPickerDialog monthPickerDialog = new MonthPickerDialog();
            monthPickerDialog.setOnMonthSelectedListener(new MonthPickerDialog.OnMonthSelectedListener() {
                @Override
                public void onMonthSelected(long month) {
                    // The picked value becomes the selection as given, so a cell is highlighted
                    // only if the value equals one of the grid's UTC-midnight cell times.
                    selectedTime = month;
                    refreshCalendar();
                }
            });
            monthPickerDialog.show(getSupportFragmentManager(), "DialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The query runs synchronously on the calling thread, which is the main thread for every
     * caller here. The redraw goes through the handler as message 0, so it runs on a later pass of
     * the main loop, after workoutsByDay has been replaced.
     */
    private void refreshCalendar() {
        loadWorkouts(selectedTime);
        handler.sendEmptyMessage(0);
    }

    // Loads the workouts from two months before to two months after the selected month
    private void loadWorkouts(long selectedTime) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        instance.setTimeInMillis(selectedTime);
        instance.set(Calendar.DAY_OF_MONTH, 1);
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        instance.add(Calendar.MONTH, -2);
        long startSec = instance.getTimeInMillis();
        instance.add(Calendar.MONTH, 4);
        long endSec = instance.getTimeInMillis();

        workoutsByDay = DataBaseUtils.groupByDay(this, startSec, endSec);
    }


    /**
     * It is built without a looper argument, so it binds to the thread that creates the activity,
     * the main thread. Only what 0 triggers a redraw; other codes just pass to the base class.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    drawCalendarWithWorkouts(selectedTime);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Rebuilds the grid for the month containing selectedTime and attaches each day's records.
     * Rows hold seven cells each; cells before the first belong to the previous month and cells
     * after the last to the next month. For a month starting on Wednesday (DAY_OF_WEEK 4),
     * firstDow is 3.
     */
    private void drawCalendarWithWorkouts(long selectedTime) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        instance.setTimeInMillis(selectedTime);
        instance.set(Calendar.DAY_OF_MONTH, 1);
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        String month = monthFormat.format(instance.getTime());
        monthTitle.setText(month);

        long firstDayOfMonth = instance.getTimeInMillis();
        int currentMonthInCurrentYear = instance.get(Calendar.MONTH);

        int firstDow2 = instance.get(Calendar.DAY_OF_WEEK) - 1;
        int daysInMonth = DateUtils.daysInMonth(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH));
        int firstDow = firstDow2 < 0 ? 7 : firstDow2 - baseOffset;

        // The cell count is rounded up to whole weeks: firstDow 3 plus 31 days is 34 cells, which
        // gives 4 full rows and 6 cells left over, so 5 rows; exactly 35 cells give 5 rows.
        int totalWeeksInCurrentCalendar = (firstDow + daysInMonth) % 7 == 0 ? (firstDow + daysInMonth) / 7 : (firstDow + daysInMonth) / 7 + 1;

        calendarContainer.removeAllViews();

        // Cells take the header column's width as both their width and height, so they line up
        // under the weekday labels; before the first layout this width is 0.
        int dayWidth = firstOfWeekView.getWidth();

        for (int i = 0; i < totalWeeksInCurrentCalendar; i++) {

            LinearLayout weekRow = new LinearLayout(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            weekRow.setLayoutParams(layoutParams);
            weekRow.setOrientation(LinearLayout.HORIZONTAL);

            for (int j = 0; j < 7; j++) {
                int currentDayInCalendar = i * 7 + j;
                long timeInMillis = 0;
                // Offsets are whole days of 86,400,000 ms from the first of the month, and UTC has
                // no daylight shifts, so every cell lands on a UTC midnight. With firstDow 3, cell
                // 0 is three days before the first and cell 3 is the first itself.
                if (currentDayInCalendar < firstDow) {
                    timeInMillis = firstDayOfMonth - (firstDow - currentDayInCalendar) * (1000L * 60 * 60 * 24);
                } else {
                    timeInMillis = firstDayOfMonth + (currentDayInCalendar - firstDow) * (1000L * 60 * 60 * 24);
                }

                DayStamp dayStamp = new DayStamp(timeInMillis);

                if (timeInMillis == selectedTime) {
                    dayStamp.active = true;
                }
                // Days outside the loaded window have no entry in the map and show no records.
                if (workoutsByDay.containsKey(dayStamp.epochDay)) {
                    dayStamp.exercises = workoutsByDay.get(dayStamp.epochDay);
                }

                // The view gets the 0-based month of the page shown, along with the cell size.
                DayView dayView = new DayView(this,(int)dayWidth,(int) dayWidth,currentMonthInCurrentYear);
                dayView.setData(dayStamp);
                weekRow.addView(dayView);
            }
            calendarContainer.addView(weekRow);
        }

    }

    /**
     * Same grid as drawCalendarWithWorkouts but without reading workoutsByDay, so it can run
     * before any records are loaded.
     */
    private void drawCalendar(long selectedTime) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        instance.setTimeInMillis(selectedTime);
        instance.set(Calendar.DAY_OF_MONTH, 1);
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        String month = monthFormat.format(instance.getTime());
        monthTitle.setText(month);

        long firstDayOfMonth = instance.getTimeInMillis();
        int currentMonthInCurrentYear = instance.get(Calendar.MONTH);
        int firstDow2 = instance.get(Calendar.DAY_OF_WEEK) - 1;
        int daysInMonth = DateUtils.daysInMonth(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH));
        int firstDow = firstDow2 < 0 ? 7 : firstDow2 - baseOffset;

        int totalWeeksInCurrentCalendar = (firstDow + daysInMonth) % 7 == 0 ? (firstDow + daysInMonth) / 7 : (firstDow + daysInMonth) / 7 + 1;

        calendarContainer.removeAllViews();
        int dayWidth = firstOfWeekView.getWidth();

        for (int i = 0; i < totalWeeksInCurrentCalendar; i++) {

            LinearLayout weekRow = new LinearLayout(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            weekRow.setLayoutParams(layoutParams);
            weekRow.setOrientation(LinearLayout.HORIZONTAL);

            for (int j = 0; j < 7; j++) {
                int currentDayInCalendar = i * 7 + j;
                long timeInMillis = 0;
                if (currentDayInCalendar < firstDow) {
                    timeInMillis = firstDayOfMonth - (firstDow - currentDayInCalendar) * (1000L * 60 * 60 * 24);
                } else {
                    timeInMillis = firstDayOfMonth + (currentDayInCalendar - firstDow) * (1000L * 60 * 60 * 24);
                }

                DayStamp dayStamp = new DayStamp(timeInMillis);

                if (timeInMillis == selectedTime) {
                    dayStamp.active = true;
                }

                DayView dayView = new DayView(this,(int)dayWidth,(int) dayWidth,currentMonthInCurrentYear);
                dayView.setData(dayStamp);
                weekRow.addView(dayView);
            }
            calendarContainer.addView(weekRow);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            EventTracker.logEvent(this, "LWHistoryActivity", "点击返回", "左上角");
            // Both up and back start the calendar screen and finish this one instead of popping
            // the stack; returning true stops the default handling.
            returnToCalendar();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventTracker.logEvent(this, "LWHistoryActivity", "点击返回", "硬件返回");
            returnToCalendar();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void returnToCalendar() {
        Intent intent = new Intent(this, LWCalendarActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.td_slide_in_left, R.anim.td_slide_out_right);
        finish();
    }

    private void showWorkouts(List<WorkoutPeriod> data) {
        // For each week, the row binder fills in the date range, the workout count and the total
        // time. It then appends one inflated detail view per record to the row's detail container.
        workoutAdapter = new CommonAdapter<WorkoutPeriod>(this, data, R.layout.item_history_workout) {
            @Override
            public void convert(ViewHolder holder, WorkoutPeriod data, int position) {
                if (data != null) {
                    TextView textWeek = (TextView) holder.findView(R.id.text_week);
                    TextView textWorkout = (TextView) holder.findView(R.id.text_workout_info);
                    WorkoutUtils.setText(textWeek, formatDateRange(data.getStartTime(), data.getEndTime()));
                    // The singular word is used for a count of 0 or 1, the plural above 1.
                    String workouts= data.getRecordCount() > 1 ? getResources().getString(R.string.workouts):getResources().getString(R.string.workout);
                    String workoutTimeInfo = data.getRecordCount() + " "+workouts+" " + formatDuration(data.getTotalDuration());

                    WorkoutUtils.setText(textWorkout, workoutTimeInfo);

                    LinearLayout layoutDetail = (LinearLayout) holder.findView(R.id.layout_detail);
                    for (int i = 0; i < data.getRecords().size(); i++) {
                        WorkoutRecord workoutRecord = (WorkoutRecord) data.getRecords().get(i);

                        View detailView = getLayoutInflater().inflate(R.layout.item_history_workout_detail, null);
                        // Dividers separate detail rows, so the first row hides its own.
                        if (i == 0) {
                            detailView.findViewById(R.id.view_divider).setVisibility(View.GONE);
                        }
                        TextView tvDay = (TextView) detailView.findViewById(R.id.text_workout_title);
                        TextView tvDate = (TextView) detailView.findViewById(R.id.text_workout_time);
                        TextView tvCal = (TextView) detailView.findViewById(R.id.text_workout_calories);
                        TextView tvDate1 = (TextView) detailView.findViewById(R.id.tv_date);

                        tvDay.setText(formatDayLabel(workoutRecord.getDay()));
                        tvDate.setText(formatDuration(workoutRecord.getDuration()) + "");

                        // Calories appear only when a user profile exists; otherwise the field is
                        // removed from the layout.
                        if (CalorieCalculator.hasUserProfile(LWHistoryActivity.this)) {
                            tvCal.setVisibility(View.VISIBLE);
                            tvCal.setText(formatCalories(workoutRecord.getDuration(),workoutRecord.getExtraOneInt()));

                        } else {
                            tvCal.setVisibility(View.GONE);
                        }

                        // The timestamp shown under each record is its end time.
                        long epochDate = workoutRecord.getEndTime();
                        Locale locale = getResources().getConfiguration().locale;

                        // The time of day goes on a second line in 12-hour form with an AM/PM
                        // marker, such as "5:07PM". Unlike the week range, this formatter uses the
                        // device's default time zone.
                        String dateFormat = LayoutDirectionUtils.getDatePattern(locale) + "\nh:mma";
                        SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, locale);

                        tvDate1.setText(fmt.format(new Date(epochDate)));
                        layoutDetail.addView(detailView);
                    }
                }
            }
        };

        listView.setAdapter(workoutAdapter);
    }




    /**
     * Formats the timestamp as a locale date in UTC, using the shared static formatter.
     */
    private String formatDate(long timestamp) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        instance.setTimeInMillis(timestamp);

        if (dateFormat == null) {
            Locale locale = getResources().getConfiguration().locale;

            String dateFormatPattern = LayoutDirectionUtils.getDatePattern(locale);
            dateFormat = new SimpleDateFormat(dateFormatPattern, locale);
            dateFormat.setTimeZone(instance.getTimeZone());
        }
        return dateFormat.format(instance.getTime());
    }


    private String formatDateRange(long startTime, long endTime) {
        String startDate = formatDate(startTime);
        String endDate = formatDate(endTime);
        // The two UTC dates are joined by a spaced dash.
        return String.format("%s - %s", startDate, endDate);

    }

    /**
     * Turns milliseconds into H:MM:SS when the duration is at least an hour, otherwise MM:SS;
     * fractions of a second are dropped and hours are not padded. 3,725,000 ms is 3725 s, one hour
     * with 125 s left, so "1:02:05"; 59,999 ms gives "00:59".
     */
    private String formatDuration(long duration) {
        long seconds = duration / 1000;
        long hours = seconds / 3600;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(hours).append(":");
            seconds = seconds % 3600;
        }
        long minutes = seconds / 60;
        seconds %= 60;
        sb.append(String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds));
        return sb.toString();
    }

    /**
     * Day numbers are 0-based, so day 0 is labelled with 1.
     */
    private String formatDayLabel(int dayNo) {
        String firstDayText = "" + (dayNo + 1);
        return getResources().getString(R.string.dayx, firstDayText);
    }


    /**
     * The calculator result is rounded to the nearest whole number before the unit string is
     * appended.
     */
    private String formatCalories(long duration,int pace) {
        String text = Math.round(CalorieCalculator.calculateCaloriesForUser(this, duration, pace)) + " " + getString(R.string.kcal);
        return text;
    }
}
