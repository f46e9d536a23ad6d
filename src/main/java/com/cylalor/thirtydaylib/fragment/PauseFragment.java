/*
 * Pause screen of a running workout, built on TimerPauseFragment's activity, workout and
 * isReady(). initViews fills the screen once: the background, the exercise's frame player, the
 * "n/total name" label and the banner, and then it queues the segmented progress bar. The resume
 * button hands control back to LWDoActionActivity.showCurrentFragment and reports how long the
 * screen was open. pauseAnimation, resumeAnimation and onDestroy act only on the frame player.
 */
package com.cylalor.thirtydaylib.fragment;

import android.os.Handler;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylalor.exerciseanalytics_lib.ExerciseAnalytics;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.activity.LWDoActionActivity;
import com.cylalor.thirtydaylib.ad.BannerAdManager;
import com.cylalor.thirtydaylib.data.ImageUriLoader;
import com.cylalor.thirtydaylib.model.ActionList;
import com.cylalor.thirtydaylib.util.ActionPlayer;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.WorkoutUtils;

public class PauseFragment extends TimerPauseFragment {

    private ProgressBar progressBar;
    private LinearLayout progressBgLayout;
    private TextView timeView;
    private ImageView resumeButton;
    private TextView exerciseNameView;
    private ImageView exerciseImageView;
    private CardView nativeAdCard;
    private LinearLayout rootLayout;

    /**
     * Stays null when isReady() is false or when building it ran out of memory, which is why every
     * use checks for null.
     */
    private ActionPlayer imageAnimator;
    /**
     * Taken at the start of initViews, before the isReady check, so the reported pause counts from
     * when the view was set up.
     */
    private long pauseStartTime;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pause;
    }

    @Override
    public void findViews() {
        progressBar = (ProgressBar) findView(R.id.td_progress);
        progressBgLayout = (LinearLayout) findView(R.id.td_progress_bg_layout);
        timeView = (TextView) findView(R.id.tv_time);
        resumeButton = (ImageView) findView(R.id.btn_resume);
        exerciseNameView = (TextView) findView(R.id.tv_exercise);
        exerciseImageView = (ImageView) findView(R.id.iv_exercise);
        nativeAdCard = (CardView) findView(R.id.ly_native_ad);
        rootLayout = (LinearLayout) findView(R.id.ly_root);
    }

    @Override
    public void initViews() {
        super.initViews();
        pauseStartTime = System.currentTimeMillis();
        // Decoding the background can run out of memory; the error is caught so the screen still
        // opens without that background.
        try {
            rootLayout.setBackgroundResource(R.drawable.bg_exercise_rest);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // When not ready, nothing below runs: there are no frames, no resume handler, no label, no
        // banner and no progress bar.
        if (!isReady()) {
            return;
        }

        float scale = activity.getResources().getDisplayMetrics().density;

        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels - (int) (scale * 25.0f);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The image view gets a fixed size of 98 by 86 dp, and the same pixel size is passed to
        // ActionPlayer.
        ViewGroup.LayoutParams params = exerciseImageView.getLayoutParams();
        params.height = WorkoutUtils.dpToPx(getActivity(), 86f);
        params.width = WorkoutUtils.dpToPx(getActivity(), 98f);
        exerciseImageView.setLayoutParams(params);

        //更新动作图片
        try {
            ActionList resources = ImageUriLoader.getUriBundle(getActivity(),
                    workout.currentAction.actionId);
            imageAnimator = new ActionPlayer(activity, exerciseImageView, resources,
                    params.width, params.height);
            // Shows the first frame at once, then unpauses the player.
            imageAnimator.showFirstFrame();
            imageAnimator.setPaused(false);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }


        // The pause length is the current time minus pauseStartTime: a view set up at 10,000 ms
        // and tapped at 25,500 ms gives 15,500 ms, which is sent with the day, the 0-based
        // position and the action id.
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent(activity, "暂停界面", "点击play", "");
                // Any exception, such as a host that is not LWDoActionActivity, is printed and
                // swallowed, and the pause is then not reported.
                try {
                    ((LWDoActionActivity) getActivity()).showCurrentFragment();
                    //统计暂停时间
                    long pauseDuration = System.currentTimeMillis() - pauseStartTime;
                    ExerciseAnalytics.trackPause(getActivity(), pauseDuration,
                            new String[]{"exercise", "" + WorkoutUtils.getCurrentDay(getActivity()),
                                    "" + workout.currentPosition, "" + workout.currentAction.actionId});
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        int numberOfTotalItems = workout.actionList.size();
        // The position is 0-based, so the third of ten exercises, named Squats, reads "3/10
        // Squats".
        exerciseNameView.setText((workout.currentPosition + 1) + "/"
                + String.valueOf(numberOfTotalItems) + " " + workout.getCurrentActionInfo().name);

        // showBanner returns true when it could place a banner now, and only then is the card made
        // visible here.
        boolean nativeAdShown = BannerAdManager.getInstance().showBanner(activity, nativeAdCard);
        if(nativeAdShown) {
            nativeAdCard.setVisibility(View.VISIBLE);
        }

        // For a banner that finishes loading later, the listener makes the card visible and places
        // the ad.
        BannerAdManager.getInstance().setListener(new BannerAdManager.AdLoadedListener() {
            @Override
            public void onAdLoaded() {
                try {
                    // Skips a load that completes after the fragment has left its activity.
                    if (isAdded()) {
                        nativeAdCard.setVisibility(View.VISIBLE);
                        BannerAdManager.getInstance().showBanner(activity, nativeAdCard);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        //更新进度条
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Posted to the current thread's queue, so the bar is built after onViewCreated
                // returns; setupProgressBar checks isReady again.
                setupProgressBar();

            }
        });

    }

    @Override
    public void invalidateProgressView() {
        super.invalidateProgressView();
    }

    @Override
    public void pauseAnimation() {
        if (imageAnimator != null) {
            // Only freezes the frames; resumeAnimation rewinds to the first frame before playing
            // again.
            imageAnimator.setPaused(true);
        }
    }

    @Override
    public void resumeAnimation() {
        if (imageAnimator != null) {
            imageAnimator.showFirstFrame();
            imageAnimator.setPaused(false);
        }
    }

    @Override
    public void onDestroy() {
        if (imageAnimator != null) {
            imageAnimator.stop();
        }
        super.onDestroy();
    }

    private void setupProgressBar() {
        if (isReady()) {
            // 设置进度条
            int numberOfTotalItems = workout.actionList.size();
            // Each exercise is worth 100 units, so the bar fills by whole exercises: 10 exercises
            // at position 3 give 300 of 1000, which is 30 percent.
            progressBar.setMax(numberOfTotalItems * 100);
            progressBar.setProgress(workout.currentPosition * 100);

            // The segment width is the screen width divided by the count and truncated: 1080 px
            // over 7 exercises gives 154 px.
            int bgItemDividingLineWidth = (int) (getResources().getDisplayMetrics().widthPixels
                    / (float) numberOfTotalItems);
            for (int i = 0; i < numberOfTotalItems; i++) {
                // Inflated without a parent, so the item's own layout params are dropped, and each
                // branch sets the width and full height explicitly.
                View progressBgItemView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.td_item_progress_bg, null);
                // With one exercise only this branch runs, which gives a single full-width segment
                // with no divider.
                if (i == 0) {
                    progressBgItemView.setLayoutParams(
                            new ViewGroup.LayoutParams(bgItemDividingLineWidth,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                    progressBgItemView.findViewById(R.id.td_divide_line).setVisibility(View.GONE);
                } else if (i == numberOfTotalItems - 1) {
                    // The last segment takes the leftover pixels so the widths add up to the
                    // screen width: 1080 minus 6 × 154 leaves 156 px.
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
        }
    }

}
