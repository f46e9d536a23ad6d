/*
 * Decides when the splash full-screen ad may load and show, and owns the FullScreenAdLoader that
 * does the work. showSplash starts a new load unless a fresh, unshown loader already exists.
 * showAd later shows that ad and saves the show time in AdPrefs. Both methods refuse to act while
 * the time since that saved show is below the configured interval. Ad callbacks log events, and on
 * close or failure they release the loader; close also notifies the SplashCloseListener. Config
 * values come from the "splashAd" object in the AdPrefs ad-config JSON and are cached in fields
 * after the first read.
 */
package loseweight.forwomen.workout.fitness.splash;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.cylalor.thirtydaylib.util.AdConfig;
import com.cylalor.thirtydaylib.util.AdLogger;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.obrobex.baseadlib.prefs.AdPrefs;

import loseweight.forwomen.workout.fitness.splash.interstitial.AdListener;
import loseweight.forwomen.workout.fitness.splash.interstitial.DefaultFullScreenSource;
import loseweight.forwomen.workout.fitness.splash.interstitial.FullScreenAdLoader;

import org.json.JSONObject;

public class SplashAdManager {

    private static SplashAdManager instance;

    // 单例
    public static synchronized SplashAdManager getInstance() {
        if (instance == null) {
            instance = new SplashAdManager();
        }
        return instance;
    }

    private FullScreenAdLoader fullScreenAd;
    public SplashCloseListener listener;

    /**
     * -1 means not yet read. A config read replaces it with the JSON's "show_ad" value, or 0 when
     * that key is absent.
     */
    private int showAdFlag = -1;
    /**
     * 0 means not yet read; getShowInterval fills it on its first call, with a default of 300000
     * ms.
     */
    private int intervalMs = 0;
    private int stopTimeMs = 0;
    private int showSplashFlag = -1;

    /**
     * Set by a successful showAd, so the next showSplash loads a new ad instead of reusing the
     * shown one.
     */
    public boolean adShown = false;
    private long lastLoadTime = 0;

    public interface SplashCloseListener {
        void onClosed();
    }

    public void setListener(SplashCloseListener listener) {
        this.listener = listener;
    }

    // 加载启动页全屏广告
    public synchronized boolean showSplash(final Activity activity) {
        // Example: with the default 300000 ms interval and an ad shown 120000 ms ago, 120000 <
        // 300000, so no load starts and false is returned.
        if (System.currentTimeMillis() - getLastShowTime(activity) < getShowInterval(activity)) {
            return false; // 仍在间隔时间内，不加载广告
        }

        // A loaded ad older than AdConfig.adIntervalMillis is replaced. lastLoadTime starts at 0,
        // so the first call always loads; it is set when a load starts, so a pending load is kept.
        boolean forceRefresh = System.currentTimeMillis() - lastLoadTime > AdConfig.adIntervalMillis;
        // release runs before the new loader is created, so the old ad's wrapper drops its SDK ad
        // and listener.
        if (fullScreenAd == null || adShown || forceRefresh) {
            release();
            adShown = false;
            lastLoadTime = System.currentTimeMillis();
            fullScreenAd = new DefaultFullScreenSource();
            // If AdConfig.shouldShowAds is false, load returns without calling any listener
            // method. This method still returns true, and fullScreenAd stays non-null.
            fullScreenAd.load(activity, new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Set again on a successful load; forceRefresh and isAdReady measure the ad's
                    // age from here.
                    lastLoadTime = System.currentTimeMillis();
                    Log.e("Ads", "onInterstitialAdLoad");
                    EventTracker.logEvent(activity, "Splash", "广告加载成功", "");
                    AdLogger.init();
                    AdLogger.log(activity, "SplashM - onInterstitialAdLoad");
                }

                @Override
                public void onAdClicked() {
                    Log.e("Ads", "onInterstitialAdClicked");
                    EventTracker.logEvent(activity, "Splash", "广告点击", "");
                    AdLogger.init();
                    AdLogger.log(activity, "SplashM - onInterstitialAdClicked");
                }

                // The close listener is notified before the loader is released. release is wrapped
                // so that an exception from it is logged and the log calls after it still run.
                @Override
                public void onAdClosed() {
                    EventTracker.logEvent(activity, "Splash", "广告关闭", "");
                    if (listener != null) {
                        listener.onClosed();
                    }
                    try {
                        release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("Ads", "onInterstitialAdClosed");
                    AdLogger.init();
                    AdLogger.log(activity, "SplashM - onInterstitialAdClosed");
                }

                // This runs only after FullScreenAdLoader has used up its priority list, since
                // failures of single sources are handled inside it. Releasing sets fullScreenAd to
                // null, so the next showSplash starts over.
                @Override
                public void onAdFailed() {
                    EventTracker.logEvent(activity, "Splash", "广告加载失败", "");
                    Log.e("Ads", "onInterstitialAdFailed");
                    AdLogger.init();
                    AdLogger.log(activity, "SplashM - onInterstitialAdFailed");
                    try {
                        release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return true;
    }

    // 显示广告
    public boolean showAd(Context context) {
        // The same interval gate as showSplash, read from the same saved time, so a show is
        // refused inside the interval even when an ad is ready.
        if (System.currentTimeMillis() - getLastShowTime(context) < getShowInterval(context)) {
            return false;
        }
        // Only a successful show saves the time and sets adShown.
        if (fullScreenAd != null && fullScreenAd.show(context)) {
            saveShowTime(context);
            adShown = true;
            return true;
        }
        return false;
    }

    // 广告是否准备好
    public boolean isAdReady(Context context) {
        // An ad loaded more than AdConfig.adIntervalMillis ago counts as not ready, even if the
        // wrapper still holds it.
        boolean expired = System.currentTimeMillis() - lastLoadTime > AdConfig.adIntervalMillis;
        if (expired) {
            return false;
        }
        return fullScreenAd != null && fullScreenAd.isReady(context);
    }

    // 是否已请求过广告
    public boolean hasRequestedAd(Context context) {
        // True whenever a loader object exists, including one that is still loading. context is
        // not used.
        return fullScreenAd != null;
    }

    // 释放
    public synchronized void release() {
        if (fullScreenAd != null) {
            fullScreenAd.release();
            fullScreenAd = null;
        }
    }

    private long getLastShowTime(Context context) {
        return AdPrefs.getPrefs(context).getLong("last_splash_ad_show_time", 0L);
    }

    private void saveShowTime(Context context) {
        // commit writes synchronously, so the time is stored before showAd returns; AdShowCounter
        // uses apply instead.
        AdPrefs.getPrefs(context).edit()
                .putLong("last_splash_ad_show_time", System.currentTimeMillis())
                .commit();
    }

    // ------------------------------------------------------------------
    // 配置读取方法
    // ------------------------------------------------------------------
    private String getSplashConfig(Context context) {
        // Returns the "splashAd" object as a string. It returns "" when the stored config is
        // empty, is not JSON or lacks that key.
        String config = AdPrefs.getAdConfigJson(context);
        if (!config.equals("")) {
            try {
                JSONObject configObj = new JSONObject(config);
                return configObj.getJSONObject("splashAd").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Config is read only while intervalMs is 0. The defaults are set before parsing, so if
     * parsing "" throws, the interval stays 300000 ms, stopTimeMs stays 3500 ms and both flags
     * stay -1. A stored show_interval of 0 makes every call parse again.
     */
    public int getShowInterval(Context context) {
        if (intervalMs == 0) {
            try {
                intervalMs = 5 * 60 * 1000;
                stopTimeMs = (int) (3.5f * 1000);
                String json = getSplashConfig(context);
                JSONObject jsonObject = new JSONObject(json);
                intervalMs = jsonObject.optInt("show_interval", 5 * 60 * 1000);
                stopTimeMs = jsonObject.optInt("splash_stop_time", (int) (3.5f * 1000));
                showAdFlag = jsonObject.optInt("show_ad", 0);
                showSplashFlag = jsonObject.optInt("show_splash", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return intervalMs;
    }

    public int getStopTime(Context context) {
        // Usually already filled by getShowInterval. A configured splash_stop_time of 0 causes a
        // reparse on each call.
        if (stopTimeMs == 0) {
            loadConfig(context);
        }
        return stopTimeMs;
    }

    public boolean isAdEnabled(Context context) {
        // With no readable config the flag stays -1, so each call parses again and the method
        // returns true.
        if (showAdFlag == -1) {
            loadConfig(context);
        }
        // show_ad=1 表示关闭广告
        return showAdFlag != 1;
    }

    public boolean isSplashEnabled(Context context) {
        if (showSplashFlag == -1) {
            loadConfig(context);
        }
        // show_splash=1 时返回 false
        return showSplashFlag != 1;
    }

    /**
     * Same parsing as getShowInterval but without the guard. It resets all four fields, so calling
     * it also refreshes the cached interval.
     */
    private void loadConfig(Context context) {
        try {
            intervalMs = 5 * 60 * 1000;
            stopTimeMs = (int) (3.5f * 1000);
            String json = getSplashConfig(context);
            JSONObject jsonObject = new JSONObject(json);
            intervalMs = jsonObject.optInt("show_interval", 5 * 60 * 1000);
            stopTimeMs = jsonObject.optInt("splash_stop_time", (int) (3.5f * 1000));
            showAdFlag = jsonObject.optInt("show_ad", 0);
            showSplashFlag = jsonObject.optInt("show_splash", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
