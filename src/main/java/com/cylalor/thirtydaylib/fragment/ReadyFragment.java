/*
 * Runs the rest or ready countdown shown between workout actions. A one-second Timer lowers
 * restSeconds and speaks or plays cues, while a main-thread Handler redraws a circular progress
 * view every 30 ms and cycles the next action's images every 2 s. onShow sets the rest length (10
 * s before the first action, 30 s otherwise), builds the progress view, starts both loops and
 * wires the rest, pause and skip controls. finishRest stops both loops, reports position 0 to
 * positionListener and clears workout.resting. The flags paused, state and speaking are shared
 * between the timer thread, background speech threads, text-to-speech callbacks and the main
 * thread.
 */
package com.cylalor.thirtydaylib.fragment;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zj.lib.tts.TtsItem;
import com.zj.lib.tts.TtsManager2;
import com.zj.lib.tts.provider.SpeakCallback;
import com.cylalor.exerciseanalytics_lib.ExerciseAnalytics;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.config.AppConfig;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.cylalor.thirtydaylib.util.SoundPlayer;
import com.cylalor.thirtydaylib.util.WorkoutUtils;
import com.cylalor.thirtydaylib.views.CircleProgressView;

import java.util.Timer;
import java.util.TimerTask;

public class ReadyFragment extends BasePauseFragment {

    private LinearLayout countdownLayout;
    private ImageView nextActionImage;
    private TextView restTypeText;
    private TextView restStepNameText;
    private FloatingActionButton restButton;
    private FloatingActionButton pauseButton;
    private CircleProgressView progressView;
    private Timer timer;
    /**
     * What values for the Handler: redraws run while restSeconds is non-zero, and image updates
     * run every 2 s.
     */
    private final int redrawMessage = 0;
    private final int imageMessage = 1;
    /**
     * Seconds left in the rest. The timer lowers it once per second, the progress view reads it
     * live through getCount, and reaching 0 ends the rest.
     */
    private int restSeconds = 30;
    private int imageIndex = 0;
    private TextView skipText;
    /**
     * Set by pauseAnimation and finishRest. It makes both Handler loops stop rescheduling and
     * makes the timer cancel itself on its next tick.
     */
    private boolean paused = false;
    /**
     * Full rest length. Elapsed progress is always derived as totalRestSeconds - restSeconds.
     */
    private int totalRestSeconds = 10;
    private String stepName;
    private final int runningState = 10;
    private final int pausedState = 11;
    /**
     * Toggled only by the pause button. In pausedState the timer and Handler keep running but skip
     * their work, so restSeconds stays put until the user resumes.
     */
    private int state = runningState;
    /**
     * True while a spoken cue is playing. It holds back the per-second tick sound so the tick does
     * not play over speech.
     */
    private boolean speaking = false;
    private long pauseStartTime = 0;
    /**
     * Set by setRestTime so the next onShow keeps the restored restSeconds and does not replay the
     * rest cue. onShow clears it at its end.
     */
    private boolean resetPending = false;

    @Override
    public int getLayoutId() {
        return R.layout.td_fragment_ready;
    }

    @Override
    public void findViews() {
        countdownLayout = (LinearLayout) findView(R.id.ly_countdown);
        nextActionImage = (ImageView) findView(R.id.iv_next_action_ready);
        restTypeText = (TextView) findView(R.id.tv_rest_type);
        restStepNameText = (TextView) findView(R.id.tv_rest_step_name);
        restButton = (FloatingActionButton) findView(R.id.fab_rest);
        pauseButton = (FloatingActionButton) findView(R.id.fab_pause);
        skipText = (TextView) findView(R.id.tv_skip);
    }

    // Message 0 redraws the progress circle, message 1 cycles the next action's images
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can still arrive after the fragment is detached. Returning without
            // rescheduling ends that loop.
            if (!isAdded()) {
                return;
            }
            // The redraw loop keeps rescheduling itself every 30 ms until the timer brings
            // restSeconds to 0. The next redraw message after that calls finishRest, so the
            // countdown ends itself this way.
            if (msg.what == redrawMessage && !paused) {
                if (state != pausedState) {
                    if (progressView != null) {
                        progressView.invalidate();
                    }
                }
                if (restSeconds != 0) {
                    handler.sendEmptyMessageDelayed(redrawMessage, 30);
                } else {
                    finishRest();
                }
            } else if (msg.what == imageMessage && !paused) {
                try {
                    if (state != pausedState) {
                        // Wraps the index past the last image. For example, with 3 images an index
                        // of 3 resets to 0.
                        if (imageIndex > workout.getImagePaths(getActivity()).size() - 1) {
                            imageIndex = 0;
                        }
                        try {
                            Bitmap b = workout.getBitmap(getActivity(), imageIndex);
                            if (b != null && !b.isRecycled()) {
                                nextActionImage.setImageBitmap(b);
                            }
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The index advances even when the bitmap failed to load, so one bad frame
                        // is skipped rather than retried.
                        imageIndex++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Rescheduled even after an exception, so image cycling continues until paused is
                // set or pauseAnimation/finishRest removes the pending message.
                handler.sendEmptyMessageDelayed(imageMessage, 2000);
            }
        }
    };

    @Override
    public void onShow() {
        super.onShow();
        // Showing the fragment always clears both pause mechanisms: the animation pause and the
        // pause-button state.
        paused = false;
        state = runningState;

        if (!isReady()) {
            return;
        }

        // On a normal show, the countdown restarts from the full length and the rest cue is
        // spoken. After setRestTime, the restored remaining time is kept and the cue is skipped.
        if (!resetPending) {
            if (workout.isFirstAction()) {
                restSeconds = 10;
            } else {
                restSeconds = 30;
            }
            speakRestCue();
        }

        // Must be set before addProgressView, which passes it to the progress view as its speed
        // and elapsed base.
        if (workout.isFirstAction()) {
            totalRestSeconds = 10;
        } else {
            totalRestSeconds = 30;
        }

        if (AppConfig.showRestButton) {
            restButton.setVisibility(View.VISIBLE);
        } else {
            restButton.setVisibility(View.GONE);
        }

        // Creates a new CircleProgressView and adds it to countdownLayout. Its initial progress
        // depends on restSeconds, which is already set at this point.
        addProgressView();
        startCountdown();
        stepName = workout.getCurrentActionInfo().name;

        if (workout.isFirstAction()) {
            WorkoutUtils.setText(restTypeText, getString(R.string.td_ready_to_go));
        } else {
            WorkoutUtils.setText(restTypeText, getString(R.string.td_have_a_rest));
        }

        WorkoutUtils.setText(restStepNameText, stepName);

        restButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdded()) {
                    // The logged event includes the seconds left when the user cut the rest short.
                    EventTracker.logEvent(getActivity(), "DoActions页面", "点击休息界面按钮，剩余休息时间:" + restSeconds, "");

                    finishRest();
                }
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    // On resume, the progress view is resynced to the elapsed time. For example,
                    // with a total of 30 and 22 seconds left it is set to 8. The time spent paused
                    // is sent to analytics together with the level, day and action id.
                    if (state == pausedState) {
                        state = runningState;

                        pauseButton.setImageResource(R.drawable.td_fab_pause);

                        if (progressView != null) {
                            progressView.updateProgress(totalRestSeconds - restSeconds);
                        }

                        long pauseTime = System.currentTimeMillis() - pauseStartTime;
                        ExerciseAnalytics.trackPause(getActivity(),
                                pauseTime,
                                new String[]{
                                "rest",
                                "" + WorkoutUtils.getCurrentLevel(getActivity()),
                                "" + WorkoutUtils.getCurrentDay(getActivity()),
                                "" + workout.currentAction.actionId});
                    } else {
                        // Pausing only changes state and the icon. The timer keeps ticking but
                        // returns early, and pauseStartTime records when the pause began for the
                        // duration tracked on resume.
                        state = pausedState;
                        pauseButton.setImageResource(R.drawable.td_fab_play);

                        pauseStartTime = System.currentTimeMillis();
                    }

                    EventTracker.logEvent(getActivity(), "DoActions页面", "休息页面暂停", "");
                }
            }
        });

        skipText.getPaint().setUnderlineText(true);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    // Speaks the start word with interrupt set to true, so it cuts off any cue
                    // still playing before the rest ends.
                    TtsManager2.getInstance().speak(getActivity(), lowerCaseOrEmpty(getString(R.string.td_start)), true);

                    EventTracker.logEvent(getActivity(), "DoActions页面", "点击休息界面skip按钮，剩余休息时间:" + restSeconds, "");

                    finishRest();
                }
            }
        });
        resetPending = false;
    }

    @Override
    public void pauseAnimation() {
        paused = true;
        // Drops pending redraw and image messages. The timer is not cancelled here: its next tick
        // sees paused and cancels itself.
        handler.removeMessages(redrawMessage);
        handler.removeMessages(imageMessage);

        if (progressView != null) {
            progressView.isCounting = false;
        }
    }

    @Override
    public void resumeAnimation() {
        paused = false;

        if (progressView != null) {
            progressView.isCounting = true;
            // Resyncs the view to the elapsed seconds before startCountdown restarts the Handler
            // loops and replaces the timer.
            progressView.updateProgress(totalRestSeconds - restSeconds);
        }

        startCountdown();
    }

    public void setRestTime(int restTime) {
        state = runningState;
        // restSeconds is set here and the progress view is updated if one exists. The flag stops
        // the next onShow from overwriting the remaining time.
        resetPending = true;
        restSeconds = restTime;
        if (progressView != null) {
            progressView.isCounting = true;
            progressView.updateProgress(totalRestSeconds - restSeconds);
        }
    }

    private void speakRestCue() {
        // Speech runs on a background thread. speaking stays true until the callback reports that
        // this same lowercased text has finished, which keeps the tick sound silent meanwhile.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isReady()) {
                        return;
                    }

                    if (!TtsManager2.getInstance().isSpeakerMuted(getActivity())) {
                        String text;
                        if (workout.isFirstAction()) {
                            text = getString(R.string.td_ready_to_go);
                        } else {
                            text = getString(R.string.td_have_a_rest);
                        }
                        speaking = true;
                        final String capturedText = text;
                        TtsManager2.getInstance().speak(getActivity(), lowerCaseOrEmpty(text), true, new SpeakCallback() {
                            @Override
                            public void onSpeakFinished(String text) {
                                // The callback may report other queued texts too. Only the end of
                                // this cue clears speaking.
                                if (TextUtils.equals(lowerCaseOrEmpty(capturedText), text)) {
                                    speaking = false;
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    private void announceNextAction() {
        // Queues, without interrupting, the word for "the next", the action's count, the word for
        // seconds if the action is timed, and the action name. For an alternating action it then
        // adds half the count and the each-side phrase. For example, a count of 20 on an
        // alternating action gives "20 … name … 10 … each side".
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isReady()) {
                        return;
                    }

                    if (!TtsManager2.getInstance().isSpeakerMuted(getActivity())) {
                        SpeakCallback speakCallback = new SpeakCallback() {
                            @Override
                            public void onSpeakFinished(String text) {
                                if (!isReady()) {
                                    return;
                                }
                                if (!ThirtyDayManager.getInstance(getActivity()).hasExercises()) {
                                    return;
                                }
                                // Fires when the last spoken piece of the announcement ends: the
                                // name for a normal action, or the each-side phrase for an
                                // alternating one. It clears speaking and, if the workout has
                                // coach tips, speaks the tip 1 s later on the main thread,
                                // provided the fragment is still ready and tips are enabled.
                                if ((!workout.getCurrentActionInfo().alternation && TextUtils.equals(text, lowerCaseOrEmpty(stepName))) || (workout.getCurrentActionInfo().alternation && TextUtils.equals(text, lowerCaseOrEmpty(getString(R.string.td_each_side))))) {
                                    speaking = false;

                                    if (workout.coachTips != null && workout.coachTips.size() > 0) {
                                        try {
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!isReady()) {
                                                        return;
                                                    }
                                                    if (PrefUtils.getBoolean(getActivity(), "enable_coach_tip", true)) {
                                                        speakCoachTip(workout.coachTipText, false, true);
                                                    }
                                                }
                                            }, 1000);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }

                                if (TextUtils.equals(text, lowerCaseOrEmpty(getString(R.string.td_each_side)))) {
                                    speaking = false;
                                }

                                // When the coach tip itself finishes, speaking is cleared and a
                                // single space is queued without interrupting.
                                if (TextUtils.equals(text, lowerCaseOrEmpty(workout.coachTipText))) {
                                    speaking = false;
                                    TtsManager2.getInstance().speak(getActivity(), " ", false, null);
                                }
                            }
                        };

                        speaking = true;
                        // Refreshed here because the callback above compares the finished text
                        // against stepName.
                        stepName = workout.currentActionInfo.name;
                        TtsManager2.getInstance().speak(getActivity(), lowerCaseOrEmpty(getString(R.string.td_the_next)), false);
                        TtsManager2.getInstance().speak(getActivity(), lowerCaseOrEmpty((workout.getCurrentAction().time) + ""), false);
                        if (workout.isSecondsUnit()) {
                            TtsManager2.getInstance().speak(getActivity(), lowerCaseOrEmpty(getString(R.string.td_seconds)), false);
                        }
                        TtsManager2.getInstance().speak(getActivity(), lowerCaseOrEmpty(workout.getCurrentActionInfo().name), false, speakCallback);
                        if (workout.getCurrentActionInfo().alternation) {
                            TtsManager2.getInstance().speak(getActivity(), lowerCaseOrEmpty((workout.getCurrentAction().time / 2) + ""), false);
                            TtsManager2.getInstance().speak(getActivity(), lowerCaseOrEmpty(getString(R.string.td_each_side)), false, speakCallback);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void addProgressView() {
        if (!isAdded()) {
            return;
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // The circle's radius is a third of the screen width. For example, a width of 1080 px
        // gives 360.
        int radius = (int) (screenWidth / 3.0f);
        progressView = new CircleProgressView(getActivity(), radius, getResources().getColor(R.color.td_orange));

        // The progress direction is taken from the current level of ThirtyDayManager.
        progressView.setProgressDirection(ThirtyDayManager.getInstance(getActivity()).currentLevel);
        progressView.setCountChangeListener(new CircleProgressView.CountChangeListener() {

            @Override
            public int getCount() {
                // The view pulls the remaining seconds on each read instead of being pushed
                // updates, so it always shows the live value of restSeconds.
                return restSeconds;
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        progressView.setLayoutParams(params);
        countdownLayout.addView(progressView);
        // The speed is the total rest length. The initial progress is the time already elapsed,
        // which is non-zero when setRestTime restored a partial rest.
        progressView.setSpeed(totalRestSeconds);
        progressView.updateProgress(totalRestSeconds - restSeconds);
    }

    private void startCountdown() {
        // The redraw loop starts after 30 ms and image cycling starts at once. Both then keep
        // themselves going from handleMessage.
        handler.sendEmptyMessageDelayed(redrawMessage, 30);
        handler.sendEmptyMessage(imageMessage);
        // A cancelled java.util.Timer cannot schedule new tasks. Replacing it here also makes sure
        // repeated calls from onShow and resumeAnimation leave only one ticking timer.
        if (timer == null) {
            timer = new Timer();
        } else {
            timer.cancel();
            timer = new Timer();
        }

        // The first tick comes 1 s after scheduling and then repeats every second, each tick
        // removing one second.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (!isReady()) {
                        return;
                    }
                    // The timer stops itself once the rest is over or the animation is paused.
                    // resumeAnimation builds a fresh one.
                    if (restSeconds == 0 || paused) {
                        cancelTimer();
                        return;
                    }
                    if (state == pausedState) {
                        return;
                    }

                    if (restSeconds != 0) {
                        restSeconds--;
                        // Passes the new remaining seconds on through setActivityPosition after
                        // each decrement.
                        setActivityPosition(restSeconds);
                    }

                    // The next action is announced partway through the rest: at 8 seconds left of
                    // a 10-second ready period, or at 15 left of a 30-second rest.
                    if (restSeconds == (workout.isFirstAction() ? 8 : 15)) {
                        announceNextAction();
                    }

                    // Counts 3, 2, 1 aloud. If speech is muted, it plays the countdown sound
                    // instead, but only when workout sound is enabled.
                    if (restSeconds <= 3 && restSeconds > 0) {
                        if (!TtsManager2.getInstance().isSpeakerMuted(getActivity())) {
                            TtsManager2.getInstance().speak(getActivity(), lowerCaseOrEmpty(restSeconds + ""), false);
                        } else if (workout.isSoundEnabled()) {
                            SoundPlayer.getInstance(getActivity()).play(SoundPlayer.SOUND_COUNTDOWN);
                        }
                    }

                    // Speaks the start word at zero. The Handler's redraw loop then sees 0 and
                    // calls finishRest.
                    if (restSeconds == 0) {
                        TtsManager2.getInstance().speak(getActivity(), lowerCaseOrEmpty(getString(R.string.td_start)), false);
                    }

                    // A tick plays each second above 3 unless a cue is being spoken, so ticks do
                    // not overlap speech or the final countdown.
                    if (restSeconds > 3 && !speaking && workout.isSoundEnabled()) {
                        SoundPlayer.getInstance(getActivity()).play(SoundPlayer.SOUND_TICK);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000, 1000);
    }

    private void finishRest() {
        if (!isReady()) {
            return;
        }
        // paused stops both Handler loops from rescheduling, the pending messages are dropped, and
        // the timer is cancelled. Position 0 is reported, and workout.resting is cleared last.
        paused = true;
        handler.removeMessages(redrawMessage);
        handler.removeMessages(imageMessage);
        cancelTimer();
        if (positionListener != null) {
            positionListener.onPositionChanged(0);
        }
        workout.resting = false;
    }

    private void cancelTimer() {
        // A null timer means startCountdown has never run. Cancelling an already cancelled Timer
        // has no further effect.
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
     * Does nothing when not added, when text is empty, or when coach tips are turned off. speaking
     * is cleared only when this text finishes, whatever its letter case.
     */
    protected void speakCoachTip(String text, boolean interrupt, boolean ignoreMute) {
        if (isAdded() && !TextUtils.isEmpty(text) && PrefUtils.getBoolean(getActivity(), "enable_coach_tip",
                true)) {
            speaking = true;
            TtsManager2.getInstance().speak(getActivity(), new TtsItem(text, 1),
                    interrupt, new SpeakCallback() {
                        @Override
                        public void onSpeakFinished(String spoken) {
                            if (text.equalsIgnoreCase(spoken)) {
                                speaking = false;
                            }
                        }
                    });
        }
    }

}
