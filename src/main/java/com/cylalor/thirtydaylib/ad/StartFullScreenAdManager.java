/*
 * Loads and shows the full-screen ad for the start page in the same load, show and close cycle as
 * the result-page manager. It has its own FullScreenAd and lastShownTime but writes the same
 * last_show_full_time preference. The ad is built with AdConfig.addInterstitialAds, and clicks are
 * logged with their own page label. On close, the StartAdClosedListener is told first and then the
 * ad is destroyed.
 */
package com.cylalor.thirtydaylib.ad;

import android.app.Activity;
import android.content.Context;

import com.cylalor.thirtydaylib.util.AdConfig;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdLoader;
import com.obrobex.baseadlib.ads.listener.FullScreenAdListener;
import com.obrobex.baseadlib.ads.mediation.FullScreenAd;

public class StartFullScreenAdManager {
    private static StartFullScreenAdManager instance;
    private FullScreenAd fullScreenAd;
    private long lastShownTime = 0;
    private StartAdClosedListener listener;

    public static synchronized StartFullScreenAdManager getInstance() {
        if (instance == null) {
            instance = new StartFullScreenAdManager();
        }
        return instance;
    }

    public void loadFullScreen(Activity activity) {
        // lastShownTime starts at 0, so the first call always counts as timed out and loads.
        boolean isTimeout = System.currentTimeMillis() - lastShownTime > AdConfig.adIntervalMillis;
        boolean isReady = fullScreenAd != null && fullScreenAd.isLoaded();
        if (!isReady || isTimeout) {
            // The previous ad is destroyed before a new one is built, so at most one is held.
            closeFullScreen(activity);

            AdLoader adLoader = new AdLoader(new FullScreenAdListener() {
                @Override
                public void onAdLoadFailed(Context context, AdError adError) {

                }

                @Override
                public void onAdClicked(Context context) {
                    EventTracker.logAdClick(context, "fullScreen", "Full Screen", "click", "运动开始页面");
                }

                @Override
                public void onAdShown(Context context) {
                    // Set from the ad's own callback, so the interval counts from the moment the
                    // ad actually appeared.
                    lastShownTime = System.currentTimeMillis();
                }

                @Override
                public void onAdClosed(Context context) {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                    // After this fullScreenAd is null, and showFullScreen returns false until
                    // loadFullScreen runs again.
                    closeFullScreen(activity);
                }
            });

            fullScreenAd = new FullScreenAd(activity, AdConfig.addInterstitialAds(activity, adLoader));

        }
    }

    /**
     * Returns false with no ad held, otherwise the result of show(). The shared preference is
     * updated only when the ad appeared.
     */
    public boolean showFullScreen(Activity activity) {
        long cur = System.currentTimeMillis();
        long last = PrefUtils.getLong(activity, "last_show_full_time", 0L);
        if (cur - last > 0) {
            if (fullScreenAd != null) {
                boolean isShown = fullScreenAd.show();
                if (isShown) {
                    PrefUtils.putLong(activity, "last_show_full_time", cur);
                }
                return isShown;
            }
        }
        return false;
    }

    public void closeFullScreen(Activity activity) {
        // Works with nothing held; the field is cleared either way.
        if (fullScreenAd != null) {
            fullScreenAd.destroy(activity);
        }
        fullScreenAd = null;
    }

    public interface StartAdClosedListener {
        void onAdClosed();
    }
}
