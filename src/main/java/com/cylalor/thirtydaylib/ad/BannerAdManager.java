/*
 * Holds a displayed banner and a preloaded replacement, each with the AdManager2 that produced it.
 * showBanner swaps the replacement in once more than 30 seconds have passed since the last show.
 * loadBanner fills the first slot once, preloadBanner fills the second no sooner than 30 seconds
 * after the last load, and both notify the AdLoadedListener when a view arrives. Loading and
 * showing do nothing with a null activity or a screen narrower than 480 pixels. destroy releases
 * both ads and drops the singleton, so the next getInstance starts fresh.
 */
package com.cylalor.thirtydaylib.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.util.AdConfig;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdLoader;
import com.obrobex.baseadlib.ads.listener.BannerAdListener;
import com.obrobex.baseadlib.ads.mediation.AdManager2;

public class BannerAdManager {
    private static BannerAdManager instance;
    /**
     * bannerAd and bannerView are the slot being shown; nextBannerAd and nextBannerView hold the
     * preloaded ad until showBanner promotes it.
     */
    private AdManager2 bannerAd, nextBannerAd;
    /**
     * Milliseconds since the epoch. lastLoadTime throttles preloadBanner, and lastShowTime
     * throttles the swap in showBanner.
     */
    private long lastLoadTime, lastShowTime;
    private View bannerView, nextBannerView;
    private boolean bannerShown;
    private AdLoadedListener listener;

    public static synchronized BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    public void setListener(AdLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * Acts only while bannerAd is null, so once an ad object exists further calls are ignored,
     * even before its view has arrived.
     */
    public synchronized void loadBanner(Activity activity) {
        if (bannerAd == null && activity != null && activity.getResources().getDisplayMetrics().widthPixels >= 480) {
            AdLoader adLoader = new AdLoader(new BannerAdListener() {
                @Override
                public void onAdLoadFailed(Context context, AdError adError) {
                }

                @Override
                public void onAdLoaded(Context context, View view) {
                    if (view != null) {
                        bannerView = view;
                        if (listener != null) {
                            listener.onAdLoaded();
                        }
                    }
                }

                @Override
                public void onAdClicked(Context context) {
                }
            });
            bannerAd = new AdManager2(activity, AdConfig.addRestPauseAds(activity, adLoader));
            // Recording the load time here also holds back the first preloadBanner for 30 seconds:
            // a load at t=0 allows a preload from t=30 s.
            lastLoadTime = System.currentTimeMillis();
        }
    }

    /**
     * Requests a replacement only while no preloaded view is waiting and at least 30 seconds have
     * passed since the last request of either kind. A pending nextBannerAd whose view never
     * arrived is destroyed before the new one is made.
     */
    public synchronized void preloadBanner(Activity activity) {
        if (activity != null && activity.getResources().getDisplayMetrics().widthPixels >= 480) {
            if (nextBannerView == null) {
                if (System.currentTimeMillis() - lastLoadTime >= 30 * 1000) {
                    AdLoader adLoader = new AdLoader(new BannerAdListener() {
                        @Override
                        public void onAdLoadFailed(Context context, AdError adError) {
                        }

                        @Override
                        public void onAdLoaded(Context context, View view) {
                            if (view != null) {
                                nextBannerView = view;
                                if (listener != null) {
                                    listener.onAdLoaded();
                                }
                            }
                        }

                        @Override
                        public void onAdClicked(Context context) {
                        }
                    });
                    if (nextBannerAd != null) {
                        nextBannerAd.destroy(activity);
                    }
                    nextBannerAd = new AdManager2(activity, AdConfig.addRestPauseAds(activity, adLoader));
                    lastLoadTime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Returns true only when a view was added to parent; any exception is printed and gives false.
     */
    public boolean showBanner(Activity activity, ViewGroup parent) {
        if (activity != null && activity.getResources().getDisplayMetrics().widthPixels >= 480) {
            try {
                // Because lastShowTime starts at 0, a waiting preload is swapped in on the very
                // first call. The old ad is destroyed before the slots move up.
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
                    // Only the first show sets lastShowTime here, so repeated calls do not push
                    // back the next swap.
                    if (!bannerShown) {
                        lastShowTime = System.currentTimeMillis();
                    }

                    bannerShown = true;
                    parent.removeAllViews();

                    // A view can have only one parent, so it is detached from the previous
                    // container first. removeAllViews clears every child of that container, not
                    // only the banner.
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
        }
        return false;
    }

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

    /**
     * Reapplies the cover height and center-crop to both held views when they contain
     * ad_cover_imageview.
     */
    public void refreshViews() {
        setCoverStyle(bannerView);
        setCoverStyle(nextBannerView);
    }

    private void setCoverStyle(View root) {
        if (root != null) {
            try {
                ImageView imageView = (ImageView) root.findViewById(R.id.ad_cover_imageview);
                if (imageView != null) {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    // Only the height in the existing LayoutParams object is changed.
                    params.height = (int) root.getResources().getDimension(R.dimen.ad_cover_height);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface AdLoadedListener {
        void onAdLoaded();
    }

}
