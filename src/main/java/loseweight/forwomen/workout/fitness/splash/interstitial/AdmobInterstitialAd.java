/*
 * Wraps a Google Mobile Ads InterstitialAd behind BaseInterstitialAd, using one shared instance.
 * getInstance rebinds that instance to a new unit id and listener on every call. load builds a
 * fresh ad and reports results through the listener; the ad is kept in interstitialAd only after
 * it has loaded. show plays it at most once, records the show in AdShowCounter and then clears it,
 * so another show needs another load.
 */
package loseweight.forwomen.workout.fitness.splash.interstitial;

import android.content.Context;
import android.util.Log;

public class AdmobInterstitialAd extends BaseInterstitialAd {
    private final String tag = "InterstitialAdAdmob";
    private static AdmobInterstitialAd instance;

    /**
     * Because the instance is shared, each call replaces the id and listener, even while a load is
     * still running. Callbacks from that load then go to the newest listener.
     */
    public static synchronized AdmobInterstitialAd getInstance(Context context, String id, AdListener listener) {
        if (instance == null) {
            instance = new AdmobInterstitialAd();
        }
        instance.adUnitId = id;
        instance.listener = listener;
        return instance;
    }

    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private String adUnitId = "";

    public AdmobInterstitialAd() {}

    public synchronized BaseInterstitialAd load(final Context context) {
        try {
            Log.e("InterstitialAd-admob", "init");
            // Built on the application context, so the ad keeps no reference to the calling
            // activity.
            final com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(context.getApplicationContext());
            interstitial.setAdUnitId(adUnitId);
            interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (interstitial != null) {
                        interstitial.setAdListener(null);
                    }
                    if (listener != null) {
                        listener.onAdFailed();
                    }
                    Log.e("InterstitialAd-admob", "onAdFailedToLoad:" + errorCode);
                    com.cylalor.thirtydaylib.util.EventTracker.logEvent(context, tag, "onAdFailedToLoad", "");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                    com.cylalor.thirtydaylib.util.EventTracker.logEvent(context, tag, "onAdLeftApplication", "");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (interstitial != null) {
                        // The ad becomes visible to isReady and show only here, so isReady is
                        // false until the load finishes.
                        interstitialAd = interstitial;
                        Log.e("InterstitialAd-admob", "onAdLoaded");
                    }
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                    com.cylalor.thirtydaylib.util.EventTracker.logEvent(context, tag, "onAdLoaded", "");
                }

                @Override
                public void onAdClosed() {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                    com.cylalor.thirtydaylib.util.EventTracker.logEvent(context, tag, "onAdClosed", "");
                }
            });
            final com.google.android.gms.ads.AdRequest build = new com.google.android.gms.ads.AdRequest.Builder().build();
            interstitial.loadAd(build);
        } catch (Exception e) {
            if (listener != null) {
                listener.onAdFailed();
            }
            e.printStackTrace();
        } catch (Error e2) {
            if (listener != null) {
                listener.onAdFailed();
            }
            e2.printStackTrace();
        }
        // Returns the shared instance, not a per-load object.
        return instance;
    }

    @Override
    public synchronized boolean isReady(Context context) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean show(Context context) {
        boolean shown = false;
        if (isReady(context)) {
            try {
                if (interstitialAd != null) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        AdShowCounter.getInstance().recordShowTime(context);
                        AdShowCounter.getInstance().incrementShowCount(context);
                        shown = true;
                        Log.e("InterstitialAd-admob", "show");
                    }
                    // Cleared whether or not show was called, so each loaded ad is shown at most
                    // once.
                    interstitialAd = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e2) {
                e2.printStackTrace();
            }
        }
        return shown;
    }

    @Override
    public synchronized void release() {
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
        listener = null;
    }
}
