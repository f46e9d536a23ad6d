/*
 * Builds and toggles a pause panel that overlays a running workout, taking its data from the
 * WorkoutSession of the host LWDoActionActivity. initViews fetches that session. show then binds
 * the panel's views, fills them through setupViews and makes the scroll view visible. hide pauses
 * the frame animation, hides the panel and calls the onPauseClosed hook. Every entry point first
 * checks isReady, so nothing runs unless the fragment is attached and the session has a current
 * action and its info. Subclasses supply pauseAnimation and resumeAnimation, and can shift the
 * shown remaining time by overriding getBaseTime.
 */
package com.cylalor.thirtydaylib.fragment;

import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.activity.LWDoActionActivity;
import com.cylalor.thirtydaylib.ad.BannerAdManager;
import com.cylalor.thirtydaylib.base.BaseFragment;
import com.cylalor.thirtydaylib.data.ImageUriLoader;
import com.cylalor.thirtydaylib.model.ActionInfo;
import com.cylalor.thirtydaylib.model.ActionItem;
import com.cylalor.thirtydaylib.model.ActionList;
import com.cylalor.thirtydaylib.util.ActionPlayer;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.LayoutDirectionUtils;
import com.cylalor.thirtydaylib.util.WorkoutUtils;

public abstract class BasePauseFragment extends BaseFragment {

    /**
     * Shared session from the host activity. It stays null when the host is not an
     * LWDoActionActivity, and then isReady is false, so every guarded method returns early.
     */
    protected LWDoActionActivity.WorkoutSession workout;
    private ScrollView pauseScrollView;
    private TextView timeCountView;
    private ImageView actionImageView;
    private ImageButton backButton;
    private TextView actionNameView;
    private LinearLayout watchVideoButton;
    private TextView introduceView;
    private ProgressBar progressBar;
    private LinearLayout progressBgLayout;
    private FrameLayout nativeAdLayout;

    /**
     * A new player is created on each setupViews call. hide pauses it and onDestroy stops the last
     * one.
     */
    private ActionPlayer imageAnimator;
    private TextView alternationView;
    private TextView videoTextView;

    public abstract void pauseAnimation();

    public abstract void resumeAnimation();

    public interface OnPositionChangeListener {
        void onPositionChanged(int newPosition);
    }

    /**
     * Subclasses call this listener when they finish, e.g. RestFragment reports 0 from finishRest.
     */
    public OnPositionChangeListener positionListener;

    @Override
    public void initViews() {
        // The session is only read here, so initViews must run before show, hide or any time
        // calculation can pass isReady.
        if (getActivity() instanceof LWDoActionActivity) {
            workout = ((LWDoActionActivity) getActivity()).workoutSession;
        }
    }

    /**
     * Runs on every show, so the animator, click listeners, texts and progress segments are
     * rebuilt from the current action each time the panel opens.
     */
    protected void setupViews() {
        if (!isReady()) {
            return;
        }
        bindViews();
        // Frames are looked up by the current action's id and played into a 276 x 242 dp area.
        ActionList events = ImageUriLoader.getUriBundle(getActivity(), workout.currentAction.actionId);
        imageAnimator = new ActionPlayer(getActivity(), actionImageView, events,
                WorkoutUtils.dpToPx(getActivity(), 276f), WorkoutUtils.dpToPx(getActivity(), 242f));
        imageAnimator.showFirstFrame();
        // Starts playback. hide sets it back to paused when the panel closes.
        imageAnimator.setPaused(false);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded())
                    hide();
            }
        });

        final ActionInfo currentActionInfo = workout.getCurrentActionInfo();
        ActionItem currentAction = workout.getCurrentAction();
        // For each-side actions the count is halved, e.g. time 20 shows the each-side label then
        // "x 10". In right-to-left layouts the count comes first and the text is right-aligned.
        if (currentActionInfo.alternation) {
            alternationView.setVisibility(View.VISIBLE);
            String text = getString(R.string.td_each_side) + " x " + (currentAction.time / 2);
            if (LayoutDirectionUtils.isRtl(getActivity())) {
                alternationView.setGravity(Gravity.RIGHT);
                text = (currentAction.time / 2) + " x " + getString(R.string.td_each_side);

            }

            alternationView.setText(text);
        } else {
            alternationView.setVisibility(View.GONE);
        }

        videoTextView.getPaint().setUnderlineText(true);
        String introduce = WorkoutUtils.getActionIntroduce(getActivity(), currentActionInfo.id);
        WorkoutUtils.setText(introduceView, introduce);
        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure while resolving or opening the video is caught and logged, so the
                // tap cannot crash the workout screen.
                try {
                    if (!isReady()) {
                        return;
                    }
                    String videoLink = workout.getVideoUrl(getActivity());
                    WorkoutUtils.watchVideo(getActivity(), videoLink);
                    String workoutName = workout.getCurrentActionInfo().name;
                    EventTracker.logEvent(getActivity(), "DoActionActivity", "暂停界面点击看视频", "" + workoutName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Tapping the action image closes the panel, the same as the back button.
        actionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    hide();
                }
            }
        });
        updateTimeCount();

        // 设置进度条
        int numberOfTotalItems = workout.actionList.size();
        // Each action is worth 100 units, so the bar fills up to the start of the current action,
        // e.g. index 1 of 5 gives 100 of 500.
        progressBar.setMax(numberOfTotalItems * 100);
        progressBar.setProgress(workout.currentPosition * 100);
        int bgItemDividingLineWidth = (int) (getResources().getDisplayMetrics().widthPixels
                / (float) numberOfTotalItems);
        // Cleared first because setupViews runs on every show. Without this, segments would pile
        // up on each reopen.
        progressBgLayout.removeAllViews();
        for (int i = 0; i < numberOfTotalItems; i++) {
            View progressBgItemView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.td_item_progress_bg, null);
            if (i == 0) {
                progressBgItemView.setLayoutParams(
                        new ViewGroup.LayoutParams(bgItemDividingLineWidth,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                progressBgItemView.findViewById(R.id.td_divide_line)
                        .setVisibility(View.GONE);
            } else if (i == numberOfTotalItems - 1) {
                // The last segment takes the leftover pixels, e.g. 720 px over 7 actions gives 102
                // per segment and 720 - 6 × 102 = 108 for the last.
                int widthForLastDividingLine =
                        getResources().getDisplayMetrics().widthPixels
                                - (numberOfTotalItems - 1) * bgItemDividingLineWidth;
                progressBgItemView.setLayoutParams(
                        new ViewGroup.LayoutParams(widthForLastDividingLine,
                                ViewGroup.LayoutParams.MATCH_PARENT));

            } else {
                progressBgItemView.setLayoutParams(
                        new ViewGroup.LayoutParams(bgItemDividingLineWidth,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }
            progressBgLayout.addView(progressBgItemView);
        }
        //显示广告
        BannerAdManager.getInstance().showBanner(getActivity(), nativeAdLayout);

        BannerAdManager.getInstance().setListener(new BannerAdManager.AdLoadedListener() {
            @Override
            public void onAdLoaded() {

                try {
                    if (isAdded()) {
                        BannerAdManager.getInstance().showBanner(getActivity(), nativeAdLayout);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Binds the pause panel's views, whose ids carry the _pause suffix, so they do not collide
     * with views a subclass binds for its own screen.
     */
    private void bindViews() {
        actionImageView = (ImageView) findView(R.id.iv_action_imgs_pause);
        progressBgLayout = (LinearLayout) findView(R.id.td_progress_bg_layout_pause);
        progressBar = (ProgressBar) findView(R.id.td_progress_pause);
        timeCountView = (TextView) findView(R.id.td_time_count_pause);
        backButton = (ImageButton) findView(R.id.td_btn_back_pause);
        actionNameView = (TextView) findView(R.id.tv_action_pause);
        alternationView = (TextView) findView(R.id.tv_alternation_pause);
        watchVideoButton = (LinearLayout) findView(R.id.btn_watch_info_video_pause);
        videoTextView = (TextView) findView(R.id.text_video_pause);
        introduceView = (TextView) findView(R.id.tv_introduce_pause);
        nativeAdLayout = (FrameLayout) findView(R.id.native_ad_layout_pause);
    }

    /**
     * Hook that hide calls after hiding the panel. It does nothing here, and RestFragment
     * overrides it to resume counting.
     */
    protected void onPauseClosed() {
    }

    /**
     * Returns without effect when the layout has no td_sl_pause view. Otherwise the panel is
     * filled, shown, scrolled to the top and the host toolbar is hidden.
     */
    public void show() {
        if (!isReady()) {
            return;
        }
        pauseScrollView = (ScrollView) findView(R.id.td_sl_pause);
        if (pauseScrollView == null) {
            return;
        }
        setupViews();
        pauseScrollView.setVisibility(View.VISIBLE);
        // Title is "Name x 12" for counted actions or "Name 30s" when the session uses seconds.
        String actionTitle = workout.getCurrentActionInfo().name + " x " + workout.getCurrentAction().time;
        if (workout.isSecondsUnit()) {
            actionTitle = workout.getCurrentActionInfo().name + " " + workout.getCurrentAction().time + "s";
        }
        WorkoutUtils.setText(actionNameView, actionTitle);
        pauseScrollView.fullScroll(ScrollView.FOCUS_UP);
        if (getActivity() instanceof LWDoActionActivity) {
            ((LWDoActionActivity) getActivity()).hideToolbar();
        }
    }

    /**
     * Relies on show having set pauseScrollView, so hide is meant to follow a show.
     */
    public void hide() {
        if (!isReady()) {
            return;
        }
        if (imageAnimator != null) {
            imageAnimator.setPaused(true);
        }
        pauseScrollView.setVisibility(View.GONE);

        onPauseClosed();
    }


    /**
     * False before the first show, because pauseScrollView is only assigned there.
     */
    public boolean isPauseShowing() {
        return pauseScrollView != null && pauseScrollView.getVisibility() == View.VISIBLE;
    }

    /**
     * Formats seconds as mm:ss, e.g. 118 gives "01" and "58", shown as "01:58".
     */
    private void updateTimeCount() {
        int remainingSeconds = getRemainingTime();
        String minSegment = String.valueOf(remainingSeconds / 60);
        minSegment = padWithZero(minSegment);
        //秒
        String secondSegment = String.valueOf(remainingSeconds % 60);
        secondSegment = padWithZero(secondSegment);

        timeCountView.setText(minSegment + ":" + secondSegment);
    }

    /**
     * Pads to two digits, e.g. "5" becomes "05" and an empty string "00". Longer values such as
     * "123" pass through unchanged.
     */
    private String padWithZero(String segment) {
        if (segment.length() == 0) {
            segment = "00";
        } else if (segment.length() == 1) {
            segment = "0" + segment;
        }
        return segment;
    }

    /**
     * Counts a non-"s" action as 4 seconds per unit, subtracts the subclass's elapsed base time
     * and adds the following actions. E.g. current 10 units and a remainder of 78 with base 0
     * gives 40 + 78 = 118.
     */
    private int getRemainingTime() {
        if (!isReady())
            return 0;
        int curActionTime = 4;
        if (workout.getCurrentActionInfo().unit.equals("s")) {
            curActionTime = 1;
        }
        return curActionTime * workout.getCurrentAction().time - getBaseTime() + getRemainingSeconds(this);
    }

    protected int getBaseTime() {
        return 0;
    }

    /**
     * Sums the time of the actions after the current one, using seconds for "s" units and 4 s per
     * unit otherwise. The current action is included only when the caller is a ReadyFragment. E.g.
     * next actions of 30 s and 12 units give 30 + 48 = 78.
     */
    protected int getRemainingSeconds(Fragment caller) {
        if (!isReady()) {
            return 0;
        }
        if (workout.actionList == null) {
            return 0;
        }
        int offset = 0;
        if (caller instanceof ReadyFragment) {
            offset = 1;
        }
        int remainingSeconds = 0;
        for (int i = workout.currentPosition; i < workout.actionList.size(); i++) {
            ActionItem item = workout.actionList.get(i);
            ActionInfo actionInfo = workout.actionInfoMap.get(item.actionId);
            if (i == workout.currentPosition) {
                if (offset != 0) {
                    if (actionInfo.unit.equals("s")) {
                        remainingSeconds += item.time;
                    } else {
                        remainingSeconds += item.time * 4;
                    }
                }
            } else {
                if (actionInfo.unit.equals("s")) {
                    remainingSeconds += item.time;
                } else {
                    remainingSeconds += item.time * 4;
                }
            }
        }
        return remainingSeconds;
    }

    /**
     * Null becomes an empty string. Speech texts are lower-cased so finish callbacks can compare
     * them with the text that was queued.
     */
    protected String lowerCaseOrEmpty(String s) {
        return s != null ? s.toLowerCase() : "";
    }

    /**
     * Checks attachment, then the session, its action list, current action and current action
     * info, in that order, so later checks never touch a null session.
     */
    protected boolean isReady() {
        if (!isAdded()) {
            return false;
        }
        if (workout == null) {
            return false;
        }
        if (workout.actionList == null) {
            return false;
        }
        if (workout.getCurrentAction() == null) {
            return false;
        }
        if (workout.getCurrentActionInfo() == null) {
            return false;
        }
        return true;
    }

    /**
     * Writes into the host's savedProgress. RestFragment passes its remaining rest seconds here on
     * each tick.
     */
    public void setActivityPosition(int position) {
        if (isAdded()) {
            ((LWDoActionActivity) getActivity()).savedProgress = position;
        }
    }

    public void setOnPositionChangeListener(OnPositionChangeListener positionListener) {
        this.positionListener = positionListener;
    }

    /**
     * Stops the frame player so it does not keep running after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (imageAnimator != null) {
            imageAnimator.stop();
        }
        super.onDestroy();
    }
}
