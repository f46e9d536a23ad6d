/*
 * Entry screen of the recipes module: it hosts the thirty-days fragment, shows a diet-type dialog
 * on the first visit, and puts an animated image in the action bar that opens a full-screen
 * overlay ad. Leaving goes through goBack, which starts RecipesConfig.nextActivityClass and
 * finishes, because launch has already finished the screen that opened this one. The menu image
 * runs in a loop: each end of the animation reposts a start, onPause tears the animator down and
 * onResume builds a new one. funnyAdController is shared by the click handler, the close listener,
 * the back key and onDestroy, and whichever of them closes it sets it back to null.
 */
package com.zj.lib.recipes;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zj.lib.recipes.ads.FullScreenAd;
import com.zj.lib.recipes.ads.funny.DefaultFunnyAd;
import com.zj.lib.recipes.ads.funny.FunnyAdCloseListener;
import com.zj.lib.recipes.diet.DietTypeDialog;
import com.zj.lib.recipes.fragment.RecipesThirtyDaysFragment;
import com.zj.lib.recipes.prefs.RecipesPrefs;
import com.zj.lib.recipes.util.AnalyticsTracker;
import com.zj.lib.recipes.util.FragmentHelper;
import com.zj.lib.recipes.util.RecipesAnalytics;
import com.zj.lib.recipes.util.WindowUtils;

public class RecipesMainActivity extends ToolbarActivity {

    /**
     * Set in onCreateOptionsMenu and null before then, which is why the onPause and onResume
     * runnables check it.
     */
    private MenuItem appWallMenuItem;
    private Animator menuAnimator;
    /**
     * Guards startMenuAnimation against adding a second listener while running; only
     * stopMenuAnimation resets it.
     */
    private boolean menuAnimating = false;

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread after
     * the current callback returns.
     */
    private Handler handler = new Handler();
    private FrameLayout funnyAdContainer;
    private DefaultFunnyAd funnyAdController;

    /**
     * The activity is started first and the transition is overridden right after it, as
     * overridePendingTransition requires. The caller is then finished, so it does not stay on the
     * back stack.
     */
    public static void launch(Activity ctx) {
        ctx.startActivity(new Intent(ctx, RecipesMainActivity.class));
        if (RecipesConfig.startTransitionRes != null) {
            ctx.overridePendingTransition(RecipesConfig.startTransitionRes[0],
                    RecipesConfig.startTransitionRes[1]);
        }
        ctx.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recipes_main;
    }

    @Override
    protected void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.recipes_diet_plan);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected String getScreenName() {
        return "食谱入口页";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        funnyAdContainer = (FrameLayout) findViewById(R.id.ly_funny_ad);

        FragmentHelper.replaceFragment(getSupportFragmentManager(), R.id.container, RecipesThirtyDaysFragment.newInstance(), "食谱入口页");

        // The flag defaults to true and is cleared right after the dialog is shown, so the dialog
        // appears once even if the user dismisses it without choosing.
        if (RecipesPrefs.getBoolean(this, "SHOW_CHOOSE_DIET_TYPE_WHEN_FIRST_COME_IN", true)) {
            new DietTypeDialog().show(this, null);
            RecipesPrefs.setBoolean(this, "SHOW_CHOOSE_DIET_TYPE_WHEN_FIRST_COME_IN", false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        int id = item.getItemId();
        if (id == android.R.id.home) {
            goBack();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the overlay ad is open, back only closes it and restores fullscreen. The key is
        // consumed, so the screen stays. Otherwise the first key-down leaves and the key is
        // consumed too, so repeats and the default back handling start nothing more.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (funnyAdController != null) {
                WindowUtils.setStatusBarVisible(this, true);
                funnyAdController.close(this);
                funnyAdController = null;
                return true;
            }
            if (!isFinishing()) {
                goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        AnalyticsTracker.logEvent(RecipesMainActivity.this, "食谱入口页", "点击返回", "");
        RecipesAnalytics.getInstance().track("食谱入口页-点击返回");
        // Goes forward to the configured class instead of returning, since no previous recipe
        // screen remains on the stack.
        Intent intent = new Intent(this, RecipesConfig.nextActivityClass);
        startActivity(intent);
        if (RecipesConfig.finishTransitionRes != null) {
            this.overridePendingTransition(RecipesConfig.finishTransitionRes[0], RecipesConfig.finishTransitionRes[1]);
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.recipes_menu_main, menu);

        appWallMenuItem = menu.findItem(R.id.action_appwall);

        if (RecipesConfig.funnyAdEnabled) {
            // The image is built in a posted runnable that runs after this method returns. If the
            // menu has no action_appwall item, the null dereference in setActionView is caught and
            // logged, and no image is shown.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ImageView imageView = new ImageView(RecipesMainActivity.this);
                        imageView.setImageResource(RecipesConfig.funnyAdImageRes);
                        // The animation is bound to the view before it becomes the action view.
                        // menuAnimating then blocks the onResume post from starting a second one.
                        startMenuAnimation(imageView);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsTracker.logEvent(RecipesMainActivity.this, "食谱入口页", "点击情趣广告", "");
                                RecipesAnalytics.getInstance().track("食谱入口页-点击情趣广告");
                                showFunnyAd();
                            }
                        });
                        // Padding is applied on the left and right only; top and bottom stay at 0.
                        int padding = getResources().getDimensionPixelSize(R.dimen.recipes_video_list_tab_action_padding);
                        imageView.setPadding(padding, 0, padding, 0);
                        appWallMenuItem.setActionView(imageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // With the ad disabled, the menu item is hidden rather than left empty.
            if (appWallMenuItem != null) {
                appWallMenuItem.setVisible(false);
            }
        }

        return true;
    }

    @Override
    protected void onPause() {
        // Stopping is posted, so it runs after onPause returns. It reads the current action view,
        // because the animator may already be null.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (appWallMenuItem != null && appWallMenuItem.getActionView() != null) {
                    stopMenuAnimation(appWallMenuItem.getActionView());
                }
            }
        });
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // stopMenuAnimation nulled the animator, so this call loads a fresh one bound to the
        // current action view.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (appWallMenuItem != null && appWallMenuItem.getActionView() != null) {
                    startMenuAnimation(appWallMenuItem.getActionView());
                }
            }
        });
        // A full-screen ad is requested on every resume; onDestroy releases it with closeAd.
        FullScreenAd.getInstance().showAd(this, null);
    }

    /**
     * The status bar is hidden while the ad shows. The close listener, the back key and onDestroy
     * all turn it back on or release it and null the controller, so the next click builds a fresh
     * one.
     */
    private void showFunnyAd() {
        // A click while the overlay is already open reuses the same controller instead of creating
        // a second one.
        if (funnyAdController == null) {
            funnyAdController = new DefaultFunnyAd(this, new FunnyAdCloseListener() {
                @Override
                public void onAdClosed() {
                    WindowUtils.setStatusBarVisible(RecipesMainActivity.this, true);
                    if (funnyAdController != null) {
                        funnyAdController.close(RecipesMainActivity.this);
                        funnyAdController = null;
                    }
                }
            });
        }
        // The status bar is hidden before showing; each of the three close paths makes it visible
        // again.
        WindowUtils.setStatusBarVisible(this, false);
        funnyAdController.show(this, funnyAdContainer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The overlay is released if it is still open when the activity is destroyed, so no
        // controller outlives it.
        if (funnyAdController != null) {
            funnyAdController.close(this);
            funnyAdController = null;
        }
        FullScreenAd.getInstance().closeAd(this);
    }

    /**
     * The target is bound only when the animator is first loaded, so animating a different view
     * requires stopMenuAnimation first, which nulls the animator.
     */
    private void startMenuAnimation(View imageView) {
        if (imageView == null) {
            return;
        }
        if (menuAnimating) {
            return;
        }
        menuAnimating = true;

        if (menuAnimator == null) {
            menuAnimator = AnimatorInflater.loadAnimator(RecipesMainActivity.this, R.animator.recipes_menu_anim);
            menuAnimator.setTarget(imageView);
        }
        menuAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                try {
                    if (handler != null) {
                        // The start delay of 1000 ms set below stays on the animator, so each
                        // restart begins about 1500 ms after the previous end: 500 ms here plus
                        // the 1000 ms delay.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (animator != null) {
                                        animator.start();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Checked so that a call while the animator is already started or waiting out its delay
        // does not restart it.
        if (!menuAnimator.isStarted()) {
            menuAnimator.setStartDelay(1000);
            menuAnimator.start();
        }
    }

    private void stopMenuAnimation(View imageView) {
        try {
            if (menuAnimator != null) {
                // Listeners are removed before end(), so the end callback that end() fires cannot
                // post another restart.
                menuAnimator.removeAllListeners();
                menuAnimator.end();
                menuAnimator.cancel();
                // Nulled so that the next startMenuAnimation inflates a new animator and binds it
                // to whatever view it gets.
                menuAnimator = null;
            }
            menuAnimating = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
