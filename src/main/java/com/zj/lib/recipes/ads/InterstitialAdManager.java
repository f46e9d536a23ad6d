package com.zj.lib.recipes.ads;

import android.app.Activity;
import android.content.Context;

import com.zj.lib.recipes.RecipesConfig;
import com.zj.lib.recipes.prefs.AdConfig;
import com.zj.lib.recipes.prefs.RecipesPrefs;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdLoader;
import com.obrobex.baseadlib.ads.interstitial.InterstitialAd;
import com.obrobex.baseadlib.ads.listener.InterstitialListener;

/**
 * Loads one interstitial per subclass and tells the dismiss listener when the ad is closed.
 * Subclasses give the tag and reset their own singleton.
 */
public abstract class InterstitialAdManager {

    private InterstitialAd ad;
    private AdDismissListener listener;

    public void showAd(final Activity activity, AdDismissListener adListener) {
        // With the flag off, nothing is loaded and the listener is not replaced.
        if(RecipesConfig.funnyAdEnabled) {

            if (ad != null && ad.isLoading()) {
                // A load still in flight is kept until the timeout passes. After that it is
                // destroyed and a new one is started by this same manager, which stays the
                // singleton.
                if (!isReloadDue(activity)) {
                    return;
                }
                ad.destroy(activity);
                ad = null;
            }
            // A null argument keeps the listener from an earlier call.
            if (adListener != null) {
                this.listener = adListener;
            }

            getAdTag();

            AdLoader adLoader = new AdLoader(new InterstitialListener() {
                @Override
                public void onAdClicked(Context context) {
                }

                @Override
                public void onAdLoaded(Context context) {

                }

                @Override
                public void onAdClosed(Context context) {
                    // Only a close notifies the listener. A failed load calls nothing, so callers
                    // waiting on dismissal get no callback.
                    if (listener != null) {
                        listener.onAdDismissed();
                    }
                }

                @Override
                public void onAdLoadFailed(Context context, AdError error) {

                }
            });
            ad = new InterstitialAd(activity, com.cylalor.thirtydaylib.util.AdConfig.addThirdPartyAds(activity, adLoader));

            // Stamped when the load starts, not when it finishes. The key is a literal, so every
            // subclass shares one timestamp.
            RecipesPrefs.setLong(activity, "last_interstitial_ad_load_time", System.currentTimeMillis());
        }
    }

    public void setListener(AdDismissListener adListener) {
        this.listener = adListener;
    }

    /**
     * Drops the listener only while it is still the given one, so a newer screen's listener stays.
     */
    public void clearListener(AdDismissListener adListener) {
        if (this.listener == adListener) {
            this.listener = null;
        }
    }

    public abstract String getAdTag();

    public boolean isAdLoaded(Context context) {
        if (ad != null) {
            return ad.isLoaded();
        }
        return false;
    }

    /**
     * Shows the loaded ad; true when it shows, and its close then reaches the dismiss listener.
     */
    public boolean show() {
        return ad != null && ad.show();
    }

    public abstract void clearInstance();

    /**
     * Also resets the subclass singleton, so the next getInstance builds a new manager.
     */
    public void closeAd(Activity context) {
        if (ad != null) {
            ad.destroy(context);
            ad = null;
        }
        clearInstance();
    }

    private boolean isReloadDue(Context context) {
        // With no stored time, lastLoadTime is 0, so a reload is always due.
        long lastLoadTime = RecipesPrefs.getLong(context, "last_interstitial_ad_load_time", 0L);
        // With the default timeout of 3,300,000 ms, a load started 56 minutes ago counts as due.
        return System.currentTimeMillis() - lastLoadTime > AdConfig.getTimeoutInterval(context);
    }

    public interface AdDismissListener {
        void onAdDismissed();
    }
}
