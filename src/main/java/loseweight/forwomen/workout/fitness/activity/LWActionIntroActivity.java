/*
 * Shows the exercise list for one day, passed in through the intent, and starts that workout; an
 * empty list means a rest day. For a rest day, initData saves a completion record, resets
 * progress, stores the last category and level, shows the rest-day layout and calls launchWorkout
 * with REQUEST_CODE. Start asks for storage permission, and both grant and denial lead to
 * showAdOrStart. That method may show a splash or full-screen ad and set showingAd, and onResume
 * then continues with proceed. proceed either opens LWDoActionActivity with the list, at most
 * once, or marks the rest day done and returns to the index screen.
 */
package loseweight.forwomen.workout.fitness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.ad.StartFullScreenAdManager;
import com.cylalor.thirtydaylib.activity.LWDoActionActivity;
import com.cylalor.thirtydaylib.activity.MediaPermissionActivity;
import com.cylalor.thirtydaylib.common.OnSingleClickListener;
import com.cylalor.thirtydaylib.data.DataBaseUtils;
import com.cylalor.thirtydaylib.data.Settings;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.model.ActionItem;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.DateUtils;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.cylalor.thirtydaylib.util.SoundPlayer;
import com.cylalor.thirtydaylib.util.WorkoutUtils;

import java.util.ArrayList;

import loseweight.forwomen.workout.fitness.LWIndexActivity;
import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.adapter.ActionIntroAdapter;
import loseweight.forwomen.workout.fitness.splash.SplashAdManager;
import loseweight.forwomen.workout.fitness.utils.reminder.ReminderManager;

public class LWActionIntroActivity extends MediaPermissionActivity {


    /**
     * Intent extra keys. EXTRA_LIST carries a serialized ArrayList of ActionItem, and EXTRA_NAME
     * carries the day number, counted from 1, as a string.
     */
    public static String EXTRA_LIST = "list";
    public static String EXTRA_NAME = "name";
    public static String EXTRA_SHOW_COMPLETE = "show_complete";
    public static String EXTRA_HAS_COMPLETE = "has_complete";

    private ListView listView;
    private View btnStart;

    private ViewGroup restDayLayout;
    private TextView startText;

    private ArrayList<ActionItem> actions = new ArrayList<>();

    private ActionIntroAdapter introAdapter;

    /**
     * Used for launchWorkout and matched in onActivityResult, where a result of 301 is passed on
     * to the caller.
     */
    private final int REQUEST_CODE = 100;

    /**
     * Makes startWorkout open the workout screen at most once, even though proceed can be reached
     * both from showAdOrStart and again from onResume.
     */
    private boolean hasLaunched = false;
    public boolean isDestroyed = false;

    // 是否显示广告后跳转
    private boolean showingAd = false;

    private int progress = 0;
    private TextView dayTitleText;

    private boolean adapterReady = true;

    /**
     * True when the completed day stored under getDayKey is at least the current day; -1 means
     * nothing is stored.
     */
    private boolean isDayCompleted;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lw_activity_action_intro;
    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.ly_actionlist);
        btnStart = findViewById(R.id.btn_start);

        restDayLayout = (ViewGroup) findViewById(R.id.layout_rest_day);
        startText = (TextView) findViewById(R.id.text_start);
    }

    @Override
    public void initData() {

        // The header is inflated to reach its day title view, which setListeners fills.
        View header = LayoutInflater.from(this).inflate(R.layout.lw_item_action_intro_list_header, null);
        dayTitleText = (TextView) header.findViewById(R.id.tv_day);

        View footer = LayoutInflater.from(this).inflate(R.layout.lw_item_action_intro_list_footer, null);
        // Passing false makes the footer unselectable, so clicks on it are ignored.
        listView.addFooterView(footer, null, false);

        int day = WorkoutUtils.getCurrentDay(this);

        int completedDay = PrefUtils.getInt(this, WorkoutUtils.getDayKey(this), -1);
        isDayCompleted = completedDay >= day;

        // If the extra is missing, actions is null and all the setup below is skipped, including
        // the start button listener.
        actions = (ArrayList<ActionItem>) getIntent().getSerializableExtra(EXTRA_LIST);

        if (actions != null) {

            // An empty list is a rest day. The ready listener is notified first, then progress is
            // reset, the completion is recorded and the manager is marked ready.
            if (actions.size() == 0) {
                if (ThirtyDayManager.getInstance(LWActionIntroActivity.this).readyListener != null) {
                    ThirtyDayManager.getInstance(LWActionIntroActivity.this).readyListener.onReady();
                }
                WorkoutUtils.resetWorkoutProgress(this);
                recordCompletion();
                ThirtyDayManager.getInstance(LWActionIntroActivity.this).markReady();

                PrefUtils.putInt(LWActionIntroActivity.this, "tag_category_last_pos", WorkoutUtils.getCategory(LWActionIntroActivity.this));
                PrefUtils.putInt(LWActionIntroActivity.this, "tag_level_last_pos", WorkoutUtils.getCurrentLevel(LWActionIntroActivity.this));


                restDayLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                String title = getResources().getString(R.string.td_finished);
                startText.setText(title);

                // Launched with REQUEST_CODE so that a 301 result from it closes this screen and
                // is forwarded to the caller.
                WorkoutUtils.launchWorkout(this, WorkoutUtils.getCurrentLevel(this), WorkoutUtils.getCurrentDay(this), REQUEST_CODE);
            } else if (actions.size() != 0) {
                restDayLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                String title = getResources().getString(R.string.start);
                startText.setText(title);
            }

            btnStart.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // The day is logged counted from 1, as category-level-(currentDay + 1).
                    EventTracker.logEvent(LWActionIntroActivity.this, "LWActionIntroActivity",
                            "点击start", WorkoutUtils.getCategory(LWActionIntroActivity.this)+"-"
                                    +WorkoutUtils.getCurrentLevel(LWActionIntroActivity.this)+"-"
                                    +(WorkoutUtils.getCurrentDay(LWActionIntroActivity.this) + 1));
                    // The result comes back through onPermissionGranted or onPermissionDenied, and
                    // both continue to showAdOrStart.
                    checkStoragePermission(getString(R.string.td_permission_explained_text_tts_needs_media),false);
                }
            });

            // 预加载音频
            SoundPlayer.preload(LWActionIntroActivity.this);

        }

    }



    private void startWorkout() {
        try {
            if (!hasLaunched) {
                hasLaunched = true;
                // Reminders are refreshed before the workout screen opens.
                ReminderManager.getInstance().refresh(this, true);
                Intent intent = new Intent(this, LWDoActionActivity.class);
                intent.putExtra(LWDoActionActivity.EXTRA_LIST, actions);
                startActivity(intent);
                // Finishing here means back from the workout screen does not return to this intro.
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupAdapter() {
        // Builds a new adapter over the current actions each time; onResume recycles the previous
        // one first.
        adapterReady = true;
        introAdapter = new ActionIntroAdapter(this, this.actions);
        listView.setAdapter(introAdapter);
    }






    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                EventTracker.logEvent(this, "LWActionIntroActivity", "点击返回", "左上角");
                goToIndex();
                break;
        }
        // Home has already started the index screen and finished this one, yet super still decides
        // the return value.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and results are ignored, and super is not called.
        if (requestCode == REQUEST_CODE && resultCode == 301) {
            setResult(301);
            finish();
        }
    }

    @Override
    protected void onStop() {
        if (introAdapter != null) {
            introAdapter.recycle();
        }
        super.onStop();
    }

    @Override
    public void setListeners() {
        String dayStr = getIntent().getStringExtra(EXTRA_NAME);
        // "3" becomes index 2; a string that is not all digits falls back to index 0.
        if (dayStr != null) {
            int dayInt = 0;
            if (TextUtils.isDigitsOnly(dayStr)) {
                dayInt = Integer.parseInt(dayStr) - 1;
            }
            String title = WorkoutUtils.getDayTitle(this, dayInt);

            // A rest day shows the rest-day title instead of the day title.
            if (actions.size() == 0) {
                title = getString(R.string.td_rest_day);
            }

            this.getSupportActionBar().setTitle(title);
            // dayTitleText stays null until initData inflates the header.
            if (dayTitleText != null) {
                dayTitleText.setText(title);
            }
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public String getPageName() {
        return "运动开始页面";
    }


    @Override
    protected void onDestroy() {
        isDestroyed = true;
        listView = null;
        // Clears the splash ad listener so it no longer points at this destroyed screen.
        SplashAdManager.getInstance().setListener(null);
        if (introAdapter != null) {
            introAdapter.recycle();
        }
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean intercept = false;

        // Back is consumed and leads to the index screen instead of the previous screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventTracker.logEvent(LWActionIntroActivity.this, "LWActionIntroActivity", "点击返回", "硬件返回");
            goToIndex();
            intercept = true;
        } else {
            intercept = super.onKeyDown(keyCode, event);
        }

        return intercept;
    }

    private void goToIndex() {
        Intent intent = new Intent(this,LWIndexActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.td_slide_in_left, R.anim.td_slide_out_right);
        finish();
    }

    @Override
    protected void onResume() {

        // showingAd means an ad was opened from showAdOrStart, so coming back from it continues to
        // the workout or the index screen. The flag is never reset, and hasLaunched stops a second
        // launch.
        if (showingAd) {
            proceed();
        }

        // The adapter is recycled and rebuilt on every resume, matching the recycle in onStop.
        if (introAdapter != null) {
            introAdapter.recycle();
        }
        setupAdapter();
        super.onResume();
    }


    /**
     * 申请权限后，调用展示广告
     */
    private void showAdOrStart() {
        // Once TTS has been tested, no ad is shown and the flow continues at once.
        if (Settings.getInstance().isTtsTested) {
            proceed();
        } else {
            // Ads need showLevels, the static enabled flag and no ad already showing. enabled is
            // set true afterwards whatever happens, so a first call with it false goes straight to
            // proceed and later calls may show ads.
            if (ThirtyDayManager.getInstance(LWActionIntroActivity.this).showLevels && ThirtyDayManager.enabled && !showingAd) {

                // The splash ad is tried first, then the start-page full-screen ad; if neither
                // shows, proceed runs straight away.
                if (SplashAdManager.getInstance().showAd(LWActionIntroActivity.this)) {
                    showingAd = true;
                    Log.e("----full ad---", "--splash--");
                }else if(StartFullScreenAdManager.getInstance().showFullScreen(LWActionIntroActivity.this)){
                    showingAd = true;
                    Log.e("----full ad---", "--startpage--");
                }else {
                    proceed();
                }
            } else {
                proceed();
            }
            ThirtyDayManager.enabled = true;
        }
    }

    private void proceed() {
        try {

            // A non-empty list starts the workout. An empty one stores the current day under the
            // day key, which marks the rest day complete for the isDayCompleted check in initData.
            if (actions != null && actions.size() > 0) {
                startWorkout();
            } else if (actions != null && actions.size() == 0) {
                PrefUtils.putInt(LWActionIntroActivity.this, WorkoutUtils.getDayKey(LWActionIntroActivity.this), WorkoutUtils.getCurrentDay(LWActionIntroActivity.this));
                goToIndex();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 进入休息日时保存完成记录
     */
    private void recordCompletion() {
        // The record starts at the start of today in GMT and ends now. The third value is 0L,
        // category, level and current day follow, and the remaining fields are 0, 0 and "0".
        long startTime = DateUtils.startOfDayGmt(System.currentTimeMillis());
        long completionTime = DateUtils.currentGmtMillis();
        WorkoutRecord workoutRecord = new WorkoutRecord(startTime,
                completionTime,
                0L,
                WorkoutUtils.getCategory(LWActionIntroActivity.this),
                WorkoutUtils.getCurrentLevel(LWActionIntroActivity.this),
                WorkoutUtils.getCurrentDay(LWActionIntroActivity.this),
                0,
                0,
                "0"
        );
        DataBaseUtils.saveWorkout(this, workoutRecord);
        // Resets the saved in-progress state: the last time goes to 0, the completion flag is
        // cleared and the completed count is set to 0.
        PrefUtils.saveLastTime(this, 0L);
        PrefUtils.clearCompletionFlag(this);
        PrefUtils.saveCompletedCount(this, 0);
    }


    @Override
    protected void onPermissionGranted() {
        showAdOrStart();
    }

    /**
     * Denial does not block the workout; it follows the same path as a grant.
     */
    @Override
    protected void onPermissionDenied() {
        showAdOrStart();
    }
}
