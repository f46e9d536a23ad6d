/*
 * Loads one full-screen ad by walking a priority list of source codes taken from the thirtydaylib
 * AdConfig. Each code maps to an AdMob or Audience Network unit id from the subclass's getUnitIds.
 * The created wrapper gets a listener that forwards load, click and close to the caller's listener
 * and turns a failure into the next step of the walk. The caller's onAdFailed is called only when
 * the list is used up. isReady, show and release act on the wrapper created last.
 */
package loseweight.forwomen.workout.fitness.splash.interstitial;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cylalor.thirtydaylib.util.AdConfig;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.obrobex.fan.FanAdChecker;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 全屏广告加载器 - 负责加载和展示全屏广告
 */
public abstract class FullScreenAdLoader {
    private final String tag = "FullScreenAds";

    /**
     * Position of the next entry to try. load does not reset it, so a second load on the same
     * object continues from where the first stopped.
     */
    private int loadIndex = 0;
    private long intervalMs = 5 * 60 * 1000;
    private int maxLoads = Integer.MAX_VALUE;

    private AdUnitIds unitIds;
    private JSONArray adOrder;
    private BaseInterstitialAd currentAd;
    private AdListener listener;

    public FullScreenAdLoader() {
    }

    /**
     * 按配置的顺序加载全屏广告
     * @param context Context
     * @param listener 广告监听回调
     */
    public void load(Context context, AdListener listener) {
        // When ads are off, load returns without any callback, so the caller gets neither
        // onAdLoaded nor onAdFailed.
        if (!AdConfig.shouldShowAds(context)) {
            return;
        }
        this.unitIds = getUnitIds();
        this.listener = listener;
        try {
            // The priority value must be a JSON array of strings, e.g. ["a-h","f-h","a-l"]. If it
            // does not parse, adOrder stays null on a fresh loader and loadNext returns at once,
            // again with no callback.
            adOrder = new JSONArray(com.cylalor.thirtydaylib.data.AdConfig.getAdPriority(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadNext(context);
    }

    private void loadNext(Context context) {
        if (context == null || unitIds == null || adOrder == null) {
            return;
        }

        // Example: with ["a-h","f-l"], a failed a-h load calls loadNext at index 1. If f-l fails
        // too, the index reaches 2, equal to the length, and the caller gets onAdFailed.
        if (loadIndex >= adOrder.length()) {
            // 全部加载失败
            if (listener != null) {
                listener.onAdFailed();
            }
            return;
        }

        try {
            String adId = adOrder.getString(loadIndex);
            // The index moves before the source is tried, so a failure callback, or the recursive
            // call for a skipped entry, picks up the following entry.
            loadIndex += 1;

            if (TextUtils.equals(adId, "a-h")) {
                Log.e(tag, "a-h");
                currentAd = createAdmobAd(context, unitIds.getAdmobHighId()).load(context.getApplicationContext());
            } else if (TextUtils.equals(adId, "a-l")) {
                Log.e(tag, "a-l");
                currentAd = createAdmobAd(context, unitIds.getAdmobLowId()).load(context.getApplicationContext());
            } else if (TextUtils.equals(adId, "f-h")) {
                Log.e(tag, "f-h");
                // When FanAdChecker reports Audience Network disabled, the entry is skipped by
                // recursing to the next one.
                if (FanAdChecker.isFanEnabled(context)) {
                    currentAd = createFacebookAd(context, unitIds.getFacebookHighId()).load(context.getApplicationContext());
                } else {
                    loadNext(context);
                }
            } else if (TextUtils.equals(adId, "f-l")) {
                Log.e(tag, "f-l");
                if (FanAdChecker.isFanEnabled(context)) {
                    currentAd = createFacebookAd(context, unitIds.getFacebookLowId()).load(context.getApplicationContext());
                } else {
                    loadNext(context);
                }
            } else if (TextUtils.equals(adId, "a-r")) {
                Log.e(tag, "a-r");
                currentAd = createAdmobAd(context, unitIds.getAdmobRewardId()).load(context.getApplicationContext());
            } else {
                loadNext(context);
            }
        } catch (JSONException e) {
            // If an entry cannot be read as a string, the index has not moved yet. The exception
            // is logged and the walk stops with no callback.
            e.printStackTrace();
        }
    }

    private AdmobInterstitialAd createAdmobAd(Context context, String id) {
        // The shared wrapper gets a new listener on each call, so only the loader that created it
        // most recently receives its callbacks.
        return AdmobInterstitialAd.getInstance(context.getApplicationContext(), id, new AdListener() {
            @Override
            public void onAdLoaded() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            // This source's failure is not passed up; the walk moves on to the next priority
            // entry.
            @Override
            public void onAdFailed() {
                loadNext(context);
            }
        });
    }

    private FacebookInterstitialAd createFacebookAd(Context context, String id) {
        return FacebookInterstitialAd.getInstance(context.getApplicationContext(), id, new AdListener() {
            @Override
            public void onAdLoaded() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            // Same forwarding as the AdMob listener: a failure moves on to the next entry.
            @Override
            public void onAdFailed() {
                loadNext(context);
            }
        });
    }

    /**
     * 广告数据是否已就绪
     * @param context Context
     * @return 是否就绪
     */
    public boolean isReady(Context context) {
        return currentAd != null && currentAd.isReady(context);
    }

    /**
     * 显示广告
     * @param context Context
     * @return 是否显示成功
     */
    public boolean show(Context context) {
        boolean showSuccess;
        // A null currentAd, as before load or when ads are off, returns false without logging.
        if (currentAd == null) {
            showSuccess = false;
        } else {
            showSuccess = currentAd.show(context);
            if (showSuccess) {
                EventTracker.logEvent(context, "Splash", "广告显示成功", "");
            } else {
                EventTracker.logEvent(context, "Splash", "广告显示失败", "");
            }
        }
        return showSuccess;
    }

    /**
     * 释放广告资源
     */
    public void release() {
        // Releases the wrapper's ad and clears its listener, but currentAd itself is kept. Because
        // wrappers are shared, this also affects any other loader using the same wrapper.
        if (currentAd != null) {
            currentAd.release();
        }
    }

    /**
     * 获取广告单元ID配置，由子类实现
     * @return AdUnitIds 广告单元ID
     */
    public abstract AdUnitIds getUnitIds();
}
