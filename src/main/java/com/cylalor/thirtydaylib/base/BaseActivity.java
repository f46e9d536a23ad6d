/*
 * Base screen for activities that fixes a start-up order and ties ads and tracking to the
 * lifecycle. onCreate applies the saved locale before super.onCreate, sets the layout from
 * getLayoutId and binds an optional toolbar, then calls initViews, initData and setListeners in
 * that order. A stopped flag swallows key and back presses while the activity is not visible;
 * onSaveInstanceState and onStop set it, and onCreate, onStart and onResume clear it. Each
 * onResume tries to create the native banner ad, and the ad manager is resumed, paused and
 * destroyed along with the activity.
 */
package com.cylalor.thirtydaylib.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zj.lib.tts.TtsManager2;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.common.PageTracker;
import com.cylalor.thirtydaylib.util.AdConfig;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.LayoutDirectionUtils;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdLoader;
import com.obrobex.baseadlib.ads.manager.AdManager;
import com.obrobex.baseadlib.ads.listener.AdListener;

public abstract class BaseActivity extends AppCompatActivity {
    public LinearLayout adContainer;
    /**
     * Set to false in onCreate when the default display is 320 pixels wide or less.
     */
    public boolean isWideScreen = true;
    /**
     * Text sent with the slow-load event in onResume; nothing in this class appends to it.
     */
    public StringBuffer timeLog = new StringBuffer();
    public long startTimeMillis = 0;
    public boolean loadingReported = false;
    protected Toolbar toolbar;
    protected AdManager adManager;
    protected String pageName = "";
    private boolean stopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pageName = getPageName();
        if (pageName == null) {
            pageName = "";
        }

        // Applied before super.onCreate and setContentView, using the stored td_locale preference,
        // or LayoutDirectionUtils' default when none is stored.
        LayoutDirectionUtils.setLocale(this, PrefUtils.getString(this, "td_locale", LayoutDirectionUtils.getDefaultLocale(this)));

        super.onCreate(savedInstanceState);

        startTimeMillis = System.currentTimeMillis();
        try {
            PageTracker.getInstance().currentPage = getClass().getSimpleName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(getLayoutId());

        // The toolbar is optional; layouts without R.id.toolbar get no support action bar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        if (getWindowManager().getDefaultDisplay().getWidth() <= 320) {
            isWideScreen = false;
        }
        // 处理启动流程
        initViews();
        initData();
        setListeners();

        stopped = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // On API 11 and later the activity counts as stopped once its state is saved, so key and
        // back presses are ignored until onStart or onResume clears the flag.
        if (Build.VERSION.SDK_INT >= 11) {
            stopped = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
        try {
            EventTracker.sendScreen(this, getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (stopped) {
            // Returning true consumes the key, so no default handling runs while stopped.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        if (!stopped) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        loadAd();
        if (adManager != null) {
            adManager.resume();
        }
        super.onResume();
        stopped = false;
        // startTimeMillis is set once in onCreate. The first resume more than 3000 ms later logs
        // timeLog and resets it to 0, so the report is sent at most once per instance. Example:
        // created at 0 and resumed at 3500 sends it; a resume at 1200 sends nothing.
        if (startTimeMillis > 0) {
            long time = System.currentTimeMillis() - startTimeMillis;
            if (time > 3000) {
                startTimeMillis = 0;
                EventTracker.logEvent(this, "耗时检查", "界面加载", timeLog.toString());
                Log.e("GA", timeLog.toString());
            }
        }
    }

    @Override
    protected void onPause() {
        if (adManager != null) {
            adManager.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adManager != null) {
            adManager.destroy(this);
            // Cleared after destroy so that later lifecycle calls skip it.
            adManager = null;
        }
        super.onDestroy();
    }

    /**
     * 页面名称
     */
    public abstract String getPageName();

    /**
     * 添加布局
     */
    public abstract int getLayoutId();

    /**
     * 初始化控件
     */
    public abstract void initViews();

    /**
     * 初始逻辑数据
     */
    public abstract void initData();

    /**
     * 添加触发事件
     */
    public abstract void setListeners();

    public void loadAd() {
        // Ads are created only when ThirtyDayManager's showLevels flag is set and TtsManager2
        // reports that it is available.
        if (!ThirtyDayManager.getInstance(getApplicationContext()).showLevels
                || !TtsManager2.getInstance().isAvailable(this)) return;
        adContainer = (LinearLayout) findViewById(R.id.ad_layout);
        // The adManager null check keeps this to one ad manager per activity, although onResume
        // calls it every time; the layout must contain R.id.ad_layout.
        if (adContainer != null && adManager == null) {
            AdLoader adLoader = new AdLoader(new AdListener() {

                @Override
                public void onAdLoad(Context context, View view) {
                    if (view != null) {
                        // Clearing first makes each newly loaded view replace any earlier one;
                        // load failures and clicks are ignored.
                        adContainer.removeAllViews();
                        adContainer.addView(view);
                    }

                }

                @Override
                public void onAdLoadFailed(Context context, AdError error) {

                }

                @Override
                public void onAdClick(Context context) {

                }
            });
            adManager = new AdManager(this, AdConfig.addNativeBannerAds(this, adLoader));
        }
    }
}
