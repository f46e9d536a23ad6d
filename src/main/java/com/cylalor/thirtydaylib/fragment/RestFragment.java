/*
 * Runs the rest countdown between two actions of a workout and announces the next one. initViews
 * fixes the rest length at 10 s before the first action and 30 s otherwise, adds the circular
 * countdown and starts three clocks. A once-per-second Timer decrements remainingSeconds and plays
 * cues. A 30 ms handler loop redraws the circle and ends the rest at zero. A 2 s handler loop
 * cycles the exercise images. The paused flag stops all three, and state equal to skippedState
 * freezes counting while the inherited pause panel is open.
 */
package com.cylalor.thirtydaylib.fragment;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zj.lib.tts.TtsItem;
import com.zj.lib.tts.TtsManager2;
import com.zj.lib.tts.provider.SpeakCallback;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.ad.BannerAdManager;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.SoundPlayer;
import com.cylalor.thirtydaylib.util.ViewUtils;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.cylalor.thirtydaylib.views.CircleProgressView;

import java.util.Timer;
import java.util.TimerTask;

public class RestFragment extends BasePauseFragment {

    private LinearLayout countdownLayout;
    private ImageView exerciseImage;
    private Button skipButton;
    private LinearLayout rootLayout;
    private CardView nativeAdCard;
    private ProgressBar progressBar;
    private LinearLayout progressBgLayout;
    private TextView exerciseText;
    private LinearLayout bottomLayout;
    private LinearLayout countdownAndSkipLayout;

    private CircleProgressView progressView;

    /**
     * Message code for the 30 ms redraw loop.
     */
    private final int redrawMessage = 0;
    /**
     * Message code for the 2 s image loop.
     */
    private final int imageMessage = 1;

    /**
     * Seconds left in the rest. initViews sets it to 10 for the first action and 30 otherwise,
     * unless setCountdown ran first.
     */
    private int remainingSeconds = 30;

    /**
     * Index into the workout's image list for the next 2 s frame.
     */
    private int imageIndex = 0;
    /**
     * Name of the action after this rest. The announcement callback compares finished phrases with
     * it to tell when the name has been spoken.
     */
    private String nextActionName;

    /**
     * Replaced on each startTimer and cancelled by finishRest, pauseAnimation's follow-up tick and
     * onDestroy. After cancel the field still holds the cancelled instance.
     */
    private Timer timer;

    /**
     * Shared between the main-thread handler and the Timer thread. When true, both handler loops
     * stop at dispatch and the next timer tick cancels the Timer.
     */
    private boolean paused = false;

    /**
     * Full rest length. It turns remainingSeconds into elapsed seconds for the circle and
     * getBaseTime, and initViews sets it to 10 or 30 even when restarted.
     */
    private int totalSeconds = 10;

    private final int defaultSeconds = 10;

    /**
     * While state equals this value, the timer stops counting down and the image loop stops
     * changing images. The bottom-layout tap sets it, and onPauseClosed and setCountdown reset it
     * to 10.
     */
    private final int skippedState = 11;

    /**
     * 10 is the running value. Only skippedState has a meaning in the checks below.
     */
    private int state = 10;

    private long time = 0L;

    @Override
    public int getLayoutId() {
        return R.layout.td_fragment_rest;
    }

    @Override
    public void findViews() {

        // Binds the rest screen's own progress bar and segment row. These are separate from
        // BasePauseFragment's private pause-panel fields with the _pause ids.
        countdownLayout = (LinearLayout) findView(R.id.ly_countdown);
        exerciseImage = (ImageView) findView(R.id.iv_exercise);
        skipButton = (Button) findView(R.id.btn_skip);
        rootLayout = (LinearLayout) findView(R.id.ly_root);
        nativeAdCard = (CardView) findView(R.id.ly_native_ad);
        progressBar = (ProgressBar) this.findView(R.id.td_progress);
        this.progressBgLayout = (LinearLayout) findView(R.id.td_progress_bg_layout);
        exerciseText = (TextView) findView(R.id.tv_exercise);
        this.bottomLayout = (LinearLayout) findView(R.id.ly_bottom);
        this.countdownAndSkipLayout = (LinearLayout) findView(R.id.ly_countdown_and_skip);
    }

    /**
     * A small screen switches to a horizontal countdown/skip row only once an ad is showing. Other
     * screens measure after layout, and if space is short they record the device as small screen
     * for later rests too.
     */
    private void adjustLayout(boolean adLoaded){
        if (!isAdded()){
            return;
        }
        if (ViewUtils.isSmallScreen(getActivity())) {
            if (adLoaded){
                BannerAdManager.getInstance().refreshViews();
                countdownAndSkipLayout.setOrientation(LinearLayout.HORIZONTAL);
            }
        } else {
            // Posted so the check runs after bottomLayout has been laid out and has real sizes.
            bottomLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (!RestFragment.this.isAdded()){
                        return;
                    }
                    if (ViewUtils.isViewShown(bottomLayout)) {
                        ViewUtils.setSmallScreen(getActivity(), true);
                        BannerAdManager.getInstance().refreshViews();
                        countdownAndSkipLayout.setOrientation(LinearLayout.HORIZONTAL);
                    }
                }
            });
        }
    }

    @Override
    public void initViews() {
        // Must run first, because it fetches workout, which isReady below needs.
        super.initViews();
        // If the background drawable runs out of memory, the rest screen still works, just without
        // that background.
        try {
            rootLayout.setBackgroundResource(R.drawable.bg_exercise_rest);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // Resets flags left by an earlier finishRest or pause, so the countdown can run again.
        paused = false;
        state = 10;

        if (isReady()) {
            //set rest time
            if (!restarted) {
                if (workout.isFirstAction()) {
                    remainingSeconds = defaultSeconds;
                } else {
                    remainingSeconds = 30;
                }

                speakRestCue();
            }
            if (workout.isFirstAction()) {
                totalSeconds = defaultSeconds;
            } else {
                totalSeconds = 30;
            }
            // addProgressView runs before startTimer, so the first 30 ms redraw finds a circle to
            // invalidate.
            addProgressView();
            startTimer();

            nextActionName = workout.getCurrentActionInfo().name;

            // Skip speaks "start" and ends the rest at once through finishRest, whatever time is
            // left.
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAdded()) {
                        TtsManager2.getInstance().speak(getActivity(), lowerCaseOrEmpty(getString(R.string.td_start)), true);
                        EventTracker.logEvent(getActivity(), "DoActions页面", "点击休息界面skip按钮，剩余休息时间:" + remainingSeconds, "");
                        finishRest();
                    }
                }
            });
            // Cleared here, so only the next initViews after a setCountdown call keeps the
            // injected value.
            restarted = false;

            //progress
            int count = workout.actionList.size();
            // Position is one-based, e.g. currentIndex 2 of 7 shows "3/7 Name".
            exerciseText.setText((workout.currentPosition + 1) + "/" + count + " " + workout.getCurrentActionInfo().name);

            // showBanner's result decides whether the card becomes visible now. A later load
            // reaches the listener below instead.
            if (BannerAdManager.getInstance().showBanner(getActivity(), nativeAdCard)) {
                nativeAdCard.setVisibility(View.VISIBLE);
                adjustLayout(true);
            }

            BannerAdManager.getInstance().setListener(new BannerAdManager.AdLoadedListener() {
                @Override
                public void onAdLoaded() {
                    try {
                        if (isAdded()){
                            nativeAdCard.setVisibility(View.VISIBLE);
                            BannerAdManager.getInstance().showBanner(getActivity(), nativeAdCard);
                            adjustLayout(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves to the paused state, which freezes the countdown and the image loop
                    // until onPauseClosed resets it.
                    state = skippedState;
                    show();
                    pauseAnimation();
                }
            });
            // Deferred to a later main-thread message rather than built inline.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initProgressBars();
                }
            });
            // Called with false, so a small screen keeps its vertical countdown row until an ad
            // appears, while other screens still get the after-layout space check.
            adjustLayout(false);
        }
    }

    @Override
    protected int getBaseTime() {
        // Elapsed rest seconds, e.g. total 30 with 12 remaining gives 18.
        return totalSeconds - remainingSeconds;
    }

    @Override
    protected void onPauseClosed() {
        // Called from BasePauseFragment.hide after the panel is hidden. Clearing skippedState lets
        // the timer count again.
        state = 10;
        resumeAnimation();
        if (isReady()) {
            // Shows the banner in the rest card again after the pause panel showed one in its own
            // ad layout.
            BannerAdManager.getInstance().showBanner(getActivity(), nativeAdCard);
        }
    }

    @Override
    public void pauseAnimation() {
        paused = true;
        // Removing both message codes and setting paused stops both handler loops. startTimer can
        // then restart them without duplicates.
        handler.removeMessages(redrawMessage);
        handler.removeMessages(imageMessage);
        // While paused, the next Timer tick sees paused and cancels the Timer, and resumeAnimation
        // later builds a new one.
        if (progressView != null) {
            progressView.isCounting = false;
        }
    }

    @Override
    public void resumeAnimation() {
        paused = false;
        if (progressView != null) {
            progressView.isCounting = true;
            progressView.updateProgress(totalSeconds - remainingSeconds);
        }
        // Restarts the handler loops and replaces the Timer. The countdown continues from the
        // current remainingSeconds.
        startTimer();
    }

    private boolean restarted = false;

    /**
     * Sets the remaining seconds from outside and returns to the running state. It takes effect on
     * the next tick of an existing timer, or is kept by the next initViews through restarted.
     */
    public void setCountdown(int countdown) {
        // paused is not cleared here, so a paused rest stays frozen until resumeAnimation runs.
        state = 10;
        restarted = true;
        this.remainingSeconds = countdown;
        if (progressView != null) {
            progressView.isCounting = true;
            progressView.updateProgress(totalSeconds - this.remainingSeconds);
        }
    }

    /**
     * Speaks "ready to go" before the first action and "have a rest" otherwise, off the main
     * thread. speaking stays true, which mutes the tick sound, until that exact phrase reports
     * finished.
     */
    private void speakRestCue() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isReady() && !TtsManager2.getInstance().isSpeakerMuted(getActivity())) {
                        String tip;
                        if (workout.isFirstAction()) {
                            tip = getString(R.string.td_ready_to_go);
                        } else {
                            tip = getString(R.string.td_have_a_rest);
                        }
                        // Set before the phrase is queued, so ticks on the Timer thread are muted
                        // from the start.
                        speaking = true;
                        final String text = tip;
                        TtsManager2.getInstance().speak(getActivity(), lowerCaseOrEmpty(tip), true,
                                new SpeakCallback() {
                                    @Override
                                    public void onSpeakFinished(String currentSpeakText) {
                                        // The tip was spoken lower-cased, so the stored tip is
                                        // lower-cased for the check. A finish report for any other
                                        // phrase leaves speaking set.
                                        if (TextUtils
                                                .equals(lowerCaseOrEmpty(text), currentSpeakText)) {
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

    /**
     * Written from speech callbacks and worker threads and read by the Timer thread. It only gates
     * tick sounds above 3 s. The 3, 2, 1 counts and "start" play regardless.
     */
    private boolean speaking = false;

    /**
     * Announces the next exercise as queued phrases: "the next", the count, "seconds" for timed
     * actions, then the name. For each-side exercises it adds half the count and "each side".
     * speaking blocks tick sounds until the last phrase of the sequence finishes.
     */
    private void announceNextAction() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (isReady() && !TtsManager2.getInstance().isSpeakerMuted(getActivity())) {
                        SpeakCallback speakCallback = new SpeakCallback() {
                            @Override
                            public void onSpeakFinished(String currentSpeakText) {
                                if (isReady() && !TtsManager2.getInstance().isSpeakerMuted(getActivity())) {
                                    // For each-side exercises, finishing the name does not clear
                                    // speaking, because the trailing "each side" phrase is still
                                    // queued. Only that later phrase ends the sequence, and only
                                    // then is a coach tip scheduled.
                                    if ((!workout.getCurrentActionInfo().alternation
                                            && TextUtils
                                            .equals(currentSpeakText,
                                                    lowerCaseOrEmpty(nextActionName)))
                                            || (workout.getCurrentActionInfo().alternation && TextUtils
                                            .equals(currentSpeakText,
                                                    lowerCaseOrEmpty(
                                                            getString(
                                                                    R.string.td_each_side))))) {
                                        speaking = false;
                                        if (workout.coachTips != null
                                                && workout.coachTips.size() > 0) {
                                            try {
                                                // The coach tip starts 1 s after the announcement
                                                // ends. The preference is re-read at that moment in
                                                // case it was switched off meanwhile.
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        if (isReady() && PrefUtils
                                                                .getBoolean(
                                                                        getActivity(),
                                                                        "enable_coach_tip",
                                                                        true)) {
                                                            speakCoachTip(
                                                                    workout.coachTipText,
                                                                    false,
                                                                    true);
                                                        }
                                                    }
                                                }, 1000);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    if (TextUtils
                                            .equals(currentSpeakText,
                                                    lowerCaseOrEmpty(
                                                            getString(
                                                                    R.string.td_each_side)))) {
                                        speaking = false;
                                    }

                                    if (TextUtils
                                            .equals(currentSpeakText,
                                                    lowerCaseOrEmpty(workout.coachTipText))) {
                                        speaking = false;
                                        TtsManager2.getInstance()
                                                .speak(getActivity(), " ", false, null);
                                    }
                                }
                            }
                        };

                        // Set before queuing, so the ticks from the announcement point until its
                        // last phrase finishes stay silent.
                        speaking = true;

                        // Refreshed from the current action before speaking, so the callback
                        // compares against the same name that is queued below.
                        nextActionName = workout.currentActionInfo.name;

                        TtsManager2.getInstance()
                                .speak(getActivity(), lowerCaseOrEmpty(getString(R.string.td_the_next)),
                                        false);
                        // E.g. 12 units of a non-alternating action queue "the next", "12", then
                        // the name. A seconds-unit action inserts "seconds" before the name.
                        TtsManager2.getInstance()
                                .speak(getActivity(), lowerCaseOrEmpty("" + workout.getCurrentAction().time), false);

                        if (workout.isSecondsUnit()) {
                            TtsManager2.getInstance().speak(getActivity(),
                                    lowerCaseOrEmpty(getString(R.string.td_seconds)), false);
                        }
                        // Only the name phrase and the each-side phrase carry speakCallback, the
                        // two finish points that the checks above wait for.
                        TtsManager2.getInstance().speak(getActivity(), lowerCaseOrEmpty(workout.getCurrentActionInfo().name), false,
                                speakCallback);

                        if (workout.getCurrentActionInfo().alternation) {
                            TtsManager2.getInstance()
                                    .speak(getActivity(), lowerCaseOrEmpty("" + workout.getCurrentAction().time / 2), false);
                            TtsManager2.getInstance()
                                    .speak(getActivity(), lowerCaseOrEmpty(getString(R.string.td_each_side)),
                                            false, speakCallback);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void addProgressView() {
        if (isAdded()) {
            int w = getResources().getDisplayMetrics().widthPixels;
            // The progress circle is sized from screen width, e.g. 1080 px wide gives 270.
            progressView = new CircleProgressView(getActivity(), (int) (w / 4f),
                    getResources().getColor(R.color.td_orange));
            progressView.setProgressDirection(
                    ThirtyDayManager.getInstance(getActivity()).currentLevel);
            // Returns the live field on each call, so the circle reads the current count without
            // being told of each change.
            progressView.setCountChangeListener(new CircleProgressView.CountChangeListener() {
                @Override
                public int getCount() {
                    return remainingSeconds;
                }
            });
            progressView.setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            countdownLayout.addView(progressView);
            // Speed and the starting arc both come from totalSeconds, so initViews must set
            // totalSeconds before calling this.
            progressView.setSpeed(totalSeconds);

            // Starts the arc at the elapsed fraction, so a restored countdown does not redraw from
            // zero.
            progressView.updateProgress(totalSeconds - remainingSeconds);
        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the fragment is detached; its views and resources must not
            // be touched then.
            if (!isAdded()) {
                return;
            }

            if (msg.what == redrawMessage && !paused) {
                if (state != skippedState && (progressView != null)) {
                    progressView.invalidate();
                }

                // Keeps redrawing about every 30 ms until remainingSeconds hits zero, then ends
                // the rest from the main thread. Nothing is reposted after that, so the loop
                // stops.
                if (remainingSeconds != 0) {
                    handler.sendEmptyMessageDelayed(redrawMessage, 30);
                } else {
                    finishRest();
                }
            } else if (msg.what == imageMessage && !paused) {
                //update exercise image
                try {
                    if (state != skippedState) {
                        // Wraps the image index back to 0 after the last image, so images cycle
                        // for the whole rest.
                        if (imageIndex > workout.getImagePaths(getActivity())
                                .size() - 1) {
                            imageIndex = 0;
                        }

                        try {

                            // A missing or recycled bitmap leaves the previous image in place.
                            // Memory and other errors are logged and the loop goes on.
                            Bitmap bmp = workout.getBitmap(getActivity(), imageIndex);
                            if (bmp != null && !bmp.isRecycled()) {
                                exerciseImage.setImageBitmap(bmp);
                            }
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        imageIndex++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //trigger again
                handler.sendEmptyMessageDelayed(imageMessage, 2000);
            }
        }
    };

    /**
     * Pending 0 and 1 messages are not cleared here. Callers must already have removed them, as
     * pauseAnimation and initViews' fresh state do, or the loops run twice.
     */
    private void startTimer() {
        // The first redraw comes after 30 ms and the first image change at once.
        handler.sendEmptyMessageDelayed(redrawMessage, 30);
        handler.sendEmptyMessage(imageMessage);

        // A cancelled Timer cannot schedule again, so any old one is cancelled and always replaced
        // with a new instance.
        if (timer == null) {
            timer = new Timer();
        } else {
            cancelTimer();
            timer = new Timer();
        }
        // The task runs on the Timer's own thread and reaches the main thread only through the
        // shared fields. E.g. in a 30 s rest it ticks 29, 28 and so on. At 15 it announces the
        // next action. At 3, 2 and 1 it speaks a count or plays the countdown sound. At 0 it
        // speaks "start", and the following tick cancels the Timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // A failed isReady check skips the tick but leaves the Timer scheduled.
                    if (isReady()) {
                        // Runs once per second after a 1 s delay. On the tick after
                        // remainingSeconds reaches zero, it cancels itself.
                        if (remainingSeconds != 0 && !paused) {
                            if (state != skippedState) {
                                // Decrements by one second and never below zero. The new value is
                                // reported through setActivityPosition.
                                if (remainingSeconds != 0) {
                                    remainingSeconds -= 1;
                                    setActivityPosition(remainingSeconds);
                                }

                                // The next exercise is announced at 8 s left before the first
                                // action and at 15 s otherwise. This fits inside the 10 s and 30 s
                                // rest lengths.
                                if (remainingSeconds == (workout.isFirstAction() ? 8 : 15)) {
                                    announceNextAction();
                                }

                                // count sound
                                if (remainingSeconds <= 3 && remainingSeconds > 0) {
                                    // With the speaker muted, the count becomes a sound effect,
                                    // and only when workout sound is enabled.
                                    if (!TtsManager2.getInstance()
                                            .isSpeakerMuted(getActivity())) {
                                        TtsManager2.getInstance().speak(getActivity(),
                                                lowerCaseOrEmpty("" + remainingSeconds), false);
                                    } else {
                                        if (workout.isSoundEnabled()) {
                                            SoundPlayer.getInstance(getActivity())
                                                    .play(SoundPlayer.SOUND_COUNTDOWN);
                                        }
                                    }
                                }

                                // "Start" is spoken on the tick that reaches zero. The handler
                                // loop calls finishRest separately on its next 30 ms message.
                                if (remainingSeconds == 0) {
                                    TtsManager2.getInstance().speak(getActivity(),
                                            lowerCaseOrEmpty(getString(R.string.td_start)), false);
                                }

                                // Tick sounds are suppressed while any announcement or coach tip
                                // sets speaking.
                                if (remainingSeconds > 3) {
                                    if (!speaking && workout.isSoundEnabled()) {
                                        SoundPlayer.getInstance(
                                                getActivity())
                                                .play(SoundPlayer.SOUND_TICK);
                                    }
                                }
                            }
                        } else {
                            // Reached at zero and also on any tick while paused, so a paused rest
                            // always ends up with a cancelled Timer.
                            cancelTimer();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000, 1000);
    }

    /**
     * Idempotent stop: setting paused and removing both message codes ends the handler loops. The
     * listener is told position 0 and the workout leaves the resting state.
     */
    private void finishRest() {

        // Runs on the main thread from both the skip button and the redraw loop. workout.resting
        // is cleared only while isReady holds.
        if (isReady()) {
            paused = true;
            handler.removeMessages(redrawMessage);
            handler.removeMessages(imageMessage);

            cancelTimer();
            if (positionListener != null) {
                positionListener.onPositionChanged(0);
            }
            workout.resting = false;
        }
    }

    private void cancelTimer() {
        // cancel does not null the field. startTimer handles that by always building a new Timer.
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
     * Speaks a non-empty coach tip when the enable_coach_tip preference (default true) is on, and
     * holds speaking until that tip reports finished. delayed is passed straight to the speak
     * call.
     */
    protected void speakCoachTip(final String coachTip, boolean delayed, boolean isfirst) {
        if (!isAdded()) {
            return;
        }
        // An empty tip or a disabled preference returns without touching speaking, so tick sounds
        // keep playing.
        if (!TextUtils.isEmpty(coachTip) && PrefUtils
                .getBoolean(getActivity(), "enable_coach_tip", true)) {
            final String text = coachTip;
            speaking = true;
            // Spoken as a TtsItem without lowerCaseOrEmpty; the engine reports it lower-cased, so the
            // finish callback compares ignoring case.
            TtsManager2.getInstance().speak(getActivity(), new TtsItem(text, 1), delayed,
                    new SpeakCallback() {
                        @Override
                        public void onSpeakFinished(String currentSpeakText) {
                            if (coachTip.equalsIgnoreCase(currentSpeakText)) {
                                speaking = false;
                            }
                        }
                    });
        }
    }

    private void initProgressBars() {
        // Reached through handler.post from initViews. This check covers the fragment being
        // detached or the session lost by then.
        if (!isReady()) {
            return;
        }
        //progress
        int length = workout.actionList.size();
        // Each action is worth 100 units, so the bar fills to the start of the current action,
        // e.g. index 2 of 7 is 200 of 700.
        progressBar.setMax(length * 100);
        progressBar.setProgress(workout.currentPosition * 100);
        // Truncated per-segment width, e.g. 1080 px over 7 actions gives 154.
        int w = (int) (getResources()
                .getDisplayMetrics().widthPixels / (float) length);
        for (int i = 0; i < length; i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.td_item_progress_bg, null);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(w,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // The first segment has no divider on its left edge.
                view.findViewById(R.id.td_divide_line).setVisibility(View.GONE);
            } else if (i == length - 1) {
                // The last segment takes the leftover pixels so segments span the full width, e.g.
                // 1080 - 6 × 154 = 156.
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        getResources().getDisplayMetrics().widthPixels - (length - 1) * w,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                view.setLayoutParams(new ViewGroup.LayoutParams(w,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            progressBgLayout.addView(view);
        }
    }

}
