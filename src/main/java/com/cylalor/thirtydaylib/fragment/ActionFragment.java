/*
 * Runs one exercise step of a workout. It shows the step's name, rep or second target,
 * alternating-side note, intro text and image frames, and advances the step with a one-second
 * java.util.Timer. Each tick runs on the timer's own thread: it updates elapsedSeconds and
 * progressCount, plays tick, beep or spoken cues, and sends message codes to the fragment's
 * Handler, which updates the progress bar, flips image frames or calls nextAction. refreshViews,
 * called from initViews when isReady() holds, zeroes the counters through resetState unless seekTo
 * set them first, then sends the first image message and starts the timer. nextAction adds the
 * step's time to the workout, moves workout.currentPosition on, records day results after the last
 * step, saves percent progress and stops the timer. playState, isStopped and isSpeaking are shared
 * by tick code, click handlers and dialog callbacks to hold back counting and sounds.
 */
package com.cylalor.thirtydaylib.fragment;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zj.lib.tts.TtsItem;
import com.zj.lib.tts.TtsManager;
import com.zj.lib.tts.TtsManager2;
import com.zj.lib.tts.provider.SpeakCallback;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.LWDoActionActivity;
import com.cylalor.thirtydaylib.ad.NativeAdManager;
import com.cylalor.thirtydaylib.ad.ResultFullScreenAdManager;
import com.cylalor.thirtydaylib.config.AppConfig;
import com.cylalor.thirtydaylib.common.OnSingleClickListener;
import com.cylalor.thirtydaylib.model.ActionInfo;
import com.cylalor.thirtydaylib.model.ActionItem;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.LayoutDirectionUtils;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.cylalor.thirtydaylib.util.SoundPlayer;
import com.cylalor.thirtydaylib.util.WorkoutUtils;
import com.cylalor.thirtydaylib.views.TipDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Relies on BasePauseFragment for workout, isReady, show, setActivityPosition and
 * positionListener, and overrides its onPauseClosed and getBaseTime.
 */
public class ActionFragment extends BasePauseFragment {

    private ImageView actionImage;
    private ImageView coachTipIcon;
    private TextView coachTipText;
    private TextView introText;
    private TextView actionProgressText;
    private TextView timesText;
    private TextView actionName;
    private TextView actionTotal;
    private TextView stepNum;
    private TextView alternationText;
    private ProgressBar actionProgressBar;
    private LinearLayout pausePlayLayout;
    private RelativeLayout progressLayout;
    private FloatingActionButton pauseFab;
    private FloatingActionButton finishFab;
    private LinearLayout actionLayout;
    private LinearLayout coachTipLayout;
    private ScrollView exerciseScroll;
    private ImageView watchVideoImage;
    private ImageView soundButton;
    private ImageView pausePlayIcon;
    private ImageView pauseHint;
    private ImageView nextButton;
    /**
     * Frame animation of coachTipIcon, read again from the drawable after each setImageResource;
     * speakTip starts it, and stopCoachAnim, pauseAnimation and the icon updates set it back to
     * frame 0.
     */
    private AnimationDrawable coachTipAnim;

    /**
     * For a seconds step this is seconds counted so far, otherwise reps counted; the step ends
     * when it reaches getCurrentAction().time + 1, for example 31 for a 30-second step.
     */
    private int progressCount;
    /**
     * The handler message codes.
     */
    private final int progressMessage = 0, imageMessage = 1, nextActionMessage = 2;
    /**
     * Frame paths from workout.getImagePaths, used in this class only for their count when
     * wrapping imageIndex.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * playState holds one of these two codes; the tick tests for anything but statePaused and the
     * handler tests for statePaused, so any other value counts as running.
     */
    private final int stateRunning = 10;
    private final int statePaused = 11;
    private int playState = stateRunning;

    /**
     * Seconds ticked in the current step, including the extra completing tick; copied to
     * workout.elapsedSeconds on each tick and returned by getBaseTime.
     */
    public int elapsedSeconds;

    //View state vars
    private boolean isStopped = false;

    //Exercise Vars
    private int startStep;
    /**
     * Replaced by each startTimer call and cancelled on completion, in stopExercise and in
     * onDestroy.
     */
    private Timer timer;
    /**
     * Taken from workout.isSecondsUnit in refreshViews; picks the per-second branch or the
     * four-second rep branch of each tick.
     */
    private boolean isTimeBased;

    /**
     * Next frame to show; the image handler wraps it to 0 past the last path and increments it
     * after each handled frame request.
     */
    private int imageIndex = 0;
    /**
     * Set in refreshViews from ThirtyDayManager.hasExercises; also gates the rep-based coach tip
     * at rep 7.
     */
    private boolean coachTipEnabled = false;
    /**
     * Position in workout.tipTexts used by nextTip, wrapping back to 0 after the last tip.
     */
    int tipIndex = 0;

    @Override
    public int getLayoutId() {
        return R.layout.td_fragment_action;
    }

    /**
     * Resumes counting when the base class reports its pause view closed; the toolbar is shown
     * again only when the host is LWDoActionActivity.
     */
    @Override
    protected void onPauseClosed() {
        playState = stateRunning;

        if (getActivity() instanceof LWDoActionActivity){
            ((LWDoActionActivity) getActivity()).showToolbar();
        }
    }

    @Override
    public void findViews() {
        actionLayout = (LinearLayout) findView(R.id.ly_action);
        coachTipText = (TextView) findView(R.id.tv_coach_tip);
        watchVideoImage = (ImageView) findView(R.id.btn_watch_video);
        actionImage = (ImageView) findView(R.id.iv_action_imgs);
        progressLayout = (RelativeLayout) findView(R.id.ly_progress);
        pausePlayLayout = (LinearLayout) findView(R.id.ly_pause_play);
        finishFab = (FloatingActionButton) findView(R.id.fab_finish);
        introText = (TextView) findView(R.id.tv_introduce);
        actionProgressBar = (ProgressBar) findView(R.id.progress_action);
        actionProgressText = (TextView) findView(R.id.tv_action_progress);
        timesText = (TextView) findView(R.id.tv_times);
        actionName = (TextView) findView(R.id.tv_action);
        actionTotal = (TextView) findView(R.id.tv_action_total);
        stepNum = (TextView) findView(R.id.tv_step_num);
        pauseHint = (ImageView) findView(R.id.iv_pause);
        pausePlayIcon = (ImageView) findView(R.id.iv_pause_play);
        alternationText = (TextView) findView(R.id.tv_alternation);
        soundButton = (ImageView) findView(R.id.iv_sound);
        coachTipIcon = (ImageView) findView(R.id.iv_coach_tip);
        pauseFab = (FloatingActionButton) findView(R.id.fab_pause);
        exerciseScroll = (ScrollView) findView(R.id.sv_exercise);
        nextButton = (ImageView) findView(R.id.iv_pause_next);
        coachTipLayout = (LinearLayout) findView(R.id.ly_coach_tip);
    }

    @Override
    public void initViews() {
        // Listeners are attached only when isReady() holds, so a fragment that is not ready shows
        // views that react to no taps.
        super.initViews();
        isStopped = false;
        if (isReady()) {
            refreshViews();
            // Skips to the next step without completing it, so isCompleted stays false and
            // nextAction adds the full elapsedSeconds.
            finishFab.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    nextAction();
                }
            });
            // Toggles between running and paused; the timer keeps firing, but the tick and handler
            // read playState, so counting stops from the next second.
            pausePlayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (playState == statePaused) {
                        playState = stateRunning;
                        pausePlayIcon.setImageResource(R.drawable.td_ic_pause);
                        pauseHint.setVisibility(View.GONE);
                    } else if (playState == stateRunning) {
                        playState = statePaused;
                        pausePlayIcon.setImageResource(R.drawable.td_ic_red_play);
                        pauseHint.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Tapping the pause hint only ever resumes, unlike the toggle above, and it also
            // restores pauseFab's pause icon.
            pauseHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playState = stateRunning;
                    pausePlayIcon.setImageResource(R.drawable.td_ic_pause);
                    pauseHint.setVisibility(View.GONE);
                    pauseFab.setImageResource(R.drawable.td_fab_pause);

                }
            });
            // Lookup of the video URL and action name sits inside a catch, so a failure there only
            // prints a stack trace.
            watchVideoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (isReady()) {
                            String url = workout.getVideoUrl(getActivity());
                            WorkoutUtils.watchVideo(getActivity(), url);
                            String exerciseName = workout.getCurrentActionInfo().name;
                            EventTracker.logEvent(getActivity(), "DoActionActivity", "运动界面点击看视频", "" + exerciseName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            soundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isReady()) {
                        EventTracker.logEvent(getActivity(), "DoActionActivity", "运动界面点击声音", "");
                        showTipDialog();
                    }
                }
            });
            coachTipIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isReady()) {
                        // With AppConfig.debugEnabled each tap forces coach tips on, stops any
                        // running TTS, resets the icon to its first frame and shows the next tip
                        // at once.
                        if (AppConfig.debugEnabled) {
                            if (TtsManager.getInstance().isSpeaking(getActivity())) {
                                TtsManager.getInstance().stop(getActivity(), true);
                            }
                            PrefUtils.putBoolean(getActivity(), "enable_coach_tip", true);
                            coachTipIcon.setImageResource(R.drawable.td_anim_coach_tip);
                            coachTipAnim = (AnimationDrawable) coachTipIcon.getDrawable();
                            coachTipAnim.selectDrawable(0);
                            coachTipAnim.stop();

                            // The tip from workout.nextTipText is overwritten by nextTip right
                            // after, so the shown tip follows tipIndex; both calls are skipped
                            // when tipTexts is empty.
                            if (workout.tipTexts.size() > 0) {
                                workout.tipText = workout.nextTipText();
                            }
                            if (workout.tipTexts.size() > 0) {
                                workout.tipText = nextTip();
                            }
                            showCoachTip(true);

                        } else {
                            // Flips the stored coach tip setting; this local coachTipEnabled holds
                            // the old value, hides the field of the same name, and is what gets
                            // logged.
                            boolean coachTipEnabled = workout.isCoachTipEnabled();
                            PrefUtils.putBoolean(getActivity(), "enable_coach_tip", !coachTipEnabled);

                            // A setting that was on is now off, so the stop icon shows; one that
                            // was off is now on, so TTS is stopped and the animated icon is shown
                            // at its first frame.
                            if (coachTipEnabled) {
                                coachTipIcon.setImageResource(R.drawable.ic_tip_stop);
                            } else {
                                if (TtsManager.getInstance().isSpeaking(getActivity())) {
                                    //正在播放音频的话就停止
                                    TtsManager.getInstance().stop(getActivity(), true);
                                }
                                coachTipIcon.setImageResource(R.drawable.td_anim_coach_tip);
                                coachTipAnim = (AnimationDrawable) coachTipIcon.getDrawable();
                                coachTipAnim.selectDrawable(0);
                                coachTipAnim.stop();

                            }
                            EventTracker.logEvent(getActivity(), "DoActionActivity", "点击教练训话", "" + coachTipEnabled);

                        }
                    }
                }
            });
            // show() comes from the base class; playState is set to paused after it so ticks stop
            // counting while that view is open, and onPauseClosed sets it running again.
            pauseFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isAdded()) {
                        EventTracker.logEvent(getActivity(), "DoActions页面", "运动页面暂停", "");
                        show();
                        playState = statePaused;
                    }
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nextAction();
                }
            });

            // Posted rather than run at once, so the scroll to the top happens on a later pass of
            // the looper, after the texts set above.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    exerciseScroll.fullScroll(ScrollView.FOCUS_UP);
                }
            });
        }
    }

    /**
     * isStopped makes each tick do nothing while the timer keeps firing; the icon animation is set
     * back to frame 0 but is not stopped.
     */
    @Override
    public void pauseAnimation() {
        try {
            isStopped = true;
            // Only the progress (0) and image (1) messages are dropped. A pending advance message
            // (nextActionMessage) is still delivered.
            handler.removeMessages(progressMessage);
            handler.removeMessages(imageMessage);

            //Coach tip animation
            coachTipText.setVisibility(View.INVISIBLE);
            if (coachTipIcon.getDrawable() instanceof AnimationDrawable) {
                coachTipAnim = (AnimationDrawable) coachTipIcon.getDrawable();
                coachTipAnim.selectDrawable(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resumeAnimation() {
        isStopped = false;
        // This restarts the timer through startTimer. The first tick comes one second after
        // resuming.
        startTimer();
    }

    /**
     * Cycles through workout.tipTexts in order: with three tips it returns indices 0, 1, 2, 0 and
     * so on. An empty list makes get throw, which is caught and gives an empty string that
     * showCoachTip's isEmpty check then skips.
     */
    private String nextTip() {
        try {
            String tip = workout.tipTexts.get(tipIndex).trim();
            tipIndex = tipIndex + 1;
            if (tipIndex >= workout.tipTexts.size()) tipIndex = 0;
            return tip;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Pauses counting while a TipDialog is open; the dialog is shown first and playState is
     * switched to paused right after.
     */
    private void showTipDialog() {
        if (isReady()) {
            // Only a pause made by this dialog is undone when it closes.
            final boolean pausedByDialog = playState == stateRunning;
            TipDialog tipDialog = new TipDialog(getActivity());
            tipDialog.setListener(new TipDialog.TipDialogListener() {
                @Override
                public void onChanged() {
                    try {
                        if (isReady()) {
                            if (workout.isCoachTipEnabled()) {
                                coachTipIcon.setImageResource(R.drawable.td_anim_coach_tip);
                                coachTipAnim = (AnimationDrawable) coachTipIcon.getDrawable();
                                coachTipAnim.selectDrawable(0);
                                coachTipAnim.stop();
                            } else {
                                coachTipIcon.setImageResource(R.drawable.ic_tip_stop);
                            }
                            isSpeaking = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDismiss() {
                    // Resumes only a pause this dialog made: if the step was already paused when
                    // the dialog opened, pausedByDialog is false and the step stays paused after
                    // dismissal.
                    if (pausedByDialog && playState == statePaused) {
                        playState = stateRunning;
                    }
                }
            });
            tipDialog.showDialog();
            if (playState == stateRunning) {
                playState = statePaused;
            }
        }
    }

    /**
     * Rebuilds the screen for workout's current step and restarts counting; counters are reset
     * first, then the first frame is requested, then the timer starts.
     */
    private void refreshViews() {
        if (isAdded()) {
            //Enable or disable finish button
            if (AppConfig.debugEnabled) {
                finishFab.setVisibility(View.VISIBLE);
                coachTipLayout.setVisibility(View.VISIBLE);
            } else {
                finishFab.setVisibility(View.GONE);
            }

            // Without exercises from ThirtyDayManager the coach icon is hidden, and showCoachTip
            // returns early as well.
            coachTipEnabled = ThirtyDayManager.getInstance(getActivity()).hasExercises();
            if (!coachTipEnabled) {
                coachTipIcon.setVisibility(View.INVISIBLE);
            }

            isTimeBased = workout.isSecondsUnit();

            // The video button appears only when workout gives a non-empty URL for this step.
            if (TextUtils.isEmpty(workout.getVideoUrl(getActivity()))) {
                watchVideoImage.setVisibility(View.GONE);
            } else {
                watchVideoImage.setVisibility(View.VISIBLE);
            }

            // Clears the previous step's frame so it does not stay on screen until the first image
            // message is handled.
            actionImage.setImageResource(android.R.color.transparent);
            imagePaths = workout.getImagePaths(getActivity());
            progressLayout.setVisibility(View.VISIBLE);

            ActionInfo loopItem = workout.getCurrentActionInfo();
            ActionItem dayItem = workout.getCurrentAction();

            //Get the text
            String introduce = WorkoutUtils.getActionIntroduce(getActivity(), loopItem.id);
            WorkoutUtils.setText(introText, introduce);

            // resetState must run before startTimer so the new timer starts from zeroed counters,
            // unless seekTo asked to resume.
            resetState();
            handler.sendEmptyMessage(imageMessage);

            startTimer();
            timesText.setVisibility(View.GONE);
            WorkoutUtils.setText(actionName, workout.getCurrentActionInfo().name);
            // A 30-second step shows "/30s" and a 12-rep step shows "/12"; this label is set once
            // per step.
            WorkoutUtils.setText(actionTotal, "/" + workout.getCurrentAction().time + (isTimeBased ? "s" : ""));
            WorkoutUtils.setText(actionProgressText, progressCount + "");

            // Shows the step number counting from 1, so currentPosition 2 of 12 steps gives
            // "3/12".
            stepNum.setText(workout.currentPosition + 1 + "/" + workout.actionList.size());

            if (LayoutDirectionUtils.isRtl(getActivity())) {
                actionName.setGravity(Gravity.RIGHT);
            }

            // Splits the target between the two sides with integer division: time 12 gives "x 6",
            // and an odd 13 also gives 6. In right-to-left layouts the number comes first and the
            // text is right-aligned.
            if (loopItem.alternation) {
                alternationText.setVisibility(View.VISIBLE);

                String s = getString(R.string.td_each_side) + " x " + dayItem.time / 2;
                if (LayoutDirectionUtils.isRtl(getActivity())) {
                    alternationText.setGravity(Gravity.RIGHT);
                    s = dayItem.time / 2 + " x " + getString(R.string.td_each_side);
                }
                alternationText.setText(s);
            } else {
                alternationText.setVisibility(View.GONE);
            }
            // Animated icon at its first frame when coach tips are on, the stop icon when they are
            // off.
            if (workout.isCoachTipEnabled()) {
                coachTipIcon.setImageResource(R.drawable.td_anim_coach_tip);
                coachTipAnim = (AnimationDrawable) coachTipIcon.getDrawable();
                coachTipAnim.selectDrawable(0);
                coachTipAnim.stop();
            } else {
                coachTipIcon.setImageResource(R.drawable.ic_tip_stop);
            }
        }
    }

    private boolean isResuming = false;
    private boolean isCompleted = false;

    /**
     * isResuming is a one-shot flag: after seekTo, the next resetState keeps the counters and
     * clears the flag; in every other case the counters of a fresh step are zeroed, including
     * workout.elapsedSeconds.
     */
    private void resetState() {
        if (isResuming) {
            isResuming = false;
        } else {
            elapsedSeconds = 0;
            imageIndex = 0;
            progressCount = 0;
            isCompleted = false;
            workout.elapsedSeconds = 0;
        }
    }

    /**
     * Sets the counters as if startPoint seconds had ticked and marks isResuming so the next
     * refreshViews keeps them. Both derived counts round up: startPoint 10 gives imageIndex 5, and
     * for a rep step progressCount 3, since reps are counted at seconds 1, 5 and 9. For a seconds
     * step progressCount equals startPoint.
     */
    public void seekTo(int startPoint) {
        playState = stateRunning;
        isResuming = true;
        elapsedSeconds = startPoint;
        imageIndex = startPoint / 2;
        if (startPoint % 2 >= 1) {
            imageIndex++;
        }
        // The modulo needs workout.imagePaths to be non-empty.
        imageIndex = imageIndex % workout.imagePaths.size();

        if (workout.isSecondsUnit()) {
            progressCount = startPoint;
        } else {
            progressCount = startPoint / 4;
            if (startPoint % 4 >= 1) {
                progressCount++;
            }
        }
    }

    /**
     * Gives the base class the seconds spent in the current step.
     */
    @Override
    protected int getBaseTime() {
        return elapsedSeconds;
    }

    /**
     * Both are built anew on every showCoachTip call and posted to handler.
     */
    private Runnable showTipRunnable;
    private Runnable hideTipRunnable;

    /**
     * Returns at once unless hasExercises holds. It records startStep so a tick three seconds
     * later stops the icon animation, shows the tip text at once and hides it after 4000 ms. It is
     * also called from the timer thread, so it touches views only through runnables posted to
     * handler.
     */
    private void showCoachTip(final boolean removeCallbacks) {
        if (isReady()) {
            if (!ThirtyDayManager.getInstance(getActivity()).hasExercises()) {
                return;
            }

            startStep = elapsedSeconds;
            showTipRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isReady()) {
                            actionLayout.invalidate();
                            if (workout.isCoachTipEnabled()) {
                                // Only a non-empty tipText is spoken and shown; the text starts
                                // half a screen width to the left and slides in while fading in
                                // over 300 ms.
                                if (!TextUtils.isEmpty(workout.tipText)) {
                                    speakTip(workout.tipText, removeCallbacks, false);
                                    coachTipText.setText(workout.tipText);
                                    coachTipText.setAlpha(0);
                                    coachTipText.setVisibility(View.VISIBLE);
                                    coachTipText.setX(-getResources().getDisplayMetrics().widthPixels / 2.0f);
                                    coachTipText.animate().setListener(null).translationX(0).alpha(1).setDuration(300).start();
                                }
                            }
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
                        if (isReady()) {
                            // Slides the text half a screen width to the right while fading it
                            // out, and hides it only when that animation ends; the show step's
                            // setListener(null) drops this listener so a later slide-in is not
                            // hidden at its end.
                            coachTipText.animate().setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    actionLayout.invalidate();
                                    coachTipText.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            }).translationX(getResources().getDisplayMetrics().widthPixels / 2).alpha(0).setDuration(300).start();
                            actionLayout.invalidate();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            handler.post(showTipRunnable);
            handler.postDelayed(hideTipRunnable, 4000);
        }
    }

    private boolean isSpeaking;

    /**
     * Speaks only when there is text, sound is on and coach tips are enabled. showCoachTip passes
     * its removeCallbacks as stopAll, and a false removeCallbacks here starts the icon animation.
     * isSpeaking stays true until TTS reports an item equal to the tip, ignoring case, and holds
     * back tick and beep sounds until then.
     */
    private void speakTip(final String coachTip, final boolean stopAll, boolean removeCallbacks) {
        if (!TextUtils.isEmpty(coachTip) && isReady() && PrefUtils.isSoundOn(getActivity()) && workout.isCoachTipEnabled()) {
            try {
                if (!removeCallbacks) {
                    if (coachTipAnim != null && !coachTipAnim.isRunning()) {
                        coachTipAnim.start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isSpeaking = true;

            TtsManager2.getInstance().speakInternal(getActivity(), new TtsItem(coachTip, 1), stopAll,
                    new SpeakCallback() {
                        @Override
                        public void onSpeakFinished(String item) {
                            if (coachTip != null && item != null && TextUtils.equals(item.toLowerCase(), coachTip.toLowerCase())) {
                                isSpeaking = false;
                            }
                        }
                    }, true);
        }
    }

    /**
     * Posted to handler because the tick calls it from the timer thread; the icon is reset to
     * frame 0 only if its animation is running.
     */
    private void stopCoachAnim() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isReady()) {
                        if (coachTipAnim != null && coachTipAnim.isRunning()) {
                            coachTipAnim.selectDrawable(0);
                            coachTipAnim.stop();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * timer keeps pointing at the cancelled instance; startTimer replaces it with a new one.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * The timer's ticks do nothing once this fragment is gone, so it is cancelled here rather than
     * left running with the fragment.
     */
    @Override
    public void onDestroy() {
        cancelTimer();
        super.onDestroy();
    }

    /**
     * Sizes the progress bar to the step's time, shows the current progressCount, then ticks every
     * second, the first tick coming one second from now.
     */
    public void startTimer() {
        if (isReady()) {
            actionProgressBar.setMax(workout.getCurrentAction().time);
            actionProgressBar.setProgress(progressCount);

            // A cancelled Timer cannot be scheduled again, so a new one is always made. Cancelling
            // the old one keeps a single tick source after resumeAnimation calls startTimer again.
            if (timer == null) {
                timer = new Timer();
            } else {
                timer.cancel();
                timer = new Timer();
            }
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (isReady()) {
                            // A tick does nothing once progressCount is past the target, while
                            // paused or after isStopped is set; playState is tested again right
                            // before counting.
                            if (playState != statePaused && progressCount <= workout.getCurrentAction().time) {
                                if (!isStopped) {
                                    if (isReady()) {
                                        if (playState != statePaused) {
                                            // Each counting tick adds one second and passes it to
                                            // setActivityPosition and to workout.elapsedSeconds.
                                            elapsedSeconds++;

                                            setActivityPosition(elapsedSeconds);
                                            workout.elapsedSeconds = elapsedSeconds;

                                            if (isTimeBased) {

                                                if (progressCount <= workout.getCurrentAction().time) {
                                                    progressCount = progressCount + 1;

                                                    // The completing tick comes after the last second:
                                                    // for time 30, ticks 1 to 30 bring progressCount to
                                                    // 30, and tick 31 makes it 31, cancels the timer and
                                                    // sends nextActionMessage; nextAction later takes
                                                    // that extra second off.
                                                    if (progressCount == workout.getCurrentAction().time + 1) {
                                                        cancelTimer();
                                                        isCompleted = true;
                                                        handler.sendEmptyMessage(nextActionMessage);
                                                        return;
                                                    }
                                                    handler.sendEmptyMessage(progressMessage);
                                                }

                                                int time = workout.getCurrentAction().time;
                                                // Halfway cue for steps longer than 15 seconds, for
                                                // example at progressCount 15 of 30; it is skipped
                                                // while TTS is speaking, and isSpeaking holds back
                                                // tick sounds until the phrase ends.
                                                if (progressCount == time / 2) {
                                                    if (time > 15 && workout.isCoachTipEnabled()) {
                                                        if (!TtsManager.getInstance().isSpeaking(getActivity())) {
                                                            isSpeaking = true;
                                                            TtsManager2.getInstance().speak(getActivity(), lowerCaseOrEmpty(getString(R.string.td_v_half_time)),
                                                                    false, new SpeakCallback() {
                                                                        @Override
                                                                        public void onSpeakFinished(String item) {
                                                                            if (TextUtils.equals(item, lowerCaseOrEmpty(getString(R.string.td_v_half_time)))) {
                                                                                isSpeaking = false;
                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                    }
                                                }

                                                // Seconds steps raise a coach tip once progressCount
                                                // reaches 7.
                                                if (progressCount == 7) {
                                                    showCoachTip(true);
                                                }

                                                // Counts down the last three seconds of steps longer
                                                // than 15 seconds: for time 30, progressCount 28, 29
                                                // and 30 give timeLeft 3, 2 and 1; a beep replaces
                                                // the number while TTS is busy.
                                                if (progressCount > time - 3 && progressCount <= time && time > 15) {
                                                    if (!TtsManager.getInstance().isSpeaking(getActivity())) {
                                                        // speak the remaining seconds
                                                        int timeLeft = (time - progressCount + 1);
                                                        TtsManager2.getInstance().speak(getActivity(), lowerCaseOrEmpty("" + timeLeft), false);
                                                    } else {
                                                        SoundPlayer.getInstance(getActivity()).play(SoundPlayer.SOUND_BEEP);
                                                    }
                                                } else {
                                                    // play prompt sound
                                                    if (!isSpeaking) {
                                                        SoundPlayer.getInstance(getActivity()).play(SoundPlayer.SOUND_TICK);
                                                    }
                                                }
                                            } else {
                                                // Rep steps run on a four-second cycle: a rep is
                                                // counted and a frame shown when elapsedSeconds % 4
                                                // is 1, and another frame is shown when it is 3. Rep
                                                // n is counted at second 4n - 3, so the 11th count
                                                // of a 10-rep step, at second 41, ends the step.
                                                if (elapsedSeconds % 4 == 1) {
                                                    if (progressCount <= workout.getCurrentAction().time) {
                                                        progressCount = progressCount + 1;

                                                        if (progressCount == workout.getCurrentAction().time + 1) {
                                                            cancelTimer();
                                                            isCompleted = true;
                                                            handler.sendEmptyMessage(nextActionMessage);
                                                            return;
                                                        }
                                                        handler.sendEmptyMessage(progressMessage);
                                                    }
                                                    handler.sendEmptyMessage(imageMessage);

                                                    // The rep number is spoken with flush set, or a beep
                                                    // plays if TTS is already busy; nothing sounds while
                                                    // a coach tip or halfway cue holds isSpeaking.
                                                    if (!isSpeaking) {
                                                        // play count sound
                                                        if (TtsManager.getInstance().isSpeaking(getActivity())) {
                                                            SoundPlayer.getInstance(getActivity()).play(SoundPlayer.SOUND_BEEP);
                                                        } else {
                                                            TtsManager2.getInstance().speak(getActivity(), lowerCaseOrEmpty("" + progressCount), true);
                                                        }
                                                    }
                                                } else if (elapsedSeconds % 4 == 3) {
                                                    handler.sendEmptyMessage(imageMessage);
                                                    // At rep 7 the coach tip is raised on the off-beat
                                                    // second when both hasExercises and the coach tip
                                                    // setting hold; a beep then plays only if TTS is
                                                    // busy and isSpeaking is not set.
                                                    if (coachTipEnabled && progressCount == 7 && workout.isCoachTipEnabled()) {
                                                        showCoachTip(true);
                                                        if (TtsManager.getInstance().isSpeaking(getActivity())) {
                                                            if (!isSpeaking) {
                                                                // play prompt sound
                                                                SoundPlayer.getInstance(getActivity()).play(SoundPlayer.SOUND_BEEP);
                                                            }
                                                        }
                                                    } else {
                                                        if (!isSpeaking) {
                                                            // play prompt sound
                                                            SoundPlayer.getInstance(getActivity()).play(SoundPlayer.SOUND_BEEP);
                                                        }
                                                    }
                                                }
                                            }

                                            // Three seconds after showCoachTip set startStep, the
                                            // icon animation is stopped; while startStep is still
                                            // 0 this check fires at second 3.
                                            if (elapsedSeconds == startStep + 3) {
                                                stopCoachAnim();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000, 1000);
        }
    }

    /**
     * Closes the current step and moves workout to the next one; the completing tick reaches it
     * through nextActionMessage, and the finish fab and next button call it directly.
     */
    private void nextAction() {
        if (isReady()) {
            // On the first step ever taken, both flags are set once.
            boolean hasDoneExercise = PrefUtils.getBoolean(getActivity(), "has_do_exercise", false);
            if (!hasDoneExercise) {
                PrefUtils.putBoolean(getActivity(), "has_do_exercise", true);
                PrefUtils.putBoolean(getActivity(), "first_exercise", true);
            }

            // With no steps at all, the timer is stopped and nothing is recorded.
            if (workout.actionList.size() == 0) {
                stopExercise();
                return;
            }

            // A completed step counted one tick past its end, so that second is left out: a
            // 30-second step ends with elapsedSeconds 31 and adds 30000 ms, and a 10-rep step ends
            // at 41 and adds 40000 ms.
            if (isCompleted) {
                workout.elapsedMillis += (elapsedSeconds - 1) * 1000;
            } else {
                workout.elapsedMillis += elapsedSeconds * 1000;
            }
            workout.elapsedSeconds = 0;
            pauseHint.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            pausePlayIcon.setImageResource(R.drawable.td_ic_pause);
            playState = stateRunning;

            //Move through actions
            workout.currentPosition++;
            workout.refresh(getActivity());

            //If last item then we load the ads
            if (workout.currentPosition == workout.actionList.size() - 1) {
                if (!isAdded()) {
                    return;
                }
                NativeAdManager.getInstance().loadBanner(getActivity());
                ResultFullScreenAdManager.getInstance().loadFullScreen(getActivity());
            }
            // Past the last step, the category and level are remembered, the time, day finish and
            // day result are stored, ThirtyDayManager.markReady is called, and an empty flushed
            // speak is issued.
            if (workout.currentPosition == workout.actionList.size()) {
                PrefUtils.putInt(getActivity(), "tag_category_last_pos", WorkoutUtils.getCategory(getActivity()));
                PrefUtils.putInt(getActivity(), "tag_level_last_pos", WorkoutUtils.getCurrentLevel(getActivity()));
                PrefUtils.putLong(getActivity(), "last_exercise_time", System.currentTimeMillis());
                EventTracker.logEvent(getActivity(), "DoActions页面", "运动结束", "");
                EventTracker.logEvent(getActivity(), WorkoutUtils.getCategory(getActivity()) + "", WorkoutUtils.getCurrentLevel(getActivity()) + "", (WorkoutUtils.getCurrentDay(getActivity()) + 1) + "");

                WorkoutUtils.markDayFinished(getActivity());
                WorkoutUtils.saveDayResult(getActivity(), WorkoutUtils.getCategory(getActivity()), WorkoutUtils.getCurrentLevel(getActivity()),
                        WorkoutUtils.getCurrentDay(getActivity()), workout.elapsedMillis);

                ThirtyDayManager.getInstance(getActivity()).markReady();
                TtsManager2.getInstance().speak(getActivity(), "", true);
            }
            // Progress is saved and the timer stopped on every advance, not only after the final
            // step.
            saveProgress();
            stopExercise();
        }
    }

    /**
     * Stores the current day under the day key, then the percent of steps done: currentPosition 3
     * of 12 gives 3 * 100 / 12 = 25, rounded down by integer division. A level or day of -1, an
     * empty list or a position past the end skips the percent.
     */
    private void saveProgress() {
        if (isReady()) {
            PrefUtils.putInt(getActivity(), WorkoutUtils.getDayKey(getActivity()),
                    WorkoutUtils.getCurrentDay(getActivity()));
            int day;
            day = WorkoutUtils.getCurrentDay(getActivity());
            int level = WorkoutUtils.getCurrentLevel(getActivity());
            if (workout.actionList != null && level != -1 && day != -1
                    && workout.actionList.size() > 0 && workout.currentPosition <= workout.actionList.size()) {
                int total = workout.actionList.size();
                int finish = workout.currentPosition;
                int progress = finish * 100 / total;

                WorkoutUtils.saveDayProgress(getActivity(), level, day, progress);
            }
            Log.e("--progress--", PrefUtils.getString(getActivity(), "exercise_progress", ""));
        }
    }

    /**
     * Halts this step: isStopped stops tick and image work, the bar goes back to 0, the timer is
     * cancelled, and positionListener, when set, receives 1.
     */
    private void stopExercise() {
        if (isReady()) {
            isStopped = true;
            actionProgressBar.setProgress(0);
            cancelTimer();
            // The nextActionMessage advance message is not removed.
            handler.removeMessages(progressMessage);
            handler.removeMessages(imageMessage);
            if (positionListener != null) {
                positionListener.onPositionChanged(1);
            }
        }
    }

    /**
     * This handler is created with the fragment, so messages run on that thread's looper. The
     * message codes are progressMessage (progress text and bar), imageMessage (next image frame)
     * and nextActionMessage (go to the next action).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message is ignored while isReady() is false.
            if (isReady()) {
                if (msg.what == progressMessage) {  // progress
                    // Progress updates are dropped while paused; the next progress message shows
                    // the count as it is then.
                    if (playState == statePaused) {
                        return;
                    }
                    if (isReady()) {
                        actionProgressBar.setProgress(progressCount);
                        if(workout.getCurrentAction() != null) {
                            WorkoutUtils.setText(actionProgressText, progressCount + "");
                        }
                    }
                } else if (msg.what == imageMessage) {  //pic
                    // A stopped or paused frame request returns before imageIndex is incremented,
                    // so the same frame is asked for next time.
                    if (isStopped) {
                        return;
                    }
                    if (playState == statePaused) {
                        return;
                    }
                    if (!isStopped) {
                        // The index wraps against imagePaths while frames are loaded by index
                        // through workout.getBitmap. Both lists are expected to have the same
                        // length.
                        if (imageIndex > imagePaths.size() - 1) {
                            imageIndex = 0;
                        }
                        try {
                            // An out-of-memory error or other failure while loading only skips
                            // this frame; imageIndex still advances.
                            Bitmap bitmap = workout.getBitmap(getActivity(), imageIndex);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                actionImage.setImageBitmap(bitmap);
                            }
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    imageIndex++;
                } else if (msg.what == nextActionMessage) {
                    // Advances on the completing tick's message, on the handler's thread rather
                    // than the timer's.
                    nextAction();
                }
            }
        }
    };
}
