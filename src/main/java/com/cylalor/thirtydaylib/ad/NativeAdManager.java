/*
 * Loads one ad view through AdManager2, posts ProgressEvent(2) on the default EventBus when it
 * arrives, and puts it into a caller's container on demand. showBanner keeps the same 30-second
 * swap logic and first-show timing as the banner manager. destroy releases both ad slots and drops
 * the singleton. There is no screen-width check and no listener interface here; arrival is
 * announced only through the event.
 */
package com.cylalor.thirtydaylib.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cylalor.thirtydaylib.event.ProgressEvent;
import com.cylalor.thirtydaylib.util.AdConfig;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdLoader;
import com.obrobex.baseadlib.ads.listener.BannerAdListener;
import com.obrobex.baseadlib.ads.mediation.AdManager2;

import org.greenrobot.eventbus.EventBus;

public class NativeAdManager {
    private static NativeAdManager instance;
    private AdManager2 bannerAd, nextBannerAd;
    private long lastLoadTime, lastShowTime;
    private View bannerView, nextBannerView;
    private boolean bannerShown;

    public static synchronized NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    /**
     * Ignored for a null activity, or while an ad object exists, even if its view has not arrived
     * yet.
     */
    public synchronized void loadBanner(Activity activity) {
        if (bannerAd == null && activity != null) {
            AdLoader adLoader = new AdLoader(new BannerAdListener() {
                @Override
                public void onAdLoadFailed(Context context, AdError adError) {
                }

                @Override
                public void onAdLoaded(Context context, View view) {
                    if (view != null) {
                        bannerView = view;
                        // The event carries 2, and subscribers then fetch the view through
                        // showBanner.
                        EventBus.getDefault().post(new ProgressEvent(2));
                    }
                }

                @Override
                public void onAdClicked(Context context) {
                }
            });
            bannerAd = new AdManager2(activity, AdConfig.addFirstGroupAds(activity, adLoader));
            lastLoadTime = System.currentTimeMillis();
        }
    }

    /**
     * Clears parent and detaches the view from any earlier parent before adding it. Returns true
     * only when a view was added; any exception, such as a null parent, is printed and gives
     * false.
     */
    public boolean showBanner(Activity activity, ViewGroup parent) {
        try {
            if (System.currentTimeMillis() - lastShowTime > 30 * 1000) {
                if (nextBannerView != null) {
                    // switch ad
                    if (bannerAd != null) {
                        bannerAd.destroy(activity);
                        bannerAd = null;
                    }

                    bannerAd = nextBannerAd;
                    nextBannerAd = null;
                    bannerView = nextBannerView;
                    nextBannerView = null;
                    lastShowTime = System.currentTimeMillis();
                }
            }

            if (bannerView != null) {
                // Only the first show sets lastShowTime, so later calls do not delay a swap.
                if (!bannerShown) {
                    lastShowTime = System.currentTimeMillis();
                }

                bannerShown = true;
                parent.removeAllViews();

                ViewGroup parentView = (ViewGroup) bannerView.getParent();
                if (parentView != null) {
                    parentView.removeAllViews();
                }

                parent.addView(bannerView);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * After this, getInstance creates a new manager; a caller still holding the old reference
     * keeps one with no ads.
     */
    public void destroy(Activity activity) {
        if (bannerAd != null) {
            bannerAd.destroy(activity);
            bannerAd = null;
        }
        if (nextBannerAd != null) {
            nextBannerAd.destroy(activity);
            nextBannerAd = null;
        }
        bannerView = null;
        nextBannerView = null;
        instance = null;
    }

}
