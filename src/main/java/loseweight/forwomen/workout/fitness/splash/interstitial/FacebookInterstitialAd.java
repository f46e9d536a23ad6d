/*
 * Wraps an Audience Network InterstitialAd behind BaseInterstitialAd through one shared instance;
 * getInstance resets its placement id and listener on each call. load destroys any earlier ad,
 * creates a new one and forwards its load, click, dismiss and error callbacks to the current
 * listener. Unlike the AdMob wrapper, the ad object exists as soon as load starts, and isReady
 * relies on the SDK's isAdLoaded flag.
 */
package loseweight.forwomen.workout.fitness.splash.interstitial;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookInterstitialAd extends BaseInterstitialAd {
    private final String tag = "InterstitialAdFacebook";
    private String placementId = "";
    private InterstitialAd interstitialAd;
    private static FacebookInterstitialAd instance;

    public static synchronized FacebookInterstitialAd getInstance(Context context, String id, AdListener listener) {
        if (instance == null) {
            instance = new FacebookInterstitialAd();
        }
        instance.placementId = id;
        instance.listener = listener;
        return instance;
    }

    public FacebookInterstitialAd() {}

    public BaseInterstitialAd load(final Context context) {
        Log.e("InterstitialAd-facebook", "init");
        try {
            // An earlier ad on this shared wrapper is destroyed before it is replaced.
            if (interstitialAd != null) {
                interstitialAd.setAdListener(null);
                interstitialAd.destroy();
            }
            interstitialAd = new InterstitialAd(context.getApplicationContext(), placementId);
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.e("Facebook fullscreen", "onInterstitialDisplayed");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Dismissal is reported upward as onAdClosed.
                    Log.e("Facebook fullscreen", "onInterstitialDismissed");
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                    com.cylalor.thirtydaylib.util.EventTracker.logEvent(context, tag, "onInterstitialDismissed", "");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("Facebook fullscreen", "onError");
                    if (adError != null) {
                        Log.e("Facebook ad load faild", adError.getErrorMessage());
                    }
                    if (listener != null) {
                        listener.onAdFailed();
                    }
                    com.cylalor.thirtydaylib.util.EventTracker.logEvent(context, tag, "onError", "");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("Facebook fullscreen", "onAdLoaded");
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                    com.cylalor.thirtydaylib.util.EventTracker.logEvent(context, tag, "onAdLoaded", "");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.e("Facebook fullscreen", "onAdClicked");
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                    com.cylalor.thirtydaylib.util.EventTracker.logEvent(context, tag, "onAdClicked", "");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };
            interstitialAd.setAdListener(interstitialAdListener);
            interstitialAd.loadAd();
        } catch (Throwable throwable) {
            if (listener != null) {
                listener.onAdFailed();
            }
            throwable.printStackTrace();
        }
        return instance;
    }

    @Override
    public boolean isReady(Context context) {
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    @Override
    public boolean show(Context context) {
        // Because of short-circuit order, show is called only when the ad exists and reports
        // loaded, and its result is passed through. Unlike the AdMob wrapper, the ad is kept
        // afterwards and nothing is recorded in AdShowCounter.
        return interstitialAd != null && interstitialAd.isAdLoaded() && interstitialAd.show();
    }

    @Override
    public void release() {
        // Destroys the SDK ad and drops the listener, so late callbacks are ignored.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (listener != null) {
            listener = null;
        }
    }
}
