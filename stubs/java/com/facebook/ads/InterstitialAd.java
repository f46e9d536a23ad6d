// Stand-in for Facebook Audience Network's interstitial (not served here): loads a placeholder for a placement id and, shown, opens it as the AudienceNetworkActivity screen, answering on the main looper; it is dismissed when that screen finishes.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            // Nothing is fetched: any non-empty placement id loads, while the real SDK requests an
            // ad over the network and can fail with no fill.
            loaded = !TextUtils.isEmpty(placementId);
            if (listener == null) return;
            if (loaded) listener.onAdLoaded(this);
            else listener.onError(this, new AdError("No placement id"));
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * onAdClicked is never called here, as the placeholder has nothing to click.
     */
    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        AudienceNetworkActivity.open(context, AudienceNetworkActivity.class, () -> {
            if (listener != null) listener.onInterstitialDismissed(this);
        });
        main.post(() -> {
            if (listener != null) listener.onInterstitialDisplayed(this);
            if (listener != null) listener.onLoggingImpression(this);
        });
        return true;
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
