/*
 * Shows a weekly progress report: workout, time and calorie totals, a week strip marking days with
 * recorded workouts, a weight chart, BMI and height, a native ad, and a cloud backup entry point.
 * Views are bound in initViews and filled in initData; the calorie total is summed on a worker
 * thread and handed back through calorieHandler, while day marks are applied after a short delay.
 * Cloud sync runs through DriveSync: the sync row asks for storage permission, onPermissionGranted
 * connects or opens the account dialog, and the DriveCallback set in setupDriveCallbacks
 * downloads, compares exercise counts, then uploads or offers a conflict choice. The fields
 * syncState, syncCountdown, pendingDownload and isActive are shared by the dialog, its one-second
 * countdown and the callbacks. Weight and height entered in WeightHeightDialog are stored in
 * AppPrefs, saved as a dated record and turned into BMI.
 */
package loseweight.forwomen.workout.fitness.activity;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.cylalor.thirtydaylib.activity.MediaPermissionActivity;
import com.cylalor.thirtydaylib.data.DataBaseUtils;
import com.cylalor.thirtydaylib.event.ProgressEvent;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.CalorieCalculator;
import com.cylalor.thirtydaylib.util.DateUtils;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.FileUtils;
import com.cylalor.thirtydaylib.util.LayoutDirectionUtils;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.cylalor.thirtydaylib.util.StoreUtils;
import com.cylalor.thirtydaylib.util.TimeFormatUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import loseweight.forwomen.workout.fitness.LWIndexActivity;
import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.splash.SplashAdCache;
import loseweight.forwomen.workout.fitness.click.DebouncedClickListener;
import loseweight.forwomen.workout.fitness.data.WeightStorage;
import loseweight.forwomen.workout.fitness.resultpage.dialog.WeightHeightDialog;
import loseweight.forwomen.workout.fitness.resultpage.utils.UnitConverter;
import loseweight.forwomen.workout.fitness.resultpage.view.BMIView;
import loseweight.forwomen.workout.fitness.utils.AppDataHelper;
import loseweight.forwomen.workout.fitness.utils.AppPrefs;
import loseweight.forwomen.workout.fitness.utils.DayCounter;
import loseweight.forwomen.workout.fitness.utils.drive.DriveCallback;
import loseweight.forwomen.workout.fitness.utils.drive.DriveSync;
import loseweight.forwomen.workout.fitness.views.AlertDialogs;
import loseweight.forwomen.workout.fitness.views.SyncConflictDialog;
import loseweight.forwomen.workout.fitness.weightchart.WeightChartFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LWCalendarActivity extends MediaPermissionActivity implements WeightChartFragment.OnDataChangedListener, WeightHeightDialog.WeightHeightListener {
    private LinearLayout adLayout;
    /**
     * Receives the total computed by loadTotalCalories. The Handler is built while the activity is
     * constructed, so its messages are handled on that thread and the TextView is touched there,
     * not on the worker. Only message code 0 is handled; any exception while reading or showing
     * the value is printed and the label keeps its old text.
     */
    private Handler calorieHandler = new Handler() {
        public final void handleMessage(Message message) {
            if (message.what == 0) {
                try {
                    int totalCalories = (Integer) message.obj;
                    // Without a user profile the sum is not shown and "0" is displayed instead.
                    if (CalorieCalculator.hasUserProfile(LWCalendarActivity.this)) {
                        LWCalendarActivity.this.totalCaloriesText.setText(String.valueOf(Math.round((float) totalCalories)));
                    } else {
                        LWCalendarActivity.this.totalCaloriesText.setText("0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private TextView totalCaloriesText;
    private LinearLayout calendarView;
    private Button historyButton;
    /**
     * Seconds left before the sync button is enabled again; while above 0 the button shows the
     * number and stays disabled. Ticks take it down to -1, where they stop.
     */
    private int syncCountdown;
    private SyncConflictDialog conflictDialog;
    private ViewGroup syncLayout;
    // Ticks once a second, refreshing the sync dialog until the countdown runs out
    private Handler countdownHandler = new Handler() {
        // Each tick redraws the open dialog with the last drawn state, so a busy spinner stays
        // busy while the number on the button drops. Example: starting at 3, ticks draw 3, 2, 1
        // and 0, the last one enabling the button; the value then reaches -1 and no further tick
        // is queued.
        public void handleMessage(Message message) {
            if (LWCalendarActivity.this.syncDialog != null && LWCalendarActivity.this.syncDialog.isShowing()) {
                LWCalendarActivity.this.showSyncDialog(LWCalendarActivity.this.syncState);
            }
            LWCalendarActivity.this.syncCountdown--;
            if (LWCalendarActivity.this.syncCountdown >= 0) {
                LWCalendarActivity.this.countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
    private DriveSync driveManager;
    /**
     * True when Google Play services are available; driveManager exists only then, and every sync
     * path checks it for null.
     */
    private boolean driveEnabled;
    private TextView totalWorkoutsText;
    /**
     * Midnight GMT of today, from DateUtils.startOfDayGmt; the week strip is built from it.
     */
    private long todayMillis;
    private TextView syncTitle;
    private LinearLayout bmiViewLayout;
    private BMIView bmiView;
    /**
     * Weight unit, read once in onCreate.
     */
    private int unitSystem;
    private Handler uiHandler = new Handler();
    /**
     * Cleared first in onDestroy; showSyncDialog and showConflictDialog check it so no dialog is
     * shown for a destroyed activity.
     */
    private boolean isActive = true;
    /**
     * Start of the shown week; together with weekEndMillis it bounds the range queried in
     * markCompletedDays.
     */
    private long weekStartMillis;
    /**
     * Minimum gap between sync requests, in seconds, used to seed syncCountdown.
     */
    private int syncIntervalSeconds = 10;
    private TextView heightText;
    /**
     * True while the automatic first-connection download is running; during that time the sync
     * button does not start a second download.
     */
    private boolean pendingDownload = false;
    /**
     * Maps a day count from DayCounter to that day's icon. Only days from the week start up to
     * today are entered, so later days can never be marked completed.
     */
    private HashMap<Integer, ImageView> dayIcons = new HashMap<>();
    /**
     * Set when the user's tap had to start a connection, so onConnected opens the account dialog
     * once the connection is made.
     */
    private boolean connectRequested = false;
    private TextView totalTimesText;
    /**
     * One day past the last strip entry, the end of the queried range.
     */
    private long weekEndMillis;
    private TextView syncDetail;
    /**
     * Last BMI computed by showBmi; 0 when weight or height is missing.
     */
    private double bmiValue;
    private TextView bmiText;
    private Button heightEditButton;

    @Override
    public String getPageName() {
        return "Lose Weight日历页";
    }

    @Override
    public int getLayoutId() {
        // Picks the right-to-left layout variant when LayoutDirectionUtils reports an RTL
        // direction; both layouts must hold every view id looked up in initViews.
        return LayoutDirectionUtils.isRtl(this) ? R.layout.lw_activity_calendar_rtl : R.layout.lw_activity_calendar;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Registered before super.onCreate and unregistered in onDestroy, so ProgressEvents are
        // received for the activity's whole life.
        EventBus.getDefault().register(this);
        SplashAdCache.getInstance().preload(this);
        super.onCreate(bundle);
        // On a recreation hasCreated comes back true from onSaveInstanceState, so the automatic
        // reconnect below runs only on a first creation, not after, for example, a rotation.
        if (bundle != null) {
            hasCreated = bundle.getBoolean("hasCreate");
        }
        this.driveEnabled = StoreUtils.getInstance().isGooglePlayAvailable(this);
        if (this.driveEnabled) {
            this.driveManager = new DriveSync(this);
            setupDriveCallbacks();
        }
        // Reconnects silently only when an earlier connection stored "has_drive_auth"; a user who
        // never connected is not prompted here.
        if (!this.hasCreated && this.driveEnabled && this.driveManager != null) {
            if (this.driveManager.driveHelper != null && AppPrefs.getBoolean(this, "has_drive_auth", false)) {
                this.driveManager.driveHelper.connect(0);
            }
        }
        this.hasCreated = true;
        this.unitSystem = AppPrefs.getWeightUnit(this);
    }

    private View bmiEditView;
    private FragmentManager fragmentManager;
    private WeightChartFragment weightChartFragment;
    private boolean hasCreated = false;
    private View topDivider;
    private int syncState;
    private TextView workoutLabelText;
    private AlertDialog syncDialog;
    private ObjectAnimator rotateAnimator;
    private View layoutWeightHeight;
    private View historyText;

    /**
     * Binds the view fields; initData dereferences them, so this must have run before it.
     */
    @Override
    public void initViews() {
        this.syncLayout = (ViewGroup) findViewById(R.id.layout_sync_data);
        this.syncTitle = (TextView) findViewById(R.id.sync_data_title);
        this.syncDetail = (TextView) findViewById(R.id.sync_data_detail);
        this.totalWorkoutsText = (TextView) findViewById(R.id.text_total_workouts);
        this.totalCaloriesText = (TextView) findViewById(R.id.text_total_calories);
        this.totalTimesText = (TextView) findViewById(R.id.text_total_times);
        this.workoutLabelText = (TextView) findViewById(R.id.tv_workout_text);
        this.calendarView = (LinearLayout) findViewById(R.id.calendar_view);
        this.bmiEditView = findViewById(R.id.bmi_edit);
        this.bmiText = (TextView) findViewById(R.id.text_bmi);
        this.heightText = (TextView) findViewById(R.id.text_height);
        this.bmiViewLayout = (LinearLayout) findViewById(R.id.bmi_view_layout);
        this.historyText = findViewById(R.id.text_history);
        this.historyButton = (Button) findViewById(R.id.button_history);
        this.layoutWeightHeight = findViewById(R.id.layout_height);
        this.heightEditButton = (Button) findViewById(R.id.height_edit);
        this.adLayout = (LinearLayout) findViewById(R.id.view_native_ad1);
        this.topDivider = findViewById(R.id.view_top_divider);
    }

    /**
     * Sums, on a new thread, the rounded calories of every workout returned by
     * DataBaseUtils.getAllWorkouts, passing each workout's duration and extra int to
     * CalorieCalculator. Example: workouts worth 45.4 and 60.6 calories add up as 45 + 61 = 106.
     * The total goes as message 0 to calorieHandler, and nothing is shown until that message
     * arrives.
     */
    private void loadTotalCalories() {
        new Thread(new Runnable() {
            public void run() {
                int totalCalories = 0;
                for (WorkoutRecord workout : DataBaseUtils.getAllWorkouts(LWCalendarActivity.this, true)) {
                    totalCalories = (int) (Math.round(CalorieCalculator.calculateCaloriesForUser(LWCalendarActivity.this, workout.getDuration(), workout.getExtraOneInt())) + totalCalories);
                }
                Message message = Message.obtain();
                message.what = 0;
                message.obj = totalCalories;
                LWCalendarActivity.this.calorieHandler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public void initData() {
        // Hides the sync row and its divider when Google Play services are missing, the same check
        // that sets driveEnabled in onCreate.
        if (StoreUtils.getInstance().isGooglePlayAvailable(this)) {
            this.syncLayout.setVisibility(View.VISIBLE);
            this.topDivider.setVisibility(View.VISIBLE);
        } else {
            this.syncLayout.setVisibility(View.GONE);
            this.topDivider.setVisibility(View.GONE);
        }
        this.fragmentManager = getSupportFragmentManager();
        this.weightChartFragment = WeightChartFragment.newInstance();
        this.weightChartFragment.setListener(this);
        this.weightChartFragment.setLayoutType(0);
        // Replacing rather than adding, under a fixed tag, keeps one chart fragment in the
        // container; the activity is its OnDataChangedListener.
        this.fragmentManager.beginTransaction().replace(R.id.weight_chart, this.weightChartFragment, "WeightChartFragment").commit();
        loadNativeAd();
        // The history text, the history button and the whole week strip all open the history
        // screen.
        this.historyText.setOnClickListener(new DebouncedClickListener() {
            public void onSafeClick(View view) {
                EventTracker.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "点击records", "");
                LWCalendarActivity.this.openHistory();
            }
        });
        this.historyButton.setOnClickListener(new DebouncedClickListener() {
            public void onSafeClick(View view) {
                EventTracker.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "点击records", "");
                LWCalendarActivity.this.openHistory();
            }
        });
        // The height row, the BMI edit icon and the height edit button all open the same weight
        // and height dialog with focus target 1.
        this.layoutWeightHeight.setOnClickListener(new DebouncedClickListener() {
            public void onSafeClick(View view) {
                EventTracker.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "点击编辑height", "");
                LWCalendarActivity.this.showInputDialog(1);
            }
        });
        // Tapping the sync row first asks for media storage permission; the sync flow continues in
        // onPermissionGranted, and a denial does nothing.
        this.syncLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EventTracker.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "点击同步数据", "");
                LWCalendarActivity.this.checkStoragePermission(LWCalendarActivity.this.getString(R.string.permission_explained_text_keep_data_needs_media), true);
            }
        });
        int workoutCount = PrefUtils.getTotalWorkouts(this);
        // Counts of 0 and 1 both take the singular label.
        if (workoutCount <= 1) {
            this.workoutLabelText.setText(getResources().getString(R.string.workout));
        } else {
            this.workoutLabelText.setText(getResources().getString(R.string.workouts));
        }
        this.totalWorkoutsText.setText(String.valueOf(workoutCount));
        loadTotalCalories();
        this.totalTimesText.setText(TimeFormatUtils.formatDuration(this, PrefUtils.getTotalTimes(this)));
        String[] stringArray = getResources().getStringArray(R.array.week_abbr);

        // Builds the week strip in GMT. DAY_OF_WEEK runs from 1 (Sunday) to 7, so todayDayOfWeek
        // is a 0-based index from Sunday, and adding 1 - DAY_OF_WEEK days lands on Sunday.
        // Example: on a Wednesday DAY_OF_WEEK is 4, the index is 3, and the calendar moves back 3
        // days.
        this.todayMillis = DateUtils.startOfDayGmt(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        calendar.setTimeInMillis(todayMillis);
        int todayDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        // Move back to the first day of the current week
        calendar.add(Calendar.DATE, 1 - calendar.get(Calendar.DAY_OF_WEEK));
        this.weekStartMillis = calendar.getTimeInMillis();

        this.dayIcons.clear();
        // Week abbreviations are paired with dates by position, the first with Sunday, and the
        // calendar advances one day per entry. Entries up to today's index get the not-completed
        // icon and a dayIcons slot, today's date is drawn green, and later entries get the future
        // icon. Example: on Wednesday entries 0 to 3 are registered and entries from 4 on show as
        // future.
        for (int i = 0; i < stringArray.length; i++) {
            View itemView = getLayoutInflater().inflate(R.layout.item_weekly_calendar_item, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1.0f;
            itemView.setLayoutParams(layoutParams);
            ((TextView) itemView.findViewById(R.id.text_week_abbr)).setText(stringArray[i]);
            TextView dateText = (TextView) itemView.findViewById(R.id.text_week_date);
            dateText.setText(String.valueOf(calendar.get(Calendar.DATE)));
            ImageView imageView = (ImageView) itemView.findViewById(R.id.image_week_day);
            if (i <= todayDayOfWeek) {
                imageView.setImageResource(R.drawable.ic_calendar_not_completed);
                // Keyed by the same day count that markCompletedDays looks up in the query result.
                dayIcons.put(DayCounter.toDayCount(calendar.getTimeInMillis()), imageView);

                if (i == todayDayOfWeek) {
                    dateText.setTextColor(getResources().getColor(R.color.lw_green));
                }
            } else {
                imageView.setImageResource(R.drawable.ic_calendar_future);
            }
            this.calendarView.addView(itemView);
            calendar.add(Calendar.DATE, 1);
        }

        this.calendarView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LWCalendarActivity.this.openHistory();
            }
        });
        // After the loop the calendar sits one day past the last entry, which gives an end bound
        // that still covers that whole day.
        this.weekEndMillis = calendar.getTimeInMillis();
        // Marks completed days 300 ms later on the main thread, after the strip has been built;
        // the groupByDay query then runs on that thread.
        this.uiHandler.postDelayed(new Runnable() {
            public void run() {
                LWCalendarActivity.this.markCompletedDays();
            }
        }, 300);

        this.bmiEditView.setOnClickListener(new DebouncedClickListener() {
            public void onSafeClick(View view) {
                EventTracker.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "点击编辑bmi", "");
                LWCalendarActivity.this.showInputDialog(1);
            }
        });
        this.heightEditButton.setOnClickListener(new DebouncedClickListener() {
            public void onSafeClick(View view) {
                EventTracker.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "点击编辑height", "");
                LWCalendarActivity.this.showInputDialog(1);
            }
        });
        // The BMI view is created in code and added to its layout before initBmiView draws into
        // it.
        this.bmiView = new BMIView(this);
        this.bmiViewLayout.addView(this.bmiView);
        initBmiView();
        this.heightText.setText(formatHeight(AppPrefs.getLastInputHeight(this)));
    }

    /**
     * Switches the icon to completed for each day found among the week's grouped workout records.
     * Days missing from dayIcons, such as future days, are ignored, and nothing is queried when
     * the map is empty.
     */
    private void markCompletedDays() {
        if (this.dayIcons.size() > 0) {
            for (Integer num : DataBaseUtils.groupByDay(this, this.weekStartMillis, this.weekEndMillis).keySet()) {
                if (this.dayIcons.containsKey(num)) {
                    this.dayIcons.get(num).setImageResource(R.drawable.ic_calendar_completed);
                }
            }
        }
    }

    @Override
    public void setListeners() {
        getSupportActionBar().setTitle(getString(R.string.report_center_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The toolbar up button opens the home screen and finishes this activity; the item is still
     * passed to the superclass afterward.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            EventTracker.logEvent(this, "LWCalendarActivity", "点击返回", "左上角");
            openHomeAndFinish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The back key does the same as the up button, and the event is then still passed to the
     * superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventTracker.logEvent(this, "LWCalendarActivity", "点击返回", "硬件返回");
            openHomeAndFinish();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    private void openHomeAndFinish() {
        startActivity(new Intent(this, LWIndexActivity.class));
        finish();
    }

    /**
     * Shows the stored account name, or a prompt string when it is empty, along with the last sync
     * text. Called on resume and after each sync or account change.
     */
    private void refreshAccountInfo() {
        String accountName = AppPrefs.getString(this, "user_account_name", "");
        if (TextUtils.isEmpty(accountName)) {
            accountName = getString(R.string.setting_keep_in_cloud);
        }
        this.syncTitle.setText(accountName);
        this.syncDetail.setText(AppDataHelper.getLastSyncText(this));
    }

    @Override
    protected void onPermissionGranted() {
        EventTracker.logEvent(this, "Setting", "点击google drive", "");
        if (this.driveManager != null) {
            if (this.driveManager.driveHelper.isConnected()) {
                long currentTimeMillis = System.currentTimeMillis();
                long lastReqTime = AppPrefs.getLong(this, "last_req_sync_time", 0L);
                // A stored time in the future, as after a clock change, is reset to now, so the
                // wait restarts at the full 10 seconds rather than going negative or huge.
                if (currentTimeMillis < lastReqTime) {
                    AppPrefs.putLong(this, "last_req_sync_time", currentTimeMillis);
                    lastReqTime = currentTimeMillis;
                }
                // Example: a request 3.5 s ago gives 3500 / 1000 = 3 whole seconds, so the
                // countdown starts at 10 - 3 = 7. Past 10 s no countdown starts.
                if (currentTimeMillis - lastReqTime <= ((long) (this.syncIntervalSeconds * 1000))) {
                    this.syncCountdown = this.syncIntervalSeconds - ((int) ((currentTimeMillis - lastReqTime) / 1000));
                    // sendEmptyMessage only queues the first tick, so the tick runs after
                    // showSyncDialog(0) below has built the dialog.
                    startCountdown();
                }
                String accountName = AppPrefs.getString(this, "user_account_name", "");
                String portrait = AppPrefs.getString(this, "user_google_portrait", "");
                if (TextUtils.isEmpty(accountName)) {
                    AppPrefs.putString(this, "user_account_name", AppPrefs.getString(this, "user_account_name_bak", ""));
                }
                if (TextUtils.isEmpty(portrait)) {
                    AppPrefs.putString(this, "user_google_portrait", AppPrefs.getString(this, "user_google_portrait_bak", ""));
                    // Only a blank portrait triggers an immediate redraw of the account row.
                    refreshAccountInfo();
                }
                showSyncDialog(0);
            } else {
                this.driveManager.driveHelper.connect(0);
                this.connectRequested = true;
                Toast.makeText(this, getString(R.string.connecting), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onPermissionDenied() {
    }

    /**
     * Removing queued ticks first keeps a single tick chain running, so a restart does not make
     * the number drop twice a second.
     */
    private void startCountdown() {
        try {
            this.countdownHandler.removeMessages(0);
            this.countdownHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the account dialog on the first call; later calls rewrite the views already inside
     * it, found through its root id, so the countdown and callbacks update the dialog in place.
     * Click listeners are set again on each call. Errors are printed and leave the dialog as it
     * was.
     */
    private void showSyncDialog(int state) {
        if (this.isActive) {
            try {
                this.syncState = state;
                View dialogView = null;
                if (this.syncDialog == null) {
                    dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_account, null);
                } else {
                    dialogView = this.syncDialog.findViewById(R.id.ly_root);
                }
                if (dialogView != null) {
                    ImageView portraitView = (ImageView) dialogView.findViewById(R.id.iv_portrait);
                    TextView nameView = (TextView) dialogView.findViewById(R.id.tv_name);
                    TextView syncTimeView = (TextView) dialogView.findViewById(R.id.tv_sync_time);
                    TextView syncTimeTitleView = (TextView) dialogView.findViewById(R.id.tv_sync_time_title);
                    LinearLayout syncTimeLayout = (LinearLayout) dialogView.findViewById(R.id.ly_sync_time);
                    Button syncButton = (Button) dialogView.findViewById(R.id.btn_restore);
                    Button logoutButton = (Button) dialogView.findViewById(R.id.btn_logout);
                    CardView syncButtonCard = (CardView) dialogView.findViewById(R.id.ly_restore);
                    ImageView statusIcon = (ImageView) dialogView.findViewById(R.id.iv_status);
                    ImageView closeIcon = (ImageView) dialogView.findViewById(R.id.iv_close);
                    long lastSyncTime = AppPrefs.getLong(this, "last_sync_time", 0L);
                    // A last sync time of 0 means no backup yet: the button reads backup and is
                    // enabled, and the sync time row is not shown.
                    if (lastSyncTime == 0) {
                        syncButtonCard.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        syncButton.setEnabled(true);
                        syncTimeLayout.setVisibility(View.INVISIBLE);
                        AppDataHelper.setTextOrEmpty(syncTimeTitleView, getString(R.string.never_backup));
                        syncButton.setText(getString(R.string.backup));
                    } else {
                        syncTimeLayout.setVisibility(View.VISIBLE);
                        AppDataHelper.setTextOrEmpty(syncTimeTitleView, getString(R.string.last_sync_time));
                        String buttonText = getString(R.string.sync);
                        // Example: a countdown of 7 shows the sync label followed by " 7" on a
                        // gray, disabled button.
                        if (this.syncCountdown > 0) {
                            buttonText = buttonText + " " + this.syncCountdown;
                            syncButtonCard.setCardBackgroundColor(getResources().getColor(R.color.gray9a));
                            syncButton.setEnabled(false);
                        } else {
                            syncButtonCard.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                            syncButton.setEnabled(true);
                        }
                        syncButton.setText(buttonText);
                    }
                    closeIcon.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                if (LWCalendarActivity.this.syncDialog != null && LWCalendarActivity.this.syncDialog.isShowing()) {
                                    LWCalendarActivity.this.syncDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // State 1 is the busy state: a status icon spins one turn every 2 s until
                    // another state is drawn, and the button card is hidden. Redraws in state 1
                    // keep the one spinning animator. Any other state shows the last sync time.
                    if (state == 1) {
                        syncTimeLayout.setVisibility(View.VISIBLE);
                        syncTimeTitleView.setVisibility(View.GONE);
                        syncTimeView.setText(getString(R.string.data_backuping));
                        statusIcon.setVisibility(View.VISIBLE);
                        if (this.rotateAnimator == null || !this.rotateAnimator.isRunning()) {
                            this.rotateAnimator = ObjectAnimator.ofFloat(statusIcon, "rotation", 0, 359);
                            this.rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                            this.rotateAnimator.setDuration(2000L);
                            this.rotateAnimator.setInterpolator(new TimeInterpolator() {
                                public float getInterpolation(float f) {
                                    return f;
                                }
                            });
                            this.rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
                            this.rotateAnimator.start();
                        }
                        syncButtonCard.setVisibility(View.INVISIBLE);
                    } else {
                        // Cancelling stops the spin before the icon is hidden; a later busy state
                        // starts a new animator.
                        if (this.rotateAnimator != null) {
                            this.rotateAnimator.cancel();
                        }
                        syncTimeTitleView.setVisibility(View.VISIBLE);
                        statusIcon.setVisibility(View.GONE);
                        AppDataHelper.setTextOrEmpty(syncTimeView, AppDataHelper.formatSyncTime(this, lastSyncTime));
                        syncButtonCard.setVisibility(View.VISIBLE);
                    }
                    portraitView.setImageResource(R.drawable.ic_sync_cloud);
                    AppDataHelper.setTextOrEmpty(nameView, AppPrefs.getString(this, "user_account_name", ""));
                    if (this.syncDialog == null) {
                        AlertDialogs.AlertDialogBuilder alertDialogBuilder = new AlertDialogs.AlertDialogBuilder(this);
                        alertDialogBuilder.setView(dialogView);
                        this.syncDialog = alertDialogBuilder.create();
                    }
                    syncButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            EventTracker.logEvent(LWCalendarActivity.this, "Setting用户弹窗", "点击同步按钮", "");
                            if (LWCalendarActivity.this.driveManager != null) {
                                // While the first-connection download is running, the tap only
                                // switches to the busy state and starts no other download.
                                if (!LWCalendarActivity.this.pendingDownload) {
                                    LWCalendarActivity.this.driveManager.downloadData(LWCalendarActivity.this);
                                }
                                LWCalendarActivity.this.refreshSyncDialog(1);
                            }
                        }
                    });
                    logoutButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                EventTracker.logEvent(LWCalendarActivity.this, "Setting用户弹窗", "点击登出", "");
                                if (LWCalendarActivity.this.driveManager != null) {
                                    // Signing out also clears the countdown, so the next dialog
                                    // starts with an enabled button.
                                    LWCalendarActivity.this.driveManager.signOut(LWCalendarActivity.this);
                                    LWCalendarActivity.this.syncCountdown = 0;
                                    LWCalendarActivity.this.refreshAccountInfo();
                                    if (LWCalendarActivity.this.syncDialog != null && LWCalendarActivity.this.syncDialog.isShowing() && LWCalendarActivity.this.isActive) {
                                        LWCalendarActivity.this.syncDialog.dismiss();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Shown only when not already visible, so redraws during the countdown do not
                    // show it again.
                    if (this.syncDialog != null && !this.syncDialog.isShowing()) {
                        this.syncDialog.show();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Always refreshes the account row but redraws the dialog only when it is open, so sync
     * callbacks never pop it up on their own.
     */
    private void refreshSyncDialog(int state) {
        refreshAccountInfo();
        if (this.syncDialog != null && this.syncDialog.isShowing()) {
            showSyncDialog(state);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAccountInfo();
        SplashAdCache.getInstance().onResume();
    }

    @Override
    public void onDestroy() {
        // Cleared before anything else so that dialog code reached from queued ticks or later
        // callbacks does nothing.
        this.isActive = false;
        if (this.rotateAnimator != null) {
            this.rotateAnimator.cancel();
        }
        // The callback is removed before disconnecting, so DriveSync events no longer reach this
        // activity.
        if (!(this.driveManager == null || this.driveManager.driveHelper == null)) {
            this.driveManager.setCallback(null);
            this.driveManager.driveHelper.disconnect();
        }
        SplashAdCache.getInstance().release(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands every activity result to the drive helper; nothing else is handled here.
        if (this.driveManager != null) {
            this.driveManager.driveHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Every callback below works on this activity's fields; onDestroy removes the callback.
     */
    private void setupDriveCallbacks() {
        if (this.driveEnabled && this.driveManager != null) {
            this.driveManager.setCallback(new DriveCallback() {
                // A successful upload records now as the last sync time and redraws the dialog
                // idle, which stops the busy spinner.
                public void onUploadSucceeded(int requestType) {
                    EventTracker.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "uploadSuccess", "");
                    Toast.makeText(LWCalendarActivity.this, LWCalendarActivity.this.getString(R.string.drive_sync_success), Toast.LENGTH_LONG).show();
                    AppPrefs.putLong(LWCalendarActivity.this, "last_sync_time", System.currentTimeMillis());
                    LWCalendarActivity.this.refreshSyncDialog(0);
                }

                // A failed upload only logs and shows a toast; the dialog state is not redrawn.
                public void onUploadFailed(int requestType, int errorCode) {
                    EventTracker.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "uploadFailed", errorCode + "");
                    Toast.makeText(LWCalendarActivity.this, LWCalendarActivity.this.getString(R.string.sync_failed), Toast.LENGTH_LONG).show();
                }

                public void onCancelled(int requestType) {
                    EventTracker.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "cancelled", "");
                }

                // Compares the number of exercises in the downloaded cloud JSON with those in the
                // local data exported by AppDataHelper. More in the cloud closes the account
                // dialog and opens the conflict dialog; otherwise the local data is uploaded over
                // the cloud copy. Example: cloud 12 and local 9 open the conflict dialog, while
                // cloud 9 and local 9 upload. The sync time is then stored and a full 10-second
                // countdown starts.
                public void onDownloadSucceeded(int requestType, Date date) {
                    if (LWCalendarActivity.this.driveManager != null) {
                        EventTracker.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "downloadSuccess", "");
                        File file = new File(LWCalendarActivity.this.driveManager.getDownloadPath(LWCalendarActivity.this));
                        String cloudJson = FileUtils.readFile(LWCalendarActivity.this.driveManager.getDownloadPath(LWCalendarActivity.this));
                        // With no downloaded file nothing is compared or stored, but
                        // pendingDownload is still cleared below.
                        if (file.exists()) {
                            int cloudCount = DriveSync.countExercises(cloudJson);
                            int localCount = DriveSync.countExercises(AppDataHelper.exportDataJson(LWCalendarActivity.this));
                            Log.e("--nums--", cloudCount + "-cloud--local-" + localCount);
                            if (cloudCount > localCount) {
                                EventTracker.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "downloadSuccess", "restore");
                                if (LWCalendarActivity.this.syncDialog != null && LWCalendarActivity.this.syncDialog.isShowing() && LWCalendarActivity.this.isActive) {
                                    try {
                                        LWCalendarActivity.this.syncDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                LWCalendarActivity.this.showConflictDialog(localCount, cloudCount, date, cloudJson);
                            } else if (cloudCount <= localCount) {
                                EventTracker.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "downloadSuccess", "backup");
                                LWCalendarActivity.this.driveManager.uploadData(LWCalendarActivity.this);
                            }
                            AppPrefs.putLong(LWCalendarActivity.this, "last_sync_time", System.currentTimeMillis());
                            LWCalendarActivity.this.syncCountdown = LWCalendarActivity.this.syncIntervalSeconds;
                            LWCalendarActivity.this.startCountdown();
                            LWCalendarActivity.this.refreshSyncDialog(0);
                        }
                        // Cleared on every success path, so the sync button can start downloads
                        // again.
                        LWCalendarActivity.this.pendingDownload = false;
                    }
                }

                // Error code 1005 makes the code upload the local data instead of reporting a
                // failure. Any other code redraws the dialog idle and closes it; code 1507 is only
                // logged, while every other code shows a network error toast.
                public void onDownloadFailed(int requestType, int errorCode) {
                    if (LWCalendarActivity.this.driveManager != null) {
                        EventTracker.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "downloadFailed", errorCode + "");
                        if (errorCode == 1005) {
                            LWCalendarActivity.this.driveManager.uploadData(LWCalendarActivity.this);
                        } else {
                            LWCalendarActivity.this.refreshSyncDialog(0);
                            try {
                                if (LWCalendarActivity.this.syncDialog != null && LWCalendarActivity.this.syncDialog.isShowing() && LWCalendarActivity.this.isActive) {
                                    try {
                                        LWCalendarActivity.this.syncDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            if (errorCode == 1507) {
                                EventTracker.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "同步太频繁", "");
                            } else {
                                Toast.makeText(LWCalendarActivity.this, LWCalendarActivity.this.getString(R.string.toast_network_error), Toast.LENGTH_LONG).show();
                            }
                        }
                        // As on success, the flag is cleared whatever the error.
                        LWCalendarActivity.this.pendingDownload = false;
                    }
                }

                public void onConnected() {
                    if (LWCalendarActivity.this.driveManager != null) {
                        EventTracker.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "conneted", "");
                        // The flag is read before it is set, so isFirstAuth is true only on the
                        // first connection ever. That connection starts a download at once, with
                        // pendingDownload set until onDownloadSucceeded or onDownloadFailed clears it.
                        boolean isFirstAuth = !AppPrefs.getBoolean(LWCalendarActivity.this, "has_drive_auth", false);
                        AppPrefs.putBoolean(LWCalendarActivity.this, "has_drive_auth", true);
                        LWCalendarActivity.this.refreshAccountInfo();
                        // The dialog is opened only when the connection was started by the user's
                        // tap in onPermissionGranted, not by the silent reconnect in onCreate.
                        if (LWCalendarActivity.this.connectRequested) {
                            LWCalendarActivity.this.showSyncDialog(0);
                        }
                        if (isFirstAuth) {
                            LWCalendarActivity.this.pendingDownload = true;
                            LWCalendarActivity.this.driveManager.downloadData(LWCalendarActivity.this);
                        }
                    }
                }

                // Only logs the failure, with its message when a result is given.
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    try {
                        if (connectionResult != null) {
                            EventTracker.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "connectedFailed", connectionResult.getErrorMessage());
                        } else {
                            EventTracker.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "connectedFailed", "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds a new conflict dialog only when none is showing, so repeated downloads do not stack
     * dialogs. Choice 0 uploads the local data, and choice 1 only shows the success toast here;
     * the cloud JSON goes to the dialog's constructor. Cancelling does nothing.
     */
    private void showConflictDialog(int localCount, int cloudCount, Date cloudModified, String cloudJson) {
        if (this.isActive) {
            try {
                if (this.conflictDialog == null || !this.conflictDialog.isShowing()) {
                    this.conflictDialog = new SyncConflictDialog(this, localCount, cloudCount, cloudModified, cloudJson);
                    this.conflictDialog.setConflictListener(new SyncConflictDialog.ConflictListener() {
                        public void onChoice(int choice) {
                            if (LWCalendarActivity.this.driveManager != null) {
                                if (choice == 0) {
                                    LWCalendarActivity.this.driveManager.uploadData(LWCalendarActivity.this);
                                    EventTracker.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "冲突弹窗", "保留本地");
                                } else if (choice == 1) {
                                    Toast.makeText(LWCalendarActivity.this, LWCalendarActivity.this.getString(R.string.drive_sync_success), Toast.LENGTH_LONG).show();
                                    EventTracker.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "冲突弹窗", "保留云端");
                                }
                            }
                        }

                        public void onCancel() {
                        }
                    });
                    this.conflictDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Saved so that onCreate can skip the automatic reconnect after recreation.
        bundle.putBoolean("hasCreate", this.hasCreated);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Hides the keyboard and opens the weight and height dialog, prefilled with the stored units,
     * latest weight and last height, with this activity as listener and the save label on its
     * button; the argument becomes its focus target. show throws IllegalStateException once the
     * activity state has been saved, and that is caught and printed.
     */
    private void showInputDialog(int focusTarget) {
        try {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
            WeightHeightDialog weightHeightDialog = new WeightHeightDialog();
            weightHeightDialog.initializeWithNextLabel(AppPrefs.getWeightUnit(this), WeightStorage.getLatestWeight(this), AppPrefs.getHeightUnit(this), AppPrefs.getLastInputHeight(this), this, getString(R.string.rp_save));
            weightHeightDialog.setFocusTarget(focusTarget);
            weightHeightDialog.show(getSupportFragmentManager(), "InputWeightHeightDialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only positive values overwrite the stored ones. BMI is redrawn only when both are positive,
     * but the record is saved and the chart rebuilt in every case from whatever is stored.
     * Example: weight 0 and height 165 store only the height and save a record with the earlier
     * stored weight.
     */
    @Override
    public void onConfirm(double weight, double height) {
        boolean hasWeight = Double.compare(weight, 0.0d) > 0;
        if (hasWeight) {
            AppPrefs.setLastInputWeight(this, (float) weight);
        }
        boolean hasHeight = Double.compare(height, 0.0d) > 0;
        if (hasHeight) {
            AppPrefs.setLastInputHeight(this, (float) height);
        }
        if (hasWeight && hasHeight) {
            showBmi(weight, height);
            updateBmiTextVisibility();
        }
        saveBmiRecord();
        if (this.weightChartFragment != null) {
            this.weightChartFragment.setupChart();
        }
        this.heightText.setText(formatHeight(AppPrefs.getLastInputHeight(this)));
    }

    @Override
    public void onCancelled() {
    }

    /**
     * Only stores the new weight unit; nothing on screen is redrawn here.
     */
    @Override
    public void onWeightUnitChanged(int unit) {
        AppPrefs.setWeightUnit(this, unit);
    }

    /**
     * Stores the height unit and reformats the height label in it.
     */
    @Override
    public void onHeightUnitChanged(int unit) {
        AppPrefs.setHeightUnit(this, unit);
        this.heightText.setText(formatHeight(AppPrefs.getLastInputHeight(this)));
    }

    /**
     * Uses the latest stored weight from WeightStorage and the last entered height from AppPrefs.
     */
    private void refreshBmi() {
        showBmi(WeightStorage.getLatestWeight(this), AppPrefs.getLastInputHeight(this));
    }

    // Weight is in pounds and height in centimetres
    private void showBmi(double weight, double height) {
        // A missing weight or height shows BMI 0.0 and leaves the visibility as it was.
        if (weight <= 0.0d || height <= 0.0d) {
            this.bmiValue = 0.0d;
            this.bmiView.setBMIValue(this.bmiValue);
            this.bmiText.setText(String.format("%.1f", this.bmiValue));
        } else {
            // Pounds are turned into kilograms and centimetres into metres before weight /
            // height². Example: 154 lb and 170 cm give 69.85 kg / (1.7 × 1.7) = 24.17, shown as
            // "24.2".
            double weightKg = weight / 2.2046226218488d;
            double heightM = height / 100.0d;
            if (heightM != 0.0d) {
                this.bmiValue = weightKg / (heightM * heightM);
                this.bmiView.setBMIValue(this.bmiValue);
                this.bmiText.setText(String.format("%.1f", this.bmiValue));
            }
            updateBmiVisibility();
        }
    }

    /**
     * BMI text, gauge layout and gauge are hidden while no height is stored; the layout becomes
     * INVISIBLE so it keeps its space.
     */
    private void updateBmiVisibility() {
        if (isHeightUnset()) {
            this.bmiText.setVisibility(View.GONE);
            this.bmiViewLayout.setVisibility(View.INVISIBLE);
            this.bmiView.setVisibility(View.GONE);
            return;
        }
        this.bmiText.setVisibility(View.VISIBLE);
        this.bmiViewLayout.setVisibility(View.VISIBLE);
        this.bmiView.setVisibility(View.VISIBLE);
    }

    /**
     * Changes only the text's visibility; the gauge is left as it was.
     */
    private void updateBmiTextVisibility() {
        if (isHeightUnset()) {
            this.bmiText.setVisibility(View.GONE);
        } else {
            this.bmiText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the stored weight and height under midnight GMT of today, so every save made on one
     * GMT day passes the same timestamp; onConfirm ignores the result.
     */
    private boolean saveBmiRecord() {
        double lastInputWeight = AppPrefs.getLastInputWeight(this);
        double lastInputHeight = AppPrefs.getLastInputHeight(this);
        return WeightStorage.saveWeightWithHeight(this, DateUtils.startOfDayGmt(System.currentTimeMillis()), lastInputWeight, lastInputHeight);
    }

    /**
     * Heights below 0.001, including 0 and negative values, count as unset.
     */
    private boolean isHeightUnset() {
        return Double.compare(AppPrefs.getLastInputHeight(this), 0.001d) < 0;
    }

    /**
     * heightCm is the stored height, converted to the chosen unit. Unit 3 is shown as feet and inches;
     * every other unit as centimetres with one decimal.
     */
    private String formatHeight(double heightCm) {
        String text;
        int heightUnit = AppPrefs.getHeightUnit(this);
        if (heightUnit == 3) {
            Pair<Integer, Double> feetInches = UnitConverter.toFeetAndInches(UnitConverter.toHeightUnit(heightCm, heightUnit));
            int feet = feetInches.first;
            double inches = feetInches.second;
            String feetText = String.valueOf(feet) + " " + getString(R.string.rp_ft);
            // Inches are printed with String.valueOf, unrounded, so they show every digit of
            // Java's default double conversion.
            String inchesText = String.valueOf(inches) + " " + getString(R.string.rp_in);
            text = feetText + " " + inchesText;
        } else {
            text = UnitConverter.format(1, UnitConverter.toHeightUnit(heightCm, heightUnit)) + " " + getString(R.string.rp_cm);
        }
        return text;
    }

    /**
     * Makes the gauge background and unit text transparent, then draws the BMI from stored data.
     */
    public void initBmiView() {
        this.bmiView.setViewBackGroundColor("#00000000");
        this.bmiView.setUnitTextColor("#00000000");
        refreshBmi();
        updateBmiTextVisibility();
    }

    /**
     * Finishes this activity after starting the history screen, so it does not stay on the back
     * stack.
     */
    private void openHistory() {
        startActivity(new Intent(this, LWHistoryActivity.class));
        finish();
    }

    /**
     * Puts the cached ad into adLayout; runs again whenever a ProgressEvent of type 1 arrives.
     */
    private void loadNativeAd() {
        SplashAdCache.getInstance().showInto(this, this.adLayout);
    }

    @Override
    public void onPause() {
        // Pauses the ad cache before the superclass pause; onResume resumes it.
        SplashAdCache.getInstance().onPause();
        super.onPause();
    }

    /**
     * Called by the weight chart fragment when its data changes, so BMI follows the latest stored
     * weight.
     */
    @Override
    public void onDataChanged() {
        refreshBmi();
        updateBmiTextVisibility();
    }

    /**
     * Delivered on the main thread, since loadNativeAd touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProgressEvent event) {
        if (event.type == 1) {
            loadNativeAd();
        }
    }
}
