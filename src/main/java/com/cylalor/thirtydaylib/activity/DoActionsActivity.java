/*
 * Runs one workout as a sequence of steps taken from the EXTRA_LIST intent extra, alternating a
 * ready or rest page with an exercise page until the last step is done. Timer tasks on background
 * threads change the shared counters restSecondsLeft and actionSecondsLeft and post to main-thread
 * Handlers, which redraw the countdown ring, progress bar and image frames and switch pages at
 * zero. finishExercise advances currentStepIndex and either returns to the rest page through
 * showRestPage then startCurrentStep, or saves the finished day and leaves. playState freezes
 * every task in place, and speech and coach tips go through TtsManager2 on delayed runnables that
 * cancelScheduledTasks removes.
 */
package com.cylalor.thirtydaylib.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zj.lib.guidetips.GuideTip;
import com.zj.lib.tts.SynthesizeAllTtsSoundsService;
import com.zj.lib.tts.TtsItem;
import com.zj.lib.tts.TtsManager2;
import com.zj.lib.tts.provider.SpeakCallback;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.ad.ResultFullScreenAdManager;
import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.config.AppConfig;
import com.cylalor.thirtydaylib.dialog.ConfirmDialog;
import com.cylalor.thirtydaylib.common.OnSingleClickListener;
import com.cylalor.thirtydaylib.adapter.CommonAdapter;
import com.cylalor.thirtydaylib.adapter.ViewHolder;
import com.cylalor.thirtydaylib.data.DataBaseUtils;
import com.cylalor.thirtydaylib.model.ActionInfo;
import com.cylalor.thirtydaylib.model.ActionItem;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.DateUtils;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.LayoutDirectionUtils;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.cylalor.thirtydaylib.util.SoundPlayer;
import com.cylalor.thirtydaylib.util.WorkoutUtils;
import com.cylalor.thirtydaylib.views.CircleProgressView;
import com.cylalor.thirtydaylib.views.TipDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * State is shared between the main thread and Timer threads. The TimerTask inner classes only read
 * playState and change the two countdown counters, and they leave every view change to the
 * Handlers. Each Timer is cancelled and replaced by a new one rather than reused, because a
 * cancelled java.util.Timer cannot take new tasks.
 */
public class DoActionsActivity extends BaseActivity {

    public static String EXTRA_SHOW_COMPLETE = "show_complete";
    /**
     * Must hold an ArrayList of ActionItem; initData casts it straight into stepList.
     */
    public static String EXTRA_LIST = "list";
    public static String EXTRA_FROM_DEBUG = "from_debug";
    /**
     * 页面控件
     */
    private CircleProgressView progressView;
    private LinearLayout countdownLayout;
    private LinearLayout actionLayout;
    private LinearLayout restLayout;
    private TextView progressText;
    private TextView restTypeText;
    private TextView restStepNameText;
    private CardView adCard;
    private TextView nextCountdownText;
    private ImageView nextActionImage;
    private TextView restTitleText;
    private ImageView restVideoImage;
    private ImageView restSoundImage;
    private TextView stepNumText;
    private ListView stepListView;
    private CommonAdapter<ActionItem> stepAdapter;
    private LinearLayout restReadyLayout;
    private LinearLayout restNextLayout;
    private LinearLayout completeLayout;
    private ProgressBar actionProgressBar;
    private TextView actionProgressText;
    private TextView actionTotalText;
    private RelativeLayout progressLayout;
    private TextView timesText;
    private Button restButton;
    private ImageView pausePlayImage;
    /**
     * Milliseconds summed by finishExercise from each step's stored start time; passed to
     * saveDayResult and, through finish, to saveWorkoutRecord.
     */
    private long totalExerciseTime;
    private ImageView watchVideoImage;
    private ImageView soundImage;
    private LinearLayout nativeAdLayout;
    private TextView alternationText;
    private LinearLayout coachTipLayout;
    private TextView coachTipText;
    private ImageView coachTipImage;
    private ScrollView exerciseScrollView;
    private TextView introduceText;
    private TextView actionNameText;

    /**
     * Timer
     */
    private Timer progressTimer;
    /**
     * actionTimer drives the one-second exercise countdown, tickTimer the 30 ms ring redraw and
     * secondTimer the one-second rest countdown; imageTimer and nextImageTimer flip frames on the
     * exercise and rest pages. Each stop method cancels and nulls its timer, and pauseTimers
     * treats null as not running.
     */
    private Timer actionTimer;
    private Timer tickTimer;
    private Timer secondTimer;
    private Timer imageTimer;
    private Timer nextImageTimer;

    /**
     * Name of the step at currentStepIndex. showRestPage sets it and startCurrentStep speaks it,
     * so showRestPage must run first for each step.
     */
    private String currentActionName;
    /**
     * Seconds remaining in a timed step. It is decremented on the actionTimer thread, read by
     * actionProgressHandler and saved in onSaveInstanceState.
     */
    private int actionSecondsLeft;
    private ImageView actionImage;
    private ImageView nextActionReadyImage;
    private FloatingActionButton restFab;
    private FloatingActionButton finishFab;
    private ImageView readyVideoImage;
    /**
     * Frame paths of the step being shown, replaced by showRestPage and showCurrentAction; both
     * image handlers index into it and wrap back to 0 past the end.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private boolean isReady = false;

    /**
     * Modes for CountdownTask: TIMER_REST counts down restSecondsLeft, TIMER_ACTION counts down
     * actionSecondsLeft.
     */
    private final int TIMER_REST = 0;
    private final int TIMER_ACTION = 1;

    // work state
    private final int STATE_RUNNING = 10;
    private final int STATE_PAUSED = 11;
    /**
     * While this is STATE_PAUSED every TimerTask returns early and both progress handlers do
     * nothing, so the counters freeze although the timers keep firing. pausePlayLayout toggles it;
     * pauseImage and finishExercise set it back to running.
     */
    private int playState = STATE_RUNNING;
    /**
     * 0 for the rest page, 1 for the exercise page, 2 for the completion page; written by
     * onSaveInstanceState and read back in onCreate.
     */
    private int currentPage;
    /**
     * True only while onCreate rebuilds a saved page. It makes showCurrentAction keep the saved
     * actionSecondsLeft and startCurrentStep keep the saved restSecondsLeft and skip the spoken
     * intro.
     */
    private boolean isRestored = false;
    private PowerManager.WakeLock wakeLock;
    private boolean voiceEnabled;
    private LinearLayout pausePlayLayout;
    private ImageView pauseImage;
    private LinearLayout restSoundLayout;
    /**
     * Set by pauseTimers when a rest timer was running, so resumeTimers knows whether to restart
     * the rest countdown.
     */
    private boolean timersPaused = false;
    private ActionItem currentStep;
    private long lastProgressTime;
    private int lastProgress;
    /**
     * Frame period for both image timers, copied from ActionInfo.speed by updateImageInterval. It
     * must stay positive, because Timer.schedule rejects a non-positive period.
     */
    private int imageIntervalMs = 1000;

    // what 0: redraw the rest countdown, what 2: one second of the countdown passed
    private Handler countdownHandler = new Handler() {

        // Runs on the main thread, because the Handler is built while the activity is constructed
        // there; the timer threads reach the views only through these messages. Message 0 comes
        // every 30 ms from TickTask, message 2 once a second from CountdownTask in rest mode.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (progressView != null) {
                        progressView.invalidate();
                    }
                    // Only the ready countdown of step 0 starts the exercise from the 30 ms redraw
                    // message. exerciseStarted makes this fire once, even though redraw messages
                    // keep arriving until stopRestTimers cancels the timers. Later steps switch
                    // over in case 2 instead.
                    if (restSecondsLeft == 0 && currentStepIndex == 0 && !exerciseStarted) {
                        exerciseStarted = true;
                        restButton.setText(getString(R.string.td_ready));
                        stopRestTimers();
                        startExercise();
                        showCurrentAction();
                        TtsManager2.getInstance().speak(getApplicationContext(), "", true);
                    }
                    break;
                case 2:
                    // Each second of a rest countdown updates this label; for steps after the
                    // first it shows the short lead-in, e.g. 5" one second after restFab is
                    // tapped.
                    nextCountdownText.setText(restSecondsLeft + "\"");
                    if (currentStepIndex != 0 && restSecondsLeft == 0) {
                        nextCountdownText.setVisibility(View.GONE);
                        // stopRestTimers runs before startExercise so no further message 2 arrives
                        // for this step and the switch happens once.
                        stopRestTimers();
                        startExercise();
                        showCurrentAction();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Gets one message when startActionProgress begins and one after each one-second decrement. It
     * copies actionSecondsLeft into the bar, which counts down from its max, and into
     * actionProgressText, which counts up.
     */
    private Handler actionProgressHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Log.e("--time--", "--time--");
            if (playState == STATE_PAUSED) {
            } else {
                if (lastProgress != actionSecondsLeft) {
                    long now = System.currentTimeMillis();
                    Log.e("--update progress--", (now - lastProgressTime) + " " + actionSecondsLeft);
                    lastProgressTime = now;
                    lastProgress = actionSecondsLeft;
                }
                actionProgressBar.setProgress(actionSecondsLeft);
                if (currentStep != null) {
                    // Elapsed seconds, e.g. a 30 s step with 22 left shows 8.
                    int curr = currentStep.time - actionSecondsLeft;
                    WorkoutUtils.setText(actionProgressText,
                            "" + curr);
                }
                // 倒计时结束
                if (actionSecondsLeft == 0) {
                    // At zero only the last step finishes by itself; an earlier timed step stays
                    // on the exercise page with the finish icon set until the finish button is
                    // tapped.
                    stopActionProgress();
                    finishFab.setImageResource(R.drawable.td_ic_fab_finish);
                    if (currentStepIndex == stepList.size() - 1) {
                        finishExercise();
                    }
                }
            }
        }
    };

    private int actionImageIndex = 0;
    /**
     * Draws the next frame of the current exercise on each imageTimer tick. A paused tick neither
     * draws nor advances, so the picture holds; after onDestroy the index still advances but no
     * bitmap is loaded.
     */
    private Handler actionImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (playState == STATE_PAUSED) {
            } else {
                if (isDestroyed) {
                } else {
                    // Wraps the index, since imagePaths may have been replaced by a shorter list
                    // since the last tick. An empty list still reaches get(0), which throws into
                    // the catch below.
                    if (actionImageIndex > imagePaths.size() - 1) {
                        actionImageIndex = 0;
                    }
                    try {
                        Bitmap b = loadActionBitmap(actionImageIndex);
                        if (b != null && !b.isRecycled()) {
                            actionImage.setImageBitmap(b);
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        EventTracker.logException(DoActionsActivity.this, "DoActions页面", e, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                actionImageIndex++;
            }
        }

    };

    private int nextImageIndex = 0;
    /**
     * Animates the preview of the upcoming step on the rest page, drawing into whichever of the
     * next and ready images is visible. The pause check for this handler is in NextImageTask.
     */
    private Handler nextImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed) {
            } else {
                if (nextImageIndex > imagePaths.size() - 1) {
                    nextImageIndex = 0;
                }
                try {
                    Bitmap b = loadActionBitmap(nextImageIndex);
                    if (b != null && !b.isRecycled()) {
                        if (restNextLayout.getVisibility() == View.VISIBLE) {
                            nextActionImage.setImageBitmap(b);
                        }
                        if (restReadyLayout.getVisibility() == View.VISIBLE) {
                            nextActionReadyImage.setImageBitmap(b);
                        }
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    EventTracker.logException(DoActionsActivity.this, "DoActions页面", e, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            nextImageIndex++;
        }

    };

    private boolean isResumed = true;
    /**
     * Set in onDestroy before the cached bitmaps are recycled, so image messages still queued stop
     * loading frames.
     */
    public boolean isDestroyed = false;
    /**
     * exercise
     */
    private boolean fromDebug = false;
    /**
     * Set by the dialog's YES button so the second onBackPressed call goes home instead of showing
     * the dialog again; NO clears it.
     */
    private boolean exitConfirmed = false;
    /**
     * Steps of this workout in order. currentStepIndex indexes it and reaches stepList.size() only
     * inside finishExercise once the last step is done.
     */
    private ArrayList<ActionItem> stepList = new ArrayList<>();
    private ConfirmDialog exitDialog;
    /**
     * ActionInfo by action id, giving the name, unit, images, speed and alternation of each step.
     * Unit "s" marks a timed step; any other unit marks a counted one.
     */
    private HashMap<Integer, ActionInfo> actionInfoMap = new HashMap<>();
    /**
     * Decoded frames by path, filled by loadActionBitmap and recycled in onDestroy.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    private int currentStepIndex = 0;

    /**
     * Tips by action id, taken from appSettings in initData only when hasExercises is true;
     * otherwise it stays empty.
     */
    private Map<Integer, List<GuideTip>> guideTipMap = new HashMap<>();
    private ThirtyDayManager appSettings;
    private LinearLayout adLayout;
    private AnimationDrawable coachTipAnimation;
    /**
     * Position of the next tip returned by pickNextTip. It is shared across steps and wraps at the
     * size of tipTexts.
     */
    int tipIndex = 0;

    @Override
    public int getLayoutId() {
        return R.layout.td_activity_do_actions;
    }

    @Override
    public void initViews() {
        coachTipLayout = (LinearLayout) findViewById(R.id.ly_coach_tip);
        coachTipImage = (ImageView) findViewById(R.id.iv_coach_tip);
        coachTipText = (TextView) findViewById(R.id.tv_coach_tip);
        alternationText = (TextView) findViewById(R.id.tv_alternation);
        readyVideoImage = (ImageView) findViewById(R.id.iv_ready_video);
        restVideoImage = (ImageView) findViewById(R.id.iv_rest_video);
        restSoundImage = (ImageView) findViewById(R.id.iv_rest_sound);
        watchVideoImage = (ImageView) findViewById(R.id.btn_watch_video);
        soundImage = (ImageView) findViewById(R.id.iv_sound);
        pausePlayLayout = (LinearLayout) findViewById(R.id.ly_pause_play);
        pauseImage = (ImageView) findViewById(R.id.iv_pause);
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        stepNumText = (TextView) findViewById(R.id.tv_step_num);
        progressText = (TextView) findViewById(R.id.tv_progress);
        restTypeText = (TextView) findViewById(R.id.tv_rest_type);
        restStepNameText = (TextView) findViewById(R.id.tv_rest_step_name);
        actionImage = (ImageView) findViewById(R.id.iv_action_imgs);
        actionNameText = (TextView) findViewById(R.id.tv_action);
        timesText = (TextView) findViewById(R.id.tv_times);
        finishButton = (Button) findViewById(R.id.btn_finished);
        countdownLayout = (LinearLayout) findViewById(R.id.ly_countdown);
        actionLayout = (LinearLayout) findViewById(R.id.ly_action);
        restLayout = (LinearLayout) findViewById(R.id.ly_rest);
        restButton = (Button) findViewById(R.id.btn_rest);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        adCard = (CardView) findViewById(R.id.ly_ad);
        stepListView = (ListView) findViewById(R.id.listview_step);
        restReadyLayout = (LinearLayout) findViewById(R.id.ly_rest_ready);
        restNextLayout = (LinearLayout) findViewById(R.id.ly_rest_next);
        completeLayout = (LinearLayout) findViewById(R.id.ly_complete);
        restFab = (FloatingActionButton) findViewById(R.id.fab_rest);
        finishFab = (FloatingActionButton) findViewById(R.id.fab_finish);
        introduceText = (TextView) findViewById(R.id.tv_introduce);
        actionProgressBar = (ProgressBar) findViewById(R.id.progress_action);
        actionProgressText = (TextView) findViewById(R.id.tv_action_progress);
        actionTotalText = (TextView) findViewById(R.id.tv_action_total);
        progressLayout = (RelativeLayout) findViewById(R.id.ly_progress);
        nextCountdownText = (TextView) findViewById(R.id.tv_next_count_down);
        nextActionImage = (ImageView) findViewById(R.id.iv_next_action);
        restTitleText = (TextView) findViewById(R.id.tv_rest_title);
        nextActionReadyImage = (ImageView) findViewById(R.id.iv_next_action_ready);
        pausePlayImage = (ImageView) findViewById(R.id.iv_pause_play);
        nativeAdLayout = (LinearLayout) findViewById(R.id.native_ad_layout);
        exerciseScrollView = (ScrollView) findViewById(R.id.sv_exercise);
        restSoundLayout = (LinearLayout) findViewById(R.id.ly_rest_sound);
    }

    private Button finishButton;

    private Toolbar toolbar;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // page: 0 rest, 1 action, 2 complete
        if (restLayout.getVisibility() == View.VISIBLE) {
            currentPage = 0;
        } else if (actionLayout.getVisibility() == View.VISIBLE) {
            currentPage = 1;
        } else if (completeLayout.getVisibility() == View.VISIBLE) {
            currentPage = 2;
        }
        outState.putInt("currShowIndex", currentStepIndex);
        outState.putInt("currPage", currentPage);
        outState.putInt("currActionTime", actionSecondsLeft);
        outState.putInt("currRestTime", restSecondsLeft);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // appSettings is assigned ahead of super.onCreate. initData reads appSettings.guideTips,
        // so it must not run before this line.
        appSettings = ThirtyDayManager.getInstance(this);
        super.onCreate(savedInstanceState);
        // With saved state the index and counters come back first and the saved page is rebuilt
        // from them; without it startCurrentStep begins the first step's ready countdown.
        if (savedInstanceState != null) {
            isRestored = true;
            currentStepIndex = savedInstanceState.getInt("currShowIndex");
            currentPage = savedInstanceState.getInt("currPage");
            restSecondsLeft = savedInstanceState.getInt("currRestTime");
            actionSecondsLeft = savedInstanceState.getInt("currActionTime");
        }
        if (isRestored) {
            switch (currentPage) {
                case 0:
                    // Rest page: showRestPage sets currentActionName and the preview, and
                    // startCurrentStep reuses the saved restSecondsLeft because isRestored is
                    // still true.
                    showRestPage();
                    showCurrentAction();
                    startCurrentStep();
                    break;
                case 1:
                    // The exercise page is rebuilt, keeping the saved actionSecondsLeft, only when
                    // currentStepIndex is below the last index; for the last step onCreate returns
                    // at once.
                    if (stepList != null && currentStepIndex < stepList.size() - 1) {
                        startExercise();
                        showCurrentAction();
                        break;
                    }
                    return;
                case 2:
                    // Completion page: only the layouts are switched and no timer is started.
                    restLayout.setVisibility(View.GONE);
                    actionLayout.setVisibility(View.GONE);
                    completeLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else {
            startCurrentStep();
        }
        // Cleared after the rebuild so later steps reset their countdowns and speak their intro.
        isRestored = false;
    }

    @Override
    public String getPageName() {
        return "运动页面";
    }

    @Override
    public void initData() {
        // Reads the intent and preferences, prepares the wake lock and exercise map, shows the
        // first rest page, builds the countdown ring and wires every click listener. The countdown
        // itself is started later by startCurrentStep.
        Intent intent = this.getIntent();
        fromDebug = intent.getBooleanExtra(EXTRA_FROM_DEBUG, false);
        ThirtyDayManager.getInstance(this).paused = false;
        try {
            // Lowercased language of the current locale; if reading it throws, languageCode stays
            // empty.
            languageCode = getResources().getConfiguration().locale.getLanguage().toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The coach tip row and the tip map are used only when the manager reports exercises;
        // otherwise the row is hidden and guideTipMap stays empty.
        if (ThirtyDayManager.getInstance(this).hasExercises()) {

            guideTipMap = appSettings.guideTips;

            coachTipLayout.setVisibility(View.VISIBLE);
        } else {
            coachTipLayout.setVisibility(View.GONE);
        }
        ResultFullScreenAdManager.getInstance().loadFullScreen(this);
        voiceEnabled = PrefUtils.isSoundOn(this);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Screen-bright wake lock, acquired in onResume and released in onPause so the screen
        // stays lit while the workout is in front.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
        checkDebugState();
        SoundPlayer.getInstance(this);
        actionInfoMap = ThirtyDayManager.getInstance(getApplicationContext()).buildExerciseMap();
        Serializable workoutList = intent.getSerializableExtra(EXTRA_LIST);
        // Unchecked cast of the extra. A missing extra leaves stepList null, which showRestPage,
        // finishExercise and saveProgress check before use.
        stepList = (ArrayList<ActionItem>) workoutList;

        showRestPage();

        initCircleProgress();

        // Ends the current step; updateVideoButton then sets the rest-page video button for the
        // step that finishExercise moved to.
        finishFab.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finishExercise();
                updateVideoButton();
            }
        });

        // Skips the rest. Pending speech and tip runnables are removed first so the rest-page
        // prompt is not spoken over the exercise.
        restFab.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                EventTracker.logEvent(DoActionsActivity.this,
                        "DoActions页面",
                        "点击休息界面按钮，剩余休息时间:" + DoActionsActivity.this.restSecondsLeft, "");
                cancelScheduledTasks();
                restFab.setVisibility(View.GONE);
                int idx = currentStepIndex;
                if (stepList.size() == 0) {
                    return;
                }
                // Clamps the index for the unit lookup, e.g. with 8 steps an index of 8 reads step
                // 7.
                if (idx >= stepList.size() - 1) {
                    idx = stepList.size() - 1;
                }
                ActionInfo exercise = DoActionsActivity.this.actionInfoMap.get(stepList.get(idx).actionId);
                // The first step and counted steps start at once. A timed later step gets a
                // lead-in from startShortTimer, and case 2 of countdownHandler starts the exercise
                // when it reaches zero.
                if (currentStepIndex == 0 || !TextUtils.equals(exercise.unit, "s")) {
                    TtsManager2.getInstance().speak(getApplicationContext(), "", true);
                    stopRestTimers();
                    startExercise();
                    showCurrentAction();
                } else {
                    nextCountdownText.setVisibility(View.VISIBLE);
                    nextCountdownText.setText("5\"");
                    startShortTimer();
                }
            }
        });

        // Toggles between running and paused. The pause overlay image, shown while paused, resumes
        // when tapped.
        pausePlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playState == STATE_PAUSED) {
                    playState = STATE_RUNNING;
                    pausePlayImage.setImageResource(R.drawable.td_ic_pause);
                    pauseImage.setVisibility(View.GONE);
                } else if (playState == STATE_RUNNING) {
                    playState = STATE_PAUSED;
                    pausePlayImage.setImageResource(R.drawable.td_ic_red_play);
                    pauseImage.setVisibility(View.VISIBLE);
                }
            }
        });
        pauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playState = STATE_RUNNING;
                pausePlayImage.setImageResource(R.drawable.td_ic_pause);
                pauseImage.setVisibility(View.GONE);
            }
        });

        // Opens the video of the current step; a failure in the lookup or the call is printed and
        // ignored.
        watchVideoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ActionItem currentExercise = (ActionItem) DoActionsActivity.this.stepList
                            .get(currentStepIndex);
                    ActionInfo exerciseInfo = actionInfoMap.get(currentExercise.actionId);
                    String url = WorkoutUtils.getVideoUrl(DoActionsActivity.this, exerciseInfo.id);
                    WorkoutUtils.watchVideo(DoActionsActivity.this, url);

                    String eventCate = "运动界面点击看视频";
                    String itemSeq = "" + actionInfoMap.get(currentExercise.actionId).name;
                    EventTracker.logEvent(DoActionsActivity.this,
                            "DoActionActivity", eventCate, itemSeq);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        restVideoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent(DoActionsActivity.this,
                        "DoActionActivity", "休息界面点击看视频", "");
                watchCurrentVideo();
            }
        });

        restSoundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent(DoActionsActivity.this,
                        "DoActionActivity", "休息界面点击声音", "");
                showVoiceDialog();
            }
        });

        soundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent(DoActionsActivity.this,
                        "DoActionActivity", "ready界面点击声音", "");
                showVoiceDialog();
            }
        });
        readyVideoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent(DoActionsActivity.this,
                        "DoActionActivity", "ready界面点击看视频", "");
                watchCurrentVideo();
            }
        });
        // Overall progress shown as a percentage.
        WorkoutUtils.setText(progressText, WorkoutUtils.getOverallProgress(this) + "%");

        String time = PrefUtils.getString(this,
                "remind_time", "test");
        if (time.equals("test")) {
        }
        findViewById(R.id.btn_change_sound_ready).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPlayer.getInstance(DoActionsActivity.this).changeSound(DoActionsActivity.this);
            }
        });
        // With AppConfig.forceCoachTip the image replays a tip for the current step immediately;
        // otherwise it toggles the enable_coach_tip preference and swaps between the stop icon and
        // the idle animation.
        coachTipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppConfig.forceCoachTip) {
                    if (TtsManager2.getInstance().isSpeakerMuted(DoActionsActivity.this)) {
                        TtsManager2.getInstance().setSpeakerMute(getApplicationContext(), true);
                        invalidateOptionsMenu();
                    }
                    PrefUtils.putBoolean(DoActionsActivity.this, "enable_coach_tip", true);
                    coachTipImage.setImageResource(R.drawable.td_anim_coach_tip);
                    coachTipAnimation = (AnimationDrawable) coachTipImage.getDrawable();
                    coachTipAnimation.selectDrawable(0);
                    coachTipAnimation.stop();
                    // pickRandomTip is called here for its side effect of advancing the index
                    // stored in tipIndexMap. The text it returns is replaced by pickNextTip two
                    // lines below.
                    if (tipTexts.size() > 0) {
                        currentTipText = pickRandomTip();
                    }
                    cancelScheduledTasks();
                    if (tipTexts.size() > 0) {
                        currentTipText = pickNextTip();
                    }
                    // Shows the tip at once, hides it after 4 s and interrupts any speech already
                    // playing.
                    scheduleTip(false, true);
                } else {
                    // enable holds the value before the toggle, so true here means tips are being
                    // turned off.
                    boolean enable = PrefUtils.getBoolean(DoActionsActivity.this, "enable_coach_tip", true);
                    PrefUtils.putBoolean(DoActionsActivity.this,
                            "enable_coach_tip", !enable);
                    if (enable) {
                        coachTipImage.setImageResource(R.drawable.ic_tip_stop);
                    } else {
                        if (TtsManager2.getInstance().isSpeakerMuted(DoActionsActivity.this)) {
                            TtsManager2.getInstance().setSpeakerMute(getApplicationContext(), true);
                            invalidateOptionsMenu();
                        }
                        coachTipImage.setImageResource(R.drawable.td_anim_coach_tip);
                        coachTipAnimation = (AnimationDrawable) coachTipImage.getDrawable();
                        coachTipAnimation.selectDrawable(0);
                        coachTipAnimation.stop();
                    }
                    EventTracker.logEvent(DoActionsActivity.this,
                            "DoActionActivity", "点击教练训话", "" + enable);
                }
            }
        });
        // Restores the icon from the saved preference. The animation stays stopped on its first
        // frame until speakTip starts it.
        if (PrefUtils.getBoolean(this, "enable_coach_tip", true)) {
            coachTipImage.setImageResource(R.drawable.td_anim_coach_tip);
            coachTipAnimation = (AnimationDrawable) coachTipImage.getDrawable();
            coachTipAnimation.selectDrawable(0);
            coachTipAnimation.stop();
        } else {
            coachTipImage.setImageResource(R.drawable.ic_tip_stop);
        }

        setNextImageSize();
    }

    /**
     * 设置下一个动作图片尺寸
     */
    private void setNextImageSize() {
        // Three quarters of the screen width, with height seven eighths of that; e.g. a 1080 px
        // screen gives 810 by 708 px.
        int w = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        int h = w * 7 / 8;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        nextActionImage.setLayoutParams(params);
    }

    /**
     * 看当前动作视频
     */
    private void watchCurrentVideo() {
        // A null ActionInfo or an out-of-range index throws inside the try and is printed.
        try {
            ActionItem currentExercise = stepList.get(currentStepIndex);
            String url = WorkoutUtils.getVideoUrl(this,
                    actionInfoMap.get(currentExercise.actionId).id);
            WorkoutUtils.watchVideo(this, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showVoiceDialog() {
        // onChanged re-syncs the coach icon with enable_coach_tip, which the dialog may have
        // changed.
        TipDialog tipDialog = new TipDialog(this);
        tipDialog.setListener(new TipDialog.TipDialogListener() {
            @Override
            public void onChanged() {
                if (PrefUtils.getBoolean(DoActionsActivity.this, "enable_coach_tip", true)) {
                    coachTipImage.setImageResource(R.drawable.td_anim_coach_tip);
                    coachTipAnimation = (AnimationDrawable) coachTipImage.getDrawable();
                    coachTipAnimation.selectDrawable(0);
                    coachTipAnimation.stop();
                } else {
                    coachTipImage.setImageResource(R.drawable.ic_tip_stop);
                }
            }

            @Override
            public void onDismiss() {

            }
        });
        tipDialog.showDialog();
    }

    /**
     * Called by the finish button and when the last timed step reaches zero. It adds this step's
     * time, moves to the next step, then either saves the finished day and leaves or shows the
     * rest page for the new step; saveProgress runs in both cases.
     */
    private void finishExercise() {
        if (stepList == null) {
            return;
        }
        // Scrolls back to the top so the next exercise page starts there.
        exerciseScrollView.fullScroll(View.FOCUS_UP);
        EventTracker.logEvent(this,
                "DoActions页面", "点击finish按钮", "");
        cancelScheduledTasks();
        coachTipText.setVisibility(View.INVISIBLE);
        // The first finish ever sets both has_do_exercise and first_exercise; later finishes leave
        // them alone.
        if (!PrefUtils.getBoolean(DoActionsActivity.this, "has_do_exercise", false)) {
            PrefUtils.putBoolean(DoActionsActivity.this, "has_do_exercise", true);
            PrefUtils.putBoolean(DoActionsActivity.this, "first_exercise", true);
        }

        // With no steps the activity just finishes; finish still saves a workout record.
        if (stepList.size() == 0) {
            DoActionsActivity.this.finish();
            return;
        }
        long now = System.currentTimeMillis();
        // Time since startExercise stored exercise_start_time. If the preference is missing, the
        // default makes the difference 180000 ms, that is three minutes.
        totalExerciseTime += now - PrefUtils.getLong(this, "exercise_start_time",
                now - 3 * 60 * 1000);
        // Leaving a paused step resets the pause state so the next countdowns run.
        pauseImage.setVisibility(View.GONE);
        pausePlayImage.setImageResource(R.drawable.td_ic_pause);
        playState = STATE_RUNNING;
        currentStepIndex++;
        // Only set currentStep while the index is still inside the list; after the last step it
        // keeps the finished step.
        if (currentStepIndex < stepList.size()) {
            currentStep = (ActionItem) stepList.get(currentStepIndex);
        }
        // 最后一个动作开始时通知监听者
        if (currentStepIndex == stepList.size() - 1) {
            try {
                if (ThirtyDayManager.getInstance(DoActionsActivity.this).actionListener != null) {
                    ThirtyDayManager.getInstance(DoActionsActivity.this).actionListener.onLastAction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // currentStepIndex equals the size only after the last step. The last category and level
        // are stored, the day is marked finished with its total time, and the activity finishes,
        // which saves the workout record, before doActionClass opens.
        if (currentStepIndex == stepList.size()) {
            PrefUtils.putInt(this,
                    "tag_category_last_pos", WorkoutUtils.getCategory(DoActionsActivity.this));
            PrefUtils.putInt(this,
                    "tag_level_last_pos", WorkoutUtils.getCurrentLevel(DoActionsActivity.this));
            PrefUtils.putLong(this, "last_exercise_time", System.currentTimeMillis());
            EventTracker.logEvent(DoActionsActivity.this, "DoActions页面",
                    "运动结束", "");
            EventTracker.logEvent(this, WorkoutUtils.getCategory(DoActionsActivity.this) + "",
                    WorkoutUtils.getCurrentLevel(DoActionsActivity.this) + "",
                    (WorkoutUtils.getCurrentDay(DoActionsActivity.this) + 1) + "");

            WorkoutUtils.markDayFinished(DoActionsActivity.this);
            WorkoutUtils.saveDayResult(DoActionsActivity.this,
                    WorkoutUtils.getCategory(DoActionsActivity.this),
                    WorkoutUtils.getCurrentLevel(DoActionsActivity.this),
                    WorkoutUtils.getCurrentDay(DoActionsActivity.this),
                    totalExerciseTime);

            ThirtyDayManager.getInstance(this).markReady();
            TtsManager2.getInstance().speak(getApplicationContext(), "", true);
            DoActionsActivity.this.finish();
            startActivity(new Intent(this, ThirtyDayManager.getInstance(getApplicationContext()).doActionClass));
        } else {
            // Order matters: showRestPage sets currentActionName and the preview images that
            // startCurrentStep then speaks and uses, and stopActionProgress ends the previous
            // countdown before the rest begins.
            showRestPage();
            stopActionProgress();
            startCurrentStep();
        }

        saveProgress();
    }

    /**
     * Stores the current day under its day key and the day's completion percentage,
     * currentStepIndex * 100 / size in integer division; e.g. 3 of 8 steps gives 37 and the
     * finished day gives 100. The percentage is skipped when the level or day is -1 or the list is
     * empty.
     */
    private void saveProgress() {
        PrefUtils.putInt(this,
                WorkoutUtils.getDayKey(DoActionsActivity.this),
                WorkoutUtils.getCurrentDay(DoActionsActivity.this));
        int level = WorkoutUtils.getCurrentDay(DoActionsActivity.this);
        int levelId = WorkoutUtils.getCurrentLevel(DoActionsActivity.this);
        if (stepList != null && levelId != -1 && level != -1
                && stepList.size() > 0 && currentStepIndex <= stepList.size()) {
            int progress = currentStepIndex * 100 / stepList.size();
            WorkoutUtils.saveDayProgress(DoActionsActivity.this, levelId, level, progress);
        }
        Log.e("--progress--", PrefUtils.getString(this, "exercise_progress", ""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves a WorkoutRecord for today's start and the current time with the duration, the step
     * reached and the step count, then adds to the stored totals. It is called from finish, so it
     * runs whenever the activity finishes, whether or not the workout ended.
     */
    private void saveWorkoutRecord(long duration) {
        long date = DateUtils.startOfDayGmt(System.currentTimeMillis());
        long time = DateUtils.currentGmtMillis();
        int exerciseTotal = 0;
        if (stepList != null) {
            exerciseTotal = stepList.size();
        }
        int total = 0;
        // total is the sum of the time field of every step, stored as a string.
        for (ActionItem step : stepList) {
            total += step.time;
        }
        // Today's time counts only the steps done, those before currentStepIndex.
        int doneTime = 0;
        // e.g. step times 30, 20 and 15 with currentStepIndex 2 give doneTime 50 and total 65.
        for (int i = 0; i < currentStepIndex && i < exerciseTotal; i++) {
            doneTime += stepList.get(i).time;
        }
        WorkoutRecord record = new WorkoutRecord(date, time,
                duration,
                WorkoutUtils.getCategory(this),
                WorkoutUtils.getCurrentLevel(this),
                WorkoutUtils.getCurrentDay(this),
                currentStepIndex,
                exerciseTotal,
                total + "");
        DataBaseUtils.saveWorkout(this, record);
        PrefUtils.addTotalTime(this, duration);
        PrefUtils.increaseWorkoutCount(this);
        PrefUtils.addTodayExerciseTime(this, doneTime);

    }

    @Override
    public void onBackPressed() {
        if (completeLayout.getVisibility() == View.VISIBLE) {
            goHome();
        } else {
            if (!exitConfirmed) {
                if (exitDialog == null) {
                    try {
                        exitDialog = new ConfirmDialog(this, getString(R.string.td_tip),
                                getString(R.string.td_tip_exit_work), getString(R.string.td_no),
                                getString(R.string.td_yes), true);
                        exitDialog.setNegativeListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventTracker.logEvent(DoActionsActivity.this
                                        , "doActionActivity", "确认退出弹窗按钮-点击NO", "");
                                exitConfirmed = false;
                                exitDialog.dismiss();
                            }
                        });
                        exitDialog.setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventTracker.logEvent(DoActionsActivity.this
                                        , "doActionActivity",
                                        "确认退出弹窗按钮-点击YES",
                                        WorkoutUtils.getCategory(DoActionsActivity.this) +
                                                "-" + WorkoutUtils.getCurrentLevel(DoActionsActivity.this)
                                                + "-" + WorkoutUtils.getCurrentDay(DoActionsActivity.this) +
                                                "-" + currentStepIndex);
                                exitConfirmed = true;
                                // Re-enters onBackPressed with exitConfirmed true, which takes the
                                // goHome branch.
                                onBackPressed();
                                exitDialog.dismiss();
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!exitDialog.isShowing()) {
                    try {
                        exitDialog.showDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                goHome();
            }
        }
    }

    /**
     * ListView adds a new header and footer on every addHeaderView and addFooterView call, so this
     * flag keeps them to one each although setupStepList runs for every rest page.
     */
    private boolean footerAdded = false;

    /**
     * Builds a new adapter over stepList on each call so the rows reflect the new
     * currentStepIndex.
     */
    private void setupStepList() {
        stepAdapter = new CommonAdapter<ActionItem>(this, stepList,
                R.layout.td_item_action_step_list) {
            @Override
            public void convert(ViewHolder h, ActionItem item, int index) {
                if (item == null) {
                    return;
                }
                try {
                    ActionInfo exercise = DoActionsActivity.this.actionInfoMap.get(item.actionId);
                    TextView nameText = (TextView) h.findView(R.id.tv_action_name);
                    h.setText(R.id.tv_times, item.time + exercise.unit);
                    h.setText(R.id.tv_action_name, exercise.name);
                    ImageView stepIcon = (ImageView) h.findView(R.id.iv_step_icon);
                    // Bold is cleared first because a recycled row may still carry it from the
                    // previous current step.
                    nameText.getPaint().setFakeBoldText(false);
                    // Finished steps get a dot, the current step an arrow and bold text, later
                    // steps a transparent icon.
                    if (index < currentStepIndex) {
                        stepIcon.setImageResource(R.drawable.td_ic_oval_snall_green);
                    } else if (index == currentStepIndex) {
                        stepIcon.setImageResource(R.drawable.td_ic_right_arrow);
                        nameText.getPaint().setFakeBoldText(true);
                    } else {
                        stepIcon.setImageResource(android.R.color.transparent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if (!footerAdded) {
            // Blank spacer rows: 70 dp below the list and 15 dp above it.
            View footer = new View(this);
            footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    WorkoutUtils.dpToPx(this, 70.0F)));
            View header = new View(this);
            header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    WorkoutUtils.dpToPx(this, 15.0F)));
            stepListView.addFooterView(footer);
            stepListView.addHeaderView(header);
            footerAdded = true;
        }

        stepListView.setAdapter(stepAdapter);
    }

    /**
     * Called on the imageTimer thread; posting moves the frame change onto the main thread.
     */
    private void sendImageTick() {
        actionImageHandler.sendEmptyMessage(0);
    }

    /**
     * Called on the nextImageTimer thread, for the same reason as sendImageTick.
     */
    private void sendNextImageTick() {
        nextImageHandler.sendEmptyMessage(0);
    }

    private void checkDebugState() {
        try {
            boolean destroyed = isDestroyed;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the ready layout for step 0 and the rest layout for later steps, starts the preview of
     * the step at currentStepIndex, and refreshes the step list and title. It starts no countdown;
     * startCurrentStep does that.
     */
    private void showRestPage() {
        if (stepList == null) {
            return;
        }
        if (currentStepIndex == 0) {
            restReadyLayout.setVisibility(View.VISIBLE);
            restNextLayout.setVisibility(View.GONE);
            completeLayout.setVisibility(View.GONE);
            restTitleText.setText(getString(R.string.td_ready_to_go));
        } else {
            restReadyLayout.setVisibility(View.GONE);
            restNextLayout.setVisibility(View.VISIBLE);
            restTitleText.setText(getString(R.string.td_have_a_rest));
        }
        adCard.setVisibility(View.GONE);
        // The preview starts only for an index inside the list and a non-empty image folder;
        // otherwise the preview timer is left as it was.
        if (currentStepIndex < stepList.size()) {
            ActionItem currentStep = stepList.get(currentStepIndex);
            String imagesFold;
            try {
                imagesFold = WorkoutUtils.getImageFolder(actionInfoMap.get(currentStep.actionId).imagePath);
            } catch (Exception e) {
                e.printStackTrace();
                imagesFold = "";
            }
            if (TextUtils.isEmpty(imagesFold)) {
            } else {
                imagePaths = WorkoutUtils.getImagePaths(this, imagesFold);
                updateImageInterval(currentStep);
                startNextImageTimer();
            }
        }

        adLayout.setVisibility(View.VISIBLE);
        String type;
        type = getString(R.string.td_ready_to_go);
        // Clamps the index to the last step before reading its name.
        if (currentStepIndex > stepList.size() - 1) {
            currentStepIndex = stepList.size() - 1;
        }

        try {
            // currentActionName is what startCurrentStep speaks as the next exercise. A failed
            // lookup keeps the previous name and is reported.
            currentActionName = actionInfoMap.get(stepList.get(currentStepIndex).actionId).name;
        } catch (Exception e) {
            EventTracker.logException(DoActionsActivity.this,
                    "doactionactivity", e, false);
            e.printStackTrace();
        }
        WorkoutUtils.setText(restTypeText, type);
        WorkoutUtils.setText(restStepNameText, currentActionName);
        actionLayout.setVisibility(View.GONE);
        restLayout.setVisibility(View.VISIBLE);
        if (currentStepIndex == 0) {
            setActionBarTitle(getString(R.string.td_ready));
        } else {
            setActionBarTitle(getString(R.string.td_rest));
        }
        setupStepList();
        scrollToCurrentStep();
    }

    private void scrollToCurrentStep() {
        // The header row takes position 0, so selecting currentStepIndex puts the row before the
        // current step at the top and the current step just below it.
        stepListView.setSelection(currentStepIndex);
    }

    /**
     * Switches to the exercise page for currentStepIndex, records exercise_start_time for
     * finishExercise, schedules the delayed coach tip and, one second later, the spoken
     * announcement. It starts neither the countdown nor the images, so callers follow it with
     * showCurrentAction.
     */
    private void startExercise() {
        // 延时播报当前动作
        ttsRunnable = new Runnable() {
            @Override
            public void run() {
                // Reads currentStepIndex when the runnable runs, a second later, so it announces
                // the step that is current then.
                if (currentStepIndex <= stepList.size() - 1) {
                    ActionItem step = stepList.get(currentStepIndex);
                    ActionInfo info = actionInfoMap.get(step.actionId);
                    if (step != null && info != null) {
                        TtsManager2.getInstance().speak(getApplicationContext(),
                                normalizeText(getString(R.string.td_do_the_exercise)), true);
                        TtsManager2.getInstance().speak(getApplicationContext(),
                                normalizeText("" + step.time), false);
                        if (TextUtils.equals(info.unit, "s")) {
                            TtsManager2.getInstance().speak(getApplicationContext(),
                                    normalizeText(getString(R.string.td_seconds)), false);
                        }
                        TtsManager2.getInstance().speak(getApplicationContext(),
                                normalizeText(info.name), false);
                        // e.g. an alternating step of 20 is announced as the 20, the name, then 10
                        // each side.
                        if (info.alternation) {
                            TtsManager2.getInstance().speak(getApplicationContext(),
                                    normalizeText("" + step.time / 2), false);
                            TtsManager2.getInstance().speak(getApplicationContext(),
                                    normalizeText(getString(R.string.td_each_side)), false);
                        }
                    }
                }
            }
        };
        // Waits a delay set by the step before the tip and does not interrupt the announcement.
        scheduleTip(true, false);
        ttsHandler.postDelayed(ttsRunnable, 1000);
        if (stepList != null && currentStepIndex < stepList.size()) {
            PrefUtils.putLong(this, "exercise_start_time", System.currentTimeMillis());
            ActionInfo info = actionInfoMap.get(stepList.get(currentStepIndex).actionId);
            if (info != null) {
                setActionBarTitle(info.name);
                actionLayout.setVisibility(View.VISIBLE);
                restLayout.setVisibility(View.GONE);
                completeLayout.setVisibility(View.GONE);
                adLayout.setVisibility(View.GONE);
                if (coachTipAnimation != null) {
                    coachTipAnimation.selectDrawable(0);
                    coachTipAnimation.stop();
                }
            }
        }
    }

    /**
     * Handles the back key once, on its up event, and consumes both its down and up events so
     * the default handling does not run onBackPressed again.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 播报教练提示
     */
    private void speakTip(String text, boolean interrupt, boolean skipAnimation) {
        if (!TextUtils.isEmpty(text) && PrefUtils.getBoolean(this, "enable_coach_tip", true)) {
            if (!skipAnimation && !TtsManager2.getInstance().isSpeakerMuted(this)) {
                try {
                    if (coachTipAnimation != null && !coachTipAnimation.isRunning()
                            && !TtsManager2.getInstance().isSpeakerMuted(this)) {
                        coachTipAnimation.start();
                    }
                    countdownHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (coachTipAnimation != null && coachTipAnimation.isRunning()) {
                                    coachTipAnimation.selectDrawable(0);
                                    coachTipAnimation.stop();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            TtsManager2.getInstance().speak(getApplicationContext(), new TtsItem(text, 1), interrupt,
                    new SpeakCallback() {
                        @Override
                        public void onSpeakFinished(String params) {
                        }
                    });
        }
    }

    /**
     * 安排显示并隐藏教练提示
     */
    private void scheduleTip(boolean delayed, final boolean interrupt) {
        if (ThirtyDayManager.getInstance(this).hasExercises()) {
            actionLayout.invalidate();
            showTipRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (PrefUtils.getBoolean(DoActionsActivity.this, "enable_coach_tip", true)
                                && !TextUtils.isEmpty(currentTipText)) {
                            speakTip(currentTipText, interrupt, false);
                            coachTipText.setText(currentTipText);
                            coachTipText.setAlpha(0.0f);
                            coachTipText.setVisibility(View.VISIBLE);
                            // Starts half a screen width to the left and fades in while sliding
                            // back over 300 ms.
                            coachTipText.setX(-getResources().getDisplayMetrics().widthPixels / 2.0f);
                            // setListener(null) drops the end listener a previous hide left on
                            // this view's animator, which would otherwise make the text invisible
                            // at the end of this show.
                            coachTipText.animate().setListener(null).translationX(0.0f).alpha(1.0f)
                                    .setDuration(300).start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            hideTipRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Slides out to the right while fading, then sets the text invisible once
                        // the animation ends.
                        coachTipText.animate().setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                actionLayout.invalidate();
                                coachTipText.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        }).translationX(getResources().getDisplayMetrics().widthPixels / 2)
                                .alpha(0.0f).setDuration(300).start();
                        actionLayout.invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            if (stepList != null) {
                // Other steps wait 10 s, 13 s when alternating. The unit check comes after the
                // alternation check, so a timed step of 10 s or less waits 5 s and one of 15 s or
                // less waits 7 s even when alternating; e.g. a 12 s timed step shows at 7 s and
                // hides at 11 s.
                int delay = 10000;
                if (currentStepIndex < stepList.size()) {
                    ActionItem step = stepList.get(currentStepIndex);
                    ActionInfo info = actionInfoMap.get(step.actionId);
                    if (step != null && info != null) {
                        if (info.alternation) {
                            delay = 13000;
                        }
                        if (TextUtils.equals(info.unit, "s") && step.time <= 10) {
                            delay = 5000;
                        } else if (TextUtils.equals(info.unit, "s") && step.time <= 15) {
                            delay = 7000;
                        }
                        tipHandler.postDelayed(showTipRunnable, delayed ? delay : 0L);
                        tipHandler.postDelayed(hideTipRunnable, delayed ? delay + 4000 : 4000L);
                    }
                }
            }
        }
    }

    /**
     * Removes the pending announcement, the tip show and hide and the rest-page tip prompt. The 3
     * s animation stop posted by speakTip stays queued.
     */
    private void cancelScheduledTasks() {
        if (ttsRunnable != null && ttsRunnable != null) {
            ttsHandler.removeCallbacks(ttsRunnable);
        }
        if (showTipRunnable != null && showTipRunnable != null && hideTipRunnable != null) {
            tipHandler.removeCallbacks(showTipRunnable);
            tipHandler.removeCallbacks(hideTipRunnable);
        }
        if (tipPromptRunnable != null) {
            tipHandler.removeCallbacks(tipPromptRunnable);
        }
    }

    /**
     * Builds the countdown ring a third of the screen width across, e.g. 360 px on a 1080 px
     * screen, and adds it to countdownLayout. It gets its count from restSecondsLeft through the
     * listener, and case 0 of countdownHandler invalidates it every 30 ms.
     */
    private void initCircleProgress() {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int sw = (int) (dm.widthPixels / 3f);
        progressView = new CircleProgressView(this, sw, resources
                .getColor(R.color.td_orange));
        progressView.setProgressDirection(ThirtyDayManager.getInstance(getApplicationContext()).currentLevel);
        progressView.setCountChangeListener(new CircleProgressView.CountChangeListener() {
            @Override
            public int getCount() {
                return DoActionsActivity.this.restSecondsLeft;
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        progressView.setLayoutParams(lp);
        countdownLayout.addView(progressView);
        progressView.setSpeed(30);
        progressView.updateProgress(0);
    }

    /**
     * Fills the exercise page for currentStepIndex and starts its frame animation and, for timed
     * steps, the countdown. Both image timers are stopped first so the rest-page preview ends; the
     * method returns early past the end of the list or for an unknown action.
     */
    private void showCurrentAction() {
        stopImageTimer();
        stopNextImageTimer();
        if (stepList == null || currentStepIndex > stepList.size() - 1) {
            return;
        }
        currentStep = stepList.get(currentStepIndex);

        ActionInfo exercise = actionInfoMap.get(currentStep.actionId);
        if (exercise == null) {
            return;
        }
        String videoName = WorkoutUtils.getVideoUrl(this,
                exercise.id);
        updateImageInterval(currentStep);
        if (TextUtils.isEmpty(videoName)) {
            watchVideoImage.setVisibility(View.GONE);
        } else {
            watchVideoImage.setVisibility(View.VISIBLE);
        }

        actionImage.setImageResource(android.R.color.transparent);
        nextActionImage.setImageResource(android.R.color.transparent);
        if (stepList.size() == 0) {
            return;
        }
        imagePaths = WorkoutUtils.getImagePaths(this,
                WorkoutUtils.getImageFolder(exercise.imagePath));
        if (TextUtils.equals(exercise.unit, "s")) {
            progressLayout.setVisibility(View.VISIBLE);
            pausePlayLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
            pausePlayLayout.setVisibility(View.GONE);
            finishFab.setImageResource(R.drawable.td_ic_fab_finish);
        }
        String description = WorkoutUtils.getActionIntroduce(this, exercise.id);
        WorkoutUtils.setText(introduceText, description);
        stopActionProgress();
        // Timed steps: a restored activity keeps the saved actionSecondsLeft, otherwise it starts
        // at the full time. startActionProgress sets the bar's max to the full time, and its first
        // message then sets the bar to the seconds left.
        if (TextUtils.equals("s", exercise.unit)) {
            if (!isRestored) {
                actionSecondsLeft = currentStep.time;
            }
            startActionProgress(currentStep.time);
            timesText.setVisibility(View.GONE);
            WorkoutUtils.setText(actionNameText, exercise.name);
            WorkoutUtils.setText(actionTotalText, "/" + currentStep.time);
            WorkoutUtils.setText(actionProgressText, "0");
            lastProgressTime = System.currentTimeMillis();
        } else {
            timesText.setVisibility(View.GONE);
            WorkoutUtils.setText(timesText, currentStep.time + exercise.unit);
            int i = currentStep.time;
            String name = exercise.name + "<font color= '#16B97B'><small> x </small>" + i + "</font>";
            if (LayoutDirectionUtils.isRtl(this)) {
                actionNameText.setGravity(Gravity.RIGHT);
                name = "<font color= '#16B97B'>" + i + "<small> x </small></font>" + exercise.name;
            }
            actionNameText.setText(Html.fromHtml(name));
        }
        // Started after imagePaths and imageIntervalMs are set, because the first tick fires at
        // once.
        startImageTimer();
        // e.g. the third of eight steps shows 3/8.
        stepNumText.setText((currentStepIndex + 1) + "/" + stepList.size());
        int progress = 0;
        if (stepList.size() != 0) {
            progress = (currentStepIndex + 1) * 100 / stepList.size();
        }
        if (exercise.alternation) {
            alternationText.setVisibility(View.VISIBLE);
            // Half the step time per side, e.g. 20 gives 10 and an odd 21 also gives 10.
            String text = getString(R.string.td_each_side) + " x "
                    + currentStep.time / 2;
            if (LayoutDirectionUtils.isRtl(this)) {
                alternationText.setGravity(Gravity.RIGHT);
                text = (currentStep.time / 2) + " x " + getString(R.string.td_each_side);
            }
            alternationText.setText(text);
        } else {
            alternationText.setVisibility(View.GONE);
        }
        loadGuideTips();
    }

    /**
     * 载入当前动作的提示
     */
    private void loadGuideTips() {
        try {
            tipTexts.clear();
            guideTips.clear();
            ActionItem currentStep = stepList.get(currentStepIndex);
            if (ThirtyDayManager.getInstance(this).hasExercises()) {
                for (GuideTip tip : guideTipMap.get(currentStep.actionId)) {
                    if (GuideTip.isCoachTip(tip.getId())) {
                        guideTips.add(tip);
                        continue;
                    }
                    tipTexts.add(tip.getText());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取tip：首次随机，之后按顺序
     */
    private String pickRandomTip() {
        String tip;
        try {
            int i = 0;
            if (appSettings.tipIndexMap.containsKey(currentStepIndex)) {
                i = appSettings.tipIndexMap.get(currentStepIndex);
                if (++i >= tipTexts.size()) {
                    i = 0;
                }
            } else {
                i = WorkoutUtils.randomIndex(tipTexts.size());
            }
            appSettings.tipIndexMap.put(currentStepIndex, i);
            tip = tipTexts.get(i).trim();
        } catch (Exception e) {
            e.printStackTrace();
            tip = "";
        }

        return tip;
    }

    /**
     * 顺序获取tip
     */
    private String pickNextTip() {
        String tip;
        try {
            tip = tipTexts.get(tipIndex).trim();
            tipIndex++;
            if (tipIndex >= tipTexts.size()) {
                tipIndex = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            tip = "";
        }

        return tip;
    }

    /**
     * Rebuilds the exercise map and copies the step's speed into imageIntervalMs; an unknown
     * action keeps the previous interval.
     */
    private void updateImageInterval(ActionItem currentExercise) {
        ActionInfo exerciseInfo = (ActionInfo) ThirtyDayManager.getInstance(this)
                .buildExerciseMap().get(currentExercise.actionId);
        if (exerciseInfo != null) {
            imageIntervalMs = exerciseInfo.speed;
        }
    }

    /**
     * Both handlers are built on the main thread, so the runnables posted to them can touch views.
     */
    private Handler ttsHandler = new Handler();
    private Runnable ttsRunnable = null;

    private Handler tipHandler = new Handler();
    private Runnable showTipRunnable = null;
    private Runnable hideTipRunnable = null;
    /**
     * Set by the rest-page speech callback to speak the coach guide tip; cancelScheduledTasks
     * removes it.
     */
    private Runnable tipPromptRunnable = null;
    private String languageCode = "";

    private ArrayList<String> tipTexts = new ArrayList<>();
    private ArrayList<GuideTip> guideTips = new ArrayList<>();

    /**
     * Prepares the rest of the step at currentStepIndex: picks tips, hands them to synthesis,
     * speaks the rest intro, resets the ring and, for step 0 only, starts the 30 s ready
     * countdown. Later steps wait on the rest page until restFab is tapped. It relies on
     * showRestPage having set currentActionName.
     */
    public void startCurrentStep() {
        loadGuideTips();
        currentGuideTip = "";
        currentTipText = "";
        if (guideTips.size() > 0) {
            // These locals shadow the fields tipIndex and currentGuideTip, so this.currentGuideTip
            // is needed to set the String field.
            int tipIndex = WorkoutUtils.randomIndex(guideTips.size());
            GuideTip currentGuideTip = guideTips.get(tipIndex);
            // A guide tip is used at most once per activity: shownGuideTips keeps the ids already
            // picked, so picking one again leaves currentGuideTip empty.
            if (currentGuideTip != null
                    && shownGuideTips.get(currentGuideTip.getId()) == null) {
                this.currentGuideTip = currentGuideTip.getText();
                shownGuideTips.put(currentGuideTip.getId(), currentGuideTip);
            }
        }
        if (tipTexts.size() > 0) {
            currentTipText = pickRandomTip();
        }
        Log.e("-tts-", "currequi=" + currentGuideTip);
        Log.e("-tts-", "curr=" + currentTipText);
        // Both texts go to the synthesis service before they are spoken; either may be empty.
        SynthesizeAllTtsSoundsService.synthesize(this, currentGuideTip);
        SynthesizeAllTtsSoundsService.synthesize(this, currentTipText);
        int levelRestTime = 30;
        if (progressView != null) {
            progressView.isCounting = true;
        }

        if (!isRestored) {
            voiceEnabled = PrefUtils.isSoundOn(this);
            if (!TtsManager2.getInstance().isSpeakerMuted(getApplicationContext())) {
                if (currentStepIndex == 0) {
                    TtsManager2.getInstance().speak(getApplicationContext(),
                            normalizeText(getString(R.string.td_ready_to_go)), true);
                } else {
                    TtsManager2.getInstance().speak(getApplicationContext(),
                            normalizeText(getString(R.string.td_have_a_rest)), true);
                }
                TtsManager2.getInstance().speak(getApplicationContext(),
                        normalizeText(getString(R.string.td_the_next)), false);
                // The callback compares the finished text with the normalized name, so only the
                // end of the name starts the prompt. The guide tip is then spoken one second later
                // if restFab is still visible, that is, while still resting.
                TtsManager2.getInstance().speak(getApplicationContext(),
                        normalizeText(currentActionName), false, new SpeakCallback() {
                            @Override
                            public void onSpeakFinished(String params) {
                                if (ThirtyDayManager.getInstance(
                                        DoActionsActivity.this).hasExercises()) {
                                    if (TextUtils.equals(params,
                                            normalizeText(currentActionName))
                                            && DoActionsActivity.this.guideTips != null
                                            && guideTips.size() > 0) {
                                        try {
                                            tipPromptRunnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (restFab.getVisibility() == View.VISIBLE) {
                                                        speakTip(currentGuideTip,
                                                                false, true);
                                                    }
                                                }
                                            };
                                            tipHandler
                                                    .postDelayed(tipPromptRunnable, 1000);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
            }
            // A fresh rest always starts at 30 s with the ring at 0 elapsed; a restored one shows
            // 30 minus the saved seconds, e.g. 12 left gives 18.
            restSecondsLeft = levelRestTime;
            progressView.updateProgress(levelRestTime - restSecondsLeft);
        } else {
            progressView.updateProgress(levelRestTime - restSecondsLeft);
        }

        // Only step 0 counts down by itself: a 30 ms redraw timer and a one-second countdown whose
        // first tick comes after one second.
        if (currentStepIndex == 0) {
            if (tickTimer == null) {
                tickTimer = new Timer();
            } else {
                tickTimer.cancel();
                tickTimer = new Timer();
            }
            tickTimer.schedule(new TickTask(0), 0, 30);
            if (secondTimer == null) {
                secondTimer = new Timer();
            } else {
                secondTimer.cancel();
                secondTimer = new Timer();
            }
            secondTimer.schedule(new CountdownTask(TIMER_REST), 1000, 1000);
        }
        restFab.setVisibility(View.VISIBLE);
    }

    /**
     * restSecondsLeft starts at 6 because CountdownTask decrements before posting. The first
     * update after one second shows 5, and 0 is reached after 6 seconds.
     */
    private void startShortTimer() {
        restSecondsLeft = 5 + 1;
        if (tickTimer == null) {
            tickTimer = new Timer();
        } else {
            tickTimer.cancel();
            tickTimer = new Timer();
        }
        tickTimer.schedule(new TickTask(0), 0, 30);
        if (secondTimer == null) {
            secondTimer = new Timer();
        } else {
            secondTimer.cancel();
            secondTimer = new Timer();
        }
        secondTimer.schedule(new CountdownTask(TIMER_REST), 1000, 1000);
    }

    /**
     * Also stops the ring from counting. Nulling the timers is what pauseTimers checks to know
     * whether a rest countdown was running.
     */
    public void stopRestTimers() {
        if (progressView != null) {
            progressView.isCounting = false;
        }
        if (tickTimer != null) {
            tickTimer.cancel();
            tickTimer = null;
        }
        if (secondTimer != null) {
            secondTimer.cancel();
            secondTimer = null;
        }
    }

    /**
     * Callback with onLastAction, the method finishExercise calls on ThirtyDayManager's
     * actionListener when the last step begins.
     */
    public interface OnLastActionListener {
        void onLastAction();
    }

    /**
     * Runs every 30 ms on tickTimer's thread and posts nothing while paused. Mode 0, the only mode
     * scheduled in this class, posts the ring redraw.
     */
    public class TickTask extends TimerTask {

        private int mode;

        public TickTask(int mode) {
            this.mode = mode;
        }

        @Override
        public void run() {
            if (playState == STATE_PAUSED) {
                return;
            }
            if (mode == 0) {
                countdownHandler.sendEmptyMessage(0);
            }
            if (mode == 1) {
                countdownHandler.sendEmptyMessage(1);
            }
        }
    }

    // 倒数
    public class CountdownTask extends TimerTask {

        private int mode;

        public CountdownTask(int mode) {
            this.mode = mode;
        }

        /**
         * Runs once a second on its timer thread. Rest mode lowers restSecondsLeft, never below 0,
         * gives the spoken or ticking count and posts message 2. Action mode lowers
         * actionSecondsLeft, posts to actionProgressHandler and, for steps over 15 s, speaks the
         * half-time prompt and the last 3 seconds.
         */
        @Override
        public void run() {
            try {
                if (playState == STATE_PAUSED) {
                    return;
                }
                if (mode == TIMER_REST) {
                    if (restSecondsLeft != 0) {
                        restSecondsLeft--;
                    }
                    // Step 0 counts 3, 2, 1 with interrupt off; later rests count 5 down to 1 with
                    // interrupt on. When the speaker is muted, tick sounds replace the numbers if
                    // sound is on, and the start sound plays at zero.
                    if (currentStepIndex == 0) {
                        if (restSecondsLeft <= 3 && restSecondsLeft > 0) {
                            if (!TtsManager2.getInstance().isSpeakerMuted(getApplicationContext())) {
                                TtsManager2.getInstance().speak(getApplicationContext(),
                                        normalizeText("" + restSecondsLeft), false);
                            } else {
                                if (voiceEnabled) {
                                    SoundPlayer.getInstance(DoActionsActivity.this).play(SoundPlayer.SOUND_TICK);
                                }
                            }
                        }
                        if (restSecondsLeft == 0) {
                            if (voiceEnabled) {
                                SoundPlayer.getInstance(DoActionsActivity.this).play(SoundPlayer.SOUND_START);
                            }
                        }
                    } else {
                        if (restSecondsLeft <= 5 && restSecondsLeft > 0) {
                            if (!TtsManager2.getInstance().isSpeakerMuted(getApplicationContext())) {
                                TtsManager2.getInstance().speak(getApplicationContext(),
                                        normalizeText("" + restSecondsLeft), true);
                            } else {
                                if (voiceEnabled) {
                                    SoundPlayer.getInstance(DoActionsActivity.this).play(SoundPlayer.SOUND_TICK);
                                }
                            }
                        }
                        if (restSecondsLeft == 0) {
                            if (voiceEnabled) {
                                SoundPlayer.getInstance(DoActionsActivity.this).play(SoundPlayer.SOUND_START);
                            }
                        }
                    }
                    countdownHandler.sendEmptyMessage(2);
                }

                if (mode == TIMER_ACTION) {
                    if (actionSecondsLeft != 0) {
                        actionSecondsLeft--;
                        Log.e("--handler--", "--MSG_UPDATE_ACTION_PROGERSS--");
                        actionProgressHandler
                                .sendEmptyMessage(0);
                    }
                    if (currentStepIndex < stepList.size()) {
                        int time = stepList.get(currentStepIndex).time;
                        // e.g. a 30 s step speaks the half-time prompt at 15 left; a step of 15 s
                        // or less gets neither the prompt nor the final count.
                        if (actionSecondsLeft == time / 2 && time > 15) {
                            TtsManager2.getInstance().speak(getApplicationContext(),
                                    normalizeText(getString(R.string.td_v_half_time)), false);
                        }
                        if (actionSecondsLeft <= 3 && actionSecondsLeft > 0 && time > 15) {
                            if (!TtsManager2.getInstance().isSpeakerMuted(getApplicationContext())) {
                                TtsManager2.getInstance().speak(getApplicationContext(),
                                        normalizeText("" + actionSecondsLeft), false);
                            } else {
                                if (voiceEnabled) {
                                    SoundPlayer.getInstance(DoActionsActivity.this).play(SoundPlayer.SOUND_TICK);
                                }
                            }
                        }

                        if (actionSecondsLeft == 0) {
                            if (voiceEnabled) {
                                SoundPlayer.getInstance(DoActionsActivity.this).play(SoundPlayer.SOUND_END);
                            }
                            countdownHandler.sendEmptyMessage(1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts an exercise frame tick unless paused.
     */
    public class ActionImageTask extends TimerTask {

        @Override
        public void run() {
            if (playState == STATE_PAUSED) {
                return;
            }
            sendImageTick();
        }

    }

    /**
     * Posts a preview frame tick unless paused.
     */
    public class NextImageTask extends TimerTask {
        @Override
        public void run() {
            if (playState == STATE_PAUSED) {
                return;
            }
            sendNextImageTick();
        }
    }

    /**
     * Fills the bar to time and starts the one-second action countdown after a 1 s delay. The
     * immediate message syncs the bar and counter text to actionSecondsLeft, which callers must
     * set first.
     */
    public void startActionProgress(int time) {
        actionProgressBar.setMax(time);
        actionProgressBar.setProgress(time);
        if (progressTimer == null) {
            progressTimer = new Timer();
        } else {
            progressTimer.cancel();
            progressTimer = new Timer();
        }
        if (actionTimer == null) {
            actionTimer = new Timer();
        } else {
            actionTimer.cancel();
            actionTimer = new Timer();
        }
        actionTimer.schedule(new CountdownTask(TIMER_ACTION), 1000, 1000);
        Log.e("--handler--", "--MSG_UPDATE_ACTION_PROGERSS11--");
        actionProgressHandler.sendEmptyMessage(0);
    }

    public void stopActionProgress() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (actionTimer != null) {
            actionTimer.cancel();
            actionTimer = null;
        }
    }

    /**
     * The first frame fires immediately, then every imageIntervalMs.
     */
    public void startImageTimer() {
        if (imageTimer == null) {
            imageTimer = new Timer();
        } else {
            imageTimer.cancel();
            imageTimer = new Timer();
        }
        imageTimer.schedule(new ActionImageTask(), 0, imageIntervalMs);
    }

    public void stopImageTimer() {
        if (imageTimer != null) {
            imageTimer.cancel();
            imageTimer = null;
        }
    }

    /**
     * Same timing as startImageTimer, for the rest-page preview.
     */
    public void startNextImageTimer() {
        if (nextImageTimer == null) {
            nextImageTimer = new Timer();
        } else {
            nextImageTimer.cancel();
            nextImageTimer = new Timer();
        }
        nextImageTimer.schedule(new NextImageTask(), 0, imageIntervalMs);
    }

    public void stopNextImageTimer() {
        if (nextImageTimer != null) {
            nextImageTimer.cancel();
            nextImageTimer = null;
        }
    }

    @Override
    protected void onResume() {
        isResumed = true;
        wakeLock.acquire();
        if (progressView != null) {
            boolean value = progressView.isCounting;
            // A ring that has finished and is not counting is redrawn full, 30 of 30, by allowing
            // counting just for this update.
            if (value == false && restSecondsLeft == 0) {
                progressView.isCounting = true;
                progressView.updateProgress(30);
                progressView.isCounting = false;
            }
        }
        voiceEnabled = PrefUtils.isSoundOn(DoActionsActivity.this);
        resumeTimers();
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            // release throws if the lock is not held, hence the try.
            wakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        isResumed = false;
        // voiceEnabled false keeps the action countdown, which onPause leaves running, from
        // playing SoundPlayer sounds in the background; only the image and rest timers are
        // stopped.
        voiceEnabled = false;
        pauseTimers();
        super.onPause();
    }

    @Override
    public void finish() {
        saveWorkoutRecord(totalExerciseTime);
        super.finish();
    }

    @Override
    public void onDestroy() {
        cancelScheduledTasks();
        if (tickTimer != null) {
            tickTimer.cancel();
            tickTimer = null;
        }
        if (secondTimer != null) {
            secondTimer.cancel();
            secondTimer = null;
        }
        isDestroyed = true;
        stopActionProgress();
        stopRestTimers();
        stopImageTimer();
        stopNextImageTimer();
        stepListView = null;
        recycleBitmaps();
        Glide.get(this).clearMemory();
        super.onDestroy();
    }

    /**
     * timersPaused must be computed before stopRestTimers nulls the timers, since the null check
     * is how a running rest countdown is detected.
     */
    private void pauseTimers() {
        Log.e("-doaction-", "-stopAllTimer-");
        stopImageTimer();
        stopNextImageTimer();
        if (tickTimer == null && secondTimer == null) {
            timersPaused = false;
        } else {
            timersPaused = true;
        }
        stopRestTimers();
    }

    /**
     * Image timers always restart. The rest timers restart from the current restSecondsLeft only
     * if pauseTimers found them running, and the ring is set to the elapsed seconds, 30 minus
     * those left.
     */
    private void resumeTimers() {
        startImageTimer();
        startNextImageTimer();
        if (timersPaused) {
            if (progressView != null) {
                progressView.isCounting = true;
                progressView.updateProgress(30 - restSecondsLeft);
            }
            if (tickTimer == null) {
                tickTimer = new Timer();
            } else {
                tickTimer.cancel();
                tickTimer = new Timer();
            }
            tickTimer.schedule(new TickTask(0), 0, 30);
            if (secondTimer == null) {
                secondTimer = new Timer();
            } else {
                secondTimer.cancel();
                secondTimer = new Timer();
            }
            secondTimer.schedule(new CountdownTask(TIMER_REST), 1000, 1000);
        }
    }

    /**
     * Guide tip spoken on the rest page after the next exercise is named; empty when none was
     * picked.
     */
    private String currentGuideTip = "";
    /**
     * Tip text spoken and slid in during the exercise by scheduleTip; empty when the step has
     * none.
     */
    private String currentTipText = "";
    /**
     * 休息剩余时间
     */
    private int restSecondsLeft = 30;
    /**
     * Guide tips already picked in this activity, by id.
     */
    private HashMap<Integer, GuideTip> shownGuideTips = new HashMap<>();
    private boolean exerciseStarted = false;

    @Override
    public void setListeners() {
        setActionBarTitle(getString(R.string.td_ready));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setActionBarTitle(String title) {
        try {
            getSupportActionBar().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same lowercasing must be applied wherever a spoken text is compared later. onSpeakFinished
     * matches its params against normalizeText(currentActionName).
     */
    private String normalizeText(String text) {
        return text != null ? text.toLowerCase() : "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == 301) {
                setResult(301);
            }
            finish();
        }
    }

    /**
     * Opens mainActivityClass when one is set, then finishes with a slide transition; finish
     * records the workout.
     */
    private void goHome() {
        if (ThirtyDayManager.getInstance(this).mainActivityClass != null) {
            Intent intent = new Intent(DoActionsActivity.this, ThirtyDayManager.getInstance(this).mainActivityClass);
            startActivity(intent);
        }
        overridePendingTransition(R.anim.td_slide_in_left, R.anim.td_slide_out_right);
        finish();
    }

    /**
     * Returns the cached frame for this index of imagePaths, decoding and caching it again when
     * missing or recycled. It is synchronized with recycleBitmaps; the callers wrap the index into
     * range first.
     */
    private synchronized Bitmap loadActionBitmap(int actionImageIndex) {
        String path = imagePaths.get(actionImageIndex);
        Bitmap b = bitmapCache.get(path);
        if (b == null || b.isRecycled()) {
            b = WorkoutUtils.loadBitmap(this,
                    path);
            bitmapCache.put(path, b);
        }
        return b;
    }

    /**
     * Recycles every cached frame and empties the cache; only onDestroy calls it.
     */
    private synchronized void recycleBitmaps() {
        try {
            for (String path : bitmapCache.keySet()) {
                Bitmap b = bitmapCache.get(path);
                if (b != null) {
                    b.recycle();
                }
            }
            bitmapCache.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the rest-page video button only when the current step has a video url; lookup failures
     * are printed and leave it as it was.
     */
    private void updateVideoButton() {
        try {
            if (stepList != null && currentStepIndex >= 0
                    && currentStepIndex < stepList.size()) {
                ActionItem currentExercise = stepList.get(currentStepIndex);
                if (currentExercise != null) {
                    String videoFolderName = WorkoutUtils.getVideoUrl(
                            DoActionsActivity.this, actionInfoMap.get(currentExercise.actionId).id);
                    if (TextUtils.isEmpty(videoFolderName)) {
                        restVideoImage.setVisibility(View.GONE);
                    } else {
                        restVideoImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
