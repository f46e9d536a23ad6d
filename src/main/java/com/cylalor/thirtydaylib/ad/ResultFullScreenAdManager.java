/*
 * Loads and shows the full-screen ad for the result page. loadFullScreen replaces the held
 * FullScreenAd when it is not loaded or when the show interval has passed. The ad's callbacks
 * record the show time, log clicks and, on close, notify the AdClosedListener and destroy the ad.
 * showFullScreen shows whatever ad is held and stores the time under the last_show_full_time
 * preference, the same key the start-page manager writes.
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

public class ResultFullScreenAdManager {
    private static ResultFullScreenAdManager instance;
    private FullScreenAd fullScreenAd;
    private AdClosedListener listener = null;
    private long lastShownTime = 0;

    public static synchronized ResultFullScreenAdManager getInstance() {
        if (instance == null) {
            instance = new ResultFullScreenAdManager();
        }
        return instance;
    }

    /**
     * A failed load leaves fullScreenAd set but not loaded, so the next call replaces it.
     */
    public void loadFullScreen(Activity activity) {
        // Reloads when no loaded ad is held, or when more than AdConfig.adIntervalMillis has
        // passed since the last show. Because lastShownTime starts at 0, the first call always
        // counts as timed out.
        boolean isTimeout = System.currentTimeMillis() - lastShownTime > AdConfig.adIntervalMillis;
        boolean isReady = fullScreenAd != null && fullScreenAd.isLoaded();
        if (!isReady || isTimeout) {
            // The ad held so far is destroyed first, so at most one is held and its close
            // callback cannot drop the new one.
            closeFullScreen(activity);

            FullScreenAdListener listener = new FullScreenAdListener() {
                @Override
                public void onAdLoadFailed(Context context, AdError adError) {

                }

                @Override
                public void onAdClicked(Context context) {
                    EventTracker.logAdClick(context, "fullScreen", "Full Screen", "click", "30天结果页");
                }

                @Override
                public void onAdShown(Context context) {
                    // Only an actual show resets the timeout. If adIntervalMillis were 60000, a
                    // call 30 s after a show would keep a loaded ad.
                    lastShownTime = System.currentTimeMillis();
                }

                @Override
                public void onAdClosed(Context context) {
                    // The outer field is named explicitly because the local variable listener
                    // hides it inside this method.
                    if (ResultFullScreenAdManager.this.listener != null) {
                        ResultFullScreenAdManager.this.listener.onAdClosed();
                    }
                    // The ad is destroyed on close, so loadFullScreen must run again before the
                    // next show can succeed.
                    closeFullScreen(activity);
                }
            };
            AdLoader adLoader = new AdLoader(listener);

            fullScreenAd = new FullScreenAd(activity, AdConfig.addSecondaryAds(activity, adLoader));
        }
    }

    /**
     * Any stored time earlier than now passes the check: last=1000 and cur=5000 give 4000 > 0.
     * Returns false with no ad held, otherwise whatever show() returns. The preference is written
     * only after a successful show.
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
        // Works with nothing held; the field is cleared in either case.
        if (fullScreenAd != null) {
            fullScreenAd.destroy(activity);
        }
        fullScreenAd = null;
    }

    public void setListener(AdClosedListener listener) {
        this.listener = listener;
    }

    public interface AdClosedListener {
        void onAdClosed();
    }
}
