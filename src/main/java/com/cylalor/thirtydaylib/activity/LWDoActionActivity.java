/*
 * Runs a workout screen that swaps a ready, an action and a rest fragment in one container as
 * those fragments report progress through onPositionChanged. The inner WorkoutSession holds the
 * shared state: the action list, the current position, the tip texts for the current action,
 * elapsed time and cached bitmaps. onCreate builds the wake lock and the session before
 * super.onCreate runs. The wake lock is held from onResume to onPause. Every way out goes through
 * finish(), which writes a workout record and updates the stored totals, and a back press needs
 * confirmation in a dialog before the screen leaves.
 */
package com.cylalor.thirtydaylib.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.zj.lib.guidetips.GuideTip;
import com.zj.lib.tts.SynthesizeAllTtsSoundsService;
import com.cylalor.exerciseanalytics_lib.ExerciseAnalytics;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.ad.BannerAdManager;
import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.data.DataBaseUtils;
import com.cylalor.thirtydaylib.dialog.ConfirmDialog;
import com.cylalor.thirtydaylib.fragment.ActionFragment;
import com.cylalor.thirtydaylib.fragment.BasePauseFragment;
import com.cylalor.thirtydaylib.fragment.ReadyFragment;
import com.cylalor.thirtydaylib.fragment.PauseFragment;
import com.cylalor.thirtydaylib.fragment.RestFragment;
import com.cylalor.thirtydaylib.model.ActionInfo;
import com.cylalor.thirtydaylib.model.ActionItem;
import com.cylalor.thirtydaylib.model.DayInfo;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.DateUtils;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.cylalor.thirtydaylib.util.ViewUtils;
import com.cylalor.thirtydaylib.util.WorkoutUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives position changes from the ready, action and rest fragments; the pause fragment gets no
 * listener.
 */
public class LWDoActionActivity extends BaseActivity implements BasePauseFragment.OnPositionChangeListener {

    /**
     * Intent extra holding the serialized ArrayList of ActionItem that WorkoutSession.init reads;
     * a missing extra becomes an empty list.
     */
    public static String EXTRA_LIST = "list";
    /**
     * Intent extra that is true only for debug runs; debug runs finish without opening any
     * follow-up activity.
     */
    public static String EXTRA_IS_DEBUG = "isDebug";
    /**
     * Extra key for the total exercise time, in milliseconds, handed to the activity opened after
     * the last action.
     */
    public static String TAG_TOTAL_EXERCISE_TIME = "TAG_TOTAL_EXERCISE_TIME";

    private Toolbar toolbar;
    private FrameLayout fragmentLayout;
    private ActionFragment actionFragment;
    private RestFragment restFragment;
    private ReadyFragment readyFragment;
    private PauseFragment pauseFragment;
    private BasePauseFragment currentFragment;
    private int actionMode = 0;
    private PowerManager.WakeLock wakeLock;

    private ConfirmDialog exitDialog;
    /**
     * Set only by the dialog's positive button; once true, the next back press leaves through
     * navigateAfterExit.
     */
    private boolean exitConfirmed = false;
    /**
     * Set in onPause so that only a resume after a real pause resumes the current fragment's
     * animation.
     */
    private boolean paused = false;

    private int fragmentType = 0; // 0: action, 1: rest, 2: ready
    private boolean isDebug = false;

    public LWDoActionActivity.WorkoutSession workoutSession;
    /**
     * Value that showCurrentFragment hands to the chosen fragment: a seek position for the action
     * fragment, a countdown for the rest fragment, a rest time for the ready fragment.
     */
    public int savedProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A bright-screen lock, so the display stays lit during the exercise; ON_AFTER_RELEASE
        // keeps it on a little after release.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "Exercise");
        // Built before super.onCreate, so the session already exists for anything super.onCreate
        // triggers.
        workoutSession = new LWDoActionActivity.WorkoutSession();

        super.onCreate(savedInstanceState);
    }

    @Override
    public String getPageName() {
        return "LWDoActionActivity";
    }

    @Override
    public int getLayoutId() {
        return R.layout.td_activity_lw_doaction;
    }

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        fragmentLayout = (FrameLayout) findViewById(R.id.ly_fragment);
    }

    @Override
    public void initData() {
        // initial params
        workoutSession.init();

        // initial fragment
        actionFragment = new ActionFragment();
        actionFragment.setOnPositionChangeListener(this);
        restFragment = new RestFragment();
        restFragment.setOnPositionChangeListener(this);
        readyFragment = new ReadyFragment();
        readyFragment.setOnPositionChangeListener(this);
        pauseFragment = new PauseFragment();

        // 设置默认显示的fragment
        currentFragment = readyFragment;
        // The ready fragment comes first, so the workout starts with the ready screen.
        showFragment(readyFragment, "RestFragment");

        // set up ads
        BannerAdManager.getInstance().loadBanner(this);

    }

    @Override
    public void setListeners() {
        setToolbarTitle(getString(R.string.td_ready));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void hideToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    public void showToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Acquired on every resume and released in onPause, so the counted acquires and releases
        // stay paired.
        wakeLock.acquire();
        // The paused flag stops the first resume after creation from calling resumeAnimation on a
        // fragment that was never paused.
        if (currentFragment != null && paused) {
            paused = false;
            currentFragment.resumeAnimation();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            // release() throws if the lock is not held, so the exception is caught and printed
            // instead of crashing the pause.
            wakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        paused = true;
        if (currentFragment != null) {
            currentFragment.pauseAnimation();
        }
        super.onPause();
    }


    /**
     * Restores the fragment chosen by fragmentType and passes it savedProgress before it is shown;
     * an unknown type falls back to the action fragment without a seek.
     */
    public void showCurrentFragment() {
        toolbar.setVisibility(View.VISIBLE);
        switch (fragmentType) {
            case 0:
                actionFragment.seekTo(savedProgress);
                currentFragment = actionFragment;
                showFragment(actionFragment, "ActionFragment");
                break;
            case 1:
                restFragment.setCountdown(savedProgress);
                currentFragment = restFragment;
                showFragment(restFragment, "RestFragment");
                break;
            case 2:
                readyFragment.setRestTime(savedProgress);
                currentFragment = readyFragment;
                showFragment(readyFragment, "ReadyFragment");
                break;
            default:
                currentFragment = actionFragment;
                showFragment(actionFragment, "ActionFragment");
                break;
        }
    }


    private void setToolbarTitle(String title) {
        try {
            getSupportActionBar().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * replace() removes whatever fragment sits in the container, so only one stage shows at a
     * time. commit() throws after the state has been saved, and that exception is caught and
     * printed.
     */
    public void showFragment(Fragment fragment, String tag) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.ly_fragment, fragment, tag);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPositionChanged(int type) {
        switch (type) {
            case 0:
                // show action frag
                currentFragment = actionFragment;
                showFragment(actionFragment, "ActionFragment");
                setToolbarTitle(workoutSession.getCurrentActionInfo().name);

                break;
            case 1:
                // currentPosition equal to the list size means every action is done. finish() then
                // saves the record, and outside debug mode the follow-up activity opens with the
                // total time.
                if (workoutSession.currentPosition == workoutSession.actionList.size()) {
                    finish();
                    if (!isDebug) {
                        Intent intent = new Intent(this, ThirtyDayManager.getInstance(this).doActionClass);
                        intent.putExtra(TAG_TOTAL_EXERCISE_TIME, getTotalExerciseTime());
                        startActivity(intent);
                    }

                } else {
                    toolbar.setVisibility(View.GONE);
                    // show rest frag
                    currentFragment = restFragment;
                    // Runs before the rest fragment is shown, so the tip texts it displays belong
                    // to the current position.
                    workoutSession.prepareTips();
                    showFragment(restFragment, "RestFragment");
                    setToolbarTitle(getString(R.string.td_rest));


                }

                // Preloads a banner at positions 2, 5, 8 and so on; for example currentPosition 5
                // gives 5 % 3 = 2. This also runs on the finishing branch.
                if (workoutSession.currentPosition % 3 == 2) {
                    BannerAdManager.getInstance().preloadBanner(this);
                }
                break;
            case 2:
                currentFragment = restFragment;
                showFragment(restFragment, "RestFragment");
                setToolbarTitle(workoutSession.getCurrentActionInfo().name);

                toolbar.setVisibility(View.VISIBLE);
                break;
        }

    }


    /**
     * Items whose unit is "s" add their time as seconds; other items count 4 seconds per
     * repetition. For example 30 "s" plus 10 repetitions gives 30 + 40 = 70 seconds, returned as
     * 70000 ms.
     */
    private long getTotalExerciseTime() {
        long seconds = 0;
        try {
            if (workoutSession != null && workoutSession.actionList != null && workoutSession.actionList.size() > 0) {
                for (ActionItem item : workoutSession.actionList) {
                    if (TextUtils.equals("s", workoutSession.actionInfoMap.get(item.actionId).unit)) {
                        seconds += item.time;
                    } else {
                        seconds += 4 * item.time;
                    }
                }
            }
            seconds = seconds * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seconds;
    }

    @Override
    public void onBackPressed() {
        if (currentFragment != null && currentFragment.isPauseShowing()) {
            currentFragment.hide();
        } else if (!exitConfirmed) {
            // The dialog and its listeners are built once, on the first back press that needs
            // them.
            if (exitDialog == null) {
                try {
                    exitDialog = new ConfirmDialog(this,
                            getString(R.string.td_tip), getString(R.string.td_tip_exit_work),
                            getString(R.string.td_no), getString(R.string.td_yes), true);

                    exitDialog.setNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventTracker.logEvent(LWDoActionActivity.this, "doActionActivity",
                                    "确认退出弹窗按钮-点击NO", "");
                            exitConfirmed = false;
                            exitDialog.dismiss();
                        }
                    });

                    exitDialog.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Reports the day, position and action id at which the user left;
                                // any failure there is caught so the exit still proceeds.
                                ExerciseAnalytics.trackOutFlow(LWDoActionActivity.this,
                                        new int[]{WorkoutUtils.getCurrentDay(LWDoActionActivity.this), workoutSession.currentPosition, workoutSession.currentAction.actionId});
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            exitConfirmed = true;
                            // exitConfirmed is set first, so this nested back press takes the
                            // final branch and leaves the screen.
                            onBackPressed();

                            exitDialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Skips showing the dialog again while it is already on screen, for example on
            // repeated back presses.
            if (!exitDialog.isShowing()) {
                try {
                    exitDialog.showDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            navigateAfterExit();
        }
    }

    /**
     * Debug runs just close. Otherwise the home screen, when set, opens with a slide-back
     * animation. Both paths go through finish(), which saves the workout record.
     */
    private void navigateAfterExit() {
        if (isDebug) {
            finish();
        } else {
            if (ThirtyDayManager.getInstance(this).mainActivityClass != null) {
                startActivity(new Intent(this, ThirtyDayManager.getInstance(this).mainActivityClass));
            }
            overridePendingTransition(R.anim.td_slide_in_left, R.anim.td_slide_out_right);
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        ViewUtils.setSmallScreen(this, false);
        workoutSession.recycleBitmaps();
        Glide.get(this).clearMemory();
        BannerAdManager.getInstance().destroy(this);
        super.onDestroy();
    }


    /**
     * Stores one WorkoutRecord for the run and adds to the stored totals. The record uses the
     * start of today in GMT, the current GMT time, elapsed time, category, level, day, position
     * reached and action count.
     */
    private void saveWorkoutRecord() {
        if (workoutSession != null && workoutSession.actionList != null) {

            long currentTime = DateUtils.startOfDayGmt(System.currentTimeMillis());
            long currentGmtTime = DateUtils.currentGmtMillis();
            // save workout record data to db
            // 记录训练进度
            int actionCount = 0;
            if (workoutSession.actionList != null) {
                actionCount = workoutSession.actionList.size();
            }

            // Both elapsed fields are combined in milliseconds; for example 1500 ms plus 90
            // seconds gives 91500.
            long elapseTime = workoutSession.elapsedMillis + 1000 * workoutSession.elapsedSeconds;
            int exerciseTime = 0;
            // Sums the time of every item in the list, whether done or not; the record stores it
            // as a string.
            for (ActionItem item : workoutSession.actionList) {
                exerciseTime += item.time;
            }
            // Today's time counts only the items done, those before currentPosition.
            int doneTime = 0;
            // With currentPosition 3 and item times 30, 30, 20, 40, doneTime is 80. The second
            // bound keeps the loop inside the list.
            for (int i = 0; i < workoutSession.currentPosition && i < actionCount; i++) {
                doneTime += workoutSession.actionList.get(i).time;
            }
            WorkoutRecord workoutRecord = new WorkoutRecord(currentTime, currentGmtTime,
                    elapseTime, WorkoutUtils.getCategory(this),
                    WorkoutUtils.getCurrentLevel(this), WorkoutUtils.getCurrentDay(this),
                    workoutSession.currentPosition, actionCount, exerciseTime + "");
            DataBaseUtils.saveWorkout(this, workoutRecord);
            PrefUtils.addTotalTime(this, elapseTime);
            // Counts one workout each time a record is saved, including exits part-way and debug
            // runs.
            PrefUtils.increaseWorkoutCount(this);
            PrefUtils.addTodayExerciseTime(this, doneTime);
        }
    }

    @Override
    public void finish() {
        saveWorkoutRecord();
        super.finish();
    }


    /**
     * State of the running workout: action list, current position, tips and images.
     */
    public class WorkoutSession {
        /**
         * Set in init from the ThirtyDayManager instance; nextTipText keeps its per-position tip
         * index there.
         */
        public ThirtyDayManager manager;
        /**
         * Both lists are cleared and refilled by loadTips for the current action.
         */
        public ArrayList<String> tipTexts = new ArrayList<>();
        public ArrayList<GuideTip> coachTips = new ArrayList<>();
        public ArrayList<ActionItem> actionList = new ArrayList<>();
        public ActionItem currentAction;
        public ActionInfo currentActionInfo;
        /**
         * Index into actionList; it equals the list size once every action is done.
         */
        public int currentPosition;

        /**
         * Set by prepareTips; each stays empty when no tip was chosen.
         */
        public String coachTipText = "";
        public String tipText = "";

        /**
         * Tips keyed by action id, taken from the manager in init.
         */
        public Map<Integer, List<GuideTip>> guideTipsMap = new HashMap<>();
        /**
         * Ids of coach tips already picked in this session, so each coach tip is chosen at most
         * once.
         */
        public HashMap<Integer, GuideTip> shownCoachTips = new HashMap<>();

        /**
         * Exercise details keyed by action id, built at the end of init.
         */
        public HashMap<Integer, ActionInfo> actionInfoMap = new HashMap<>();
        public ArrayList<String> imagePaths = new ArrayList<>();
        public long elapsedMillis;
        /**
         * True when init started from saved progress; skipCoachTip then suppresses coach tips.
         */
        public boolean resumedFromProgress = false;

        private HashMap<String, Bitmap> bitmapCache = new HashMap<>(); // bitmaps keyed by image path
        public long elapsedSeconds = 0;

        public boolean isSecondsUnit() {
            return TextUtils.equals("s", getCurrentActionInfo().unit);
        }

        public void init() {
            // Reads the action list and debug flag from the intent and picks the starting position
            // from saved progress. It prepares the first tips, clears the manager's paused flag
            // and builds the action info map.
            manager = ThirtyDayManager.getInstance(LWDoActionActivity.this);
            if (manager.hasExercises()) {
                workoutSession.guideTipsMap = manager.guideTips;
            }
            workoutSession.actionList = (ArrayList<ActionItem>) getIntent().getSerializableExtra(EXTRA_LIST);
            isDebug = getIntent().getBooleanExtra(EXTRA_IS_DEBUG, false);
            if (workoutSession.actionList == null) {
                workoutSession.actionList = new ArrayList<>();
            }

            // Progress is stored per "level-day" key, for example "2-14".
            DayInfo myProgress = WorkoutUtils.loadProgress(LWDoActionActivity.this).get(WorkoutUtils.getCurrentLevel(LWDoActionActivity.this) + "-"
                    + WorkoutUtils.getCurrentDay(LWDoActionActivity.this));
            if (myProgress != null && myProgress.progress < 100) {
                // Percentage mapped to an item index and rounded with rint. For example 50% of 9
                // items gives 4.5, which rounds to 4; 95% of 10 items gives 9.5, which rounds to
                // 10 and is then clamped to 9.
                int currentStartPos = (int) Math.rint(myProgress.progress * (double) workoutSession.actionList.size() / 100.0);
                if (currentStartPos > workoutSession.actionList.size() - 1) {
                    // clamp to the last element of the list
                    currentStartPos = workoutSession.actionList.size() - 1;
                }
                workoutSession.currentPosition = currentStartPos;
                workoutSession.resumedFromProgress = true;
            } else {
                workoutSession.currentPosition = 0;
                workoutSession.resumedFromProgress = false;
            }
            // Comes after currentPosition and resumedFromProgress are set, since skipCoachTip and
            // the cached current action depend on them.
            workoutSession.prepareTips();
            ThirtyDayManager.getInstance(LWDoActionActivity.this).paused = false;
            workoutSession.actionInfoMap = ThirtyDayManager.getInstance(getApplicationContext()).buildExerciseMap();
        }

        public boolean skipCoachTip() {
            // No coach tip is offered for the first action or after resuming from saved progress.
            return workoutSession.currentPosition == 0 || resumedFromProgress;
        }

        public boolean resting;

        public boolean isFirstAction() {
            return currentPosition == 0;
        }

        public String getVideoUrl(Context context) {
            return WorkoutUtils.getVideoUrl(context, getCurrentActionInfo().id);
        }

        public boolean isSoundEnabled() {
            return PrefUtils.isSoundOn(LWDoActionActivity.this);
        }

        public boolean isCoachTipEnabled() {
            return PrefUtils.getBoolean(LWDoActionActivity.this, "enable_coach_tip", true);
        }

        public ActionItem getCurrentAction(boolean isForce) {
            // Cached after the first call; it reloads only when forced or still null. A position
            // past the end keeps the previous item, and a missing item becomes a new empty
            // ActionItem.
            try {
                if (currentAction == null || isForce) {
                    if (actionList != null && currentPosition < actionList.size()) {
                        currentAction = actionList.get(currentPosition);
                    }

                    if (currentAction == null) {
                        currentAction = new ActionItem();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return currentAction;
        }

        public ActionItem getCurrentAction() {
            return getCurrentAction(false);
        }

        public ActionInfo getCurrentActionInfo(boolean isForce) {
            // Looks up the current action's id in actionInfoMap when forced or not yet cached; a
            // missing map or id yields a new empty ActionInfo.
            if (actionInfoMap != null && (currentActionInfo == null || isForce)) {
                currentActionInfo = actionInfoMap.get(getCurrentAction().actionId);
            }

            if (currentActionInfo == null) {
                currentActionInfo = new ActionInfo();
            }
            return currentActionInfo;
        }

        public ActionInfo getCurrentActionInfo() {
            return getCurrentActionInfo(false);
        }

        // split the current action's tips into coach tips and plain tip texts
        private void loadTips() {
            try {
                tipTexts.clear();
                coachTips.clear();
                ActionItem item = getCurrentAction();
                if (ThirtyDayManager.getInstance(LWDoActionActivity.this).hasExercises()) {
                    // An action with no entry in guideTipsMap makes this loop throw; the exception
                    // is caught and both lists stay empty.
                    for (GuideTip tip : guideTipsMap.get(item.actionId)) {
                        if (GuideTip.isCoachTip(tip.getId())) {
                            coachTips.add(tip);
                        } else {
                            tipTexts.add(tip.getText());
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void prepareTips() {
            // Resets both texts, then picks one random coach tip, used only if it has not been
            // picked before; there is no retry. Then it takes the next plain tip, and both texts,
            // even when empty, go to the TTS synthesis service.
            loadTips();

            coachTipText = "";
            tipText = "";
            // set text and coach tip
            if (!skipCoachTip()
                    && coachTips.size() > 0) {
                int index = WorkoutUtils.randomIndex(coachTips.size());
                GuideTip tip = coachTips.get(index);
                if (tip != null) {
                    if (shownCoachTips.get(tip.getId()) == null) {
                        coachTipText = tip.getText();
                        shownCoachTips.put(tip.getId(), tip);
                    }
                }
            }

            if (tipTexts.size() > 0) {
                tipText = nextTipText();
            }
            SynthesizeAllTtsSoundsService.synthesize(LWDoActionActivity.this, coachTipText);
            SynthesizeAllTtsSoundsService.synthesize(LWDoActionActivity.this, tipText);
        }

        public String nextTipText() {
            // cycle through the tips, starting from a random one
            int pos = 0;
            String txt = "";
            try {
                if (manager.tipIndexMap.containsKey(currentPosition)) {
                    // The last index for this position is kept in the manager, so returning to it
                    // advances the tip; with 3 tips and a stored 2, pos becomes 3 and wraps to 0.
                    // An empty list throws in get, which is caught, and "" is returned.
                    pos = manager.tipIndexMap.get(currentPosition) + 1;
                    if (pos >= tipTexts.size()) {
                        pos = 0;
                    }
                } else {
                    pos = WorkoutUtils.randomIndex(tipTexts.size());
                }
                manager.tipIndexMap.put(currentPosition, pos);
                txt = tipTexts.get(pos).trim();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return txt;
        }

        public ArrayList<String> getImagePaths(Context context, boolean isForce) {
            // The path list is reused unless forced or empty; the folder comes from the current
            // ActionInfo's imagePath.
            if (isForce || imagePaths == null || imagePaths.size() == 0) {
                ActionInfo actionInfo = getCurrentActionInfo();
                imagePaths = WorkoutUtils.getImagePaths(context, WorkoutUtils.getImageFolder(actionInfo.imagePath));
            }
            return imagePaths;
        }

        public ArrayList<String> getImagePaths(Context context) {
            return getImagePaths(context, false);
        }

        /**
         * Synchronized with recycleBitmaps. The index must lie within imagePaths; a missing or
         * recycled bitmap is loaded again and cached under its path.
         */
        public synchronized Bitmap getBitmap(Context context, int index) {
            String key = imagePaths.get(index);
            Bitmap bitmap = bitmapCache.get(key);
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = WorkoutUtils.loadBitmap(context, key);
                bitmapCache.put(key, bitmap);
            }

            return bitmap;
        }

        public String getActionName(Context context) {
            ActionItem item = getCurrentAction();
            return WorkoutUtils.getActionName(context, item.actionId);
        }

        public void refresh(Context context) {
            // The order matters: the action first, then its info looked up by that action's id,
            // then the image paths taken from that info.
            getCurrentAction(true);
            getCurrentActionInfo(true);
            getImagePaths(context, true);
        }

        private synchronized void recycleBitmaps() {
            // Recycles every cached bitmap and empties the cache, so any later getBitmap loads
            // fresh copies.
            try {
                for (String key : bitmapCache.keySet()) {
                    Bitmap bitmap = bitmapCache.get(key);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
                bitmapCache.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
