// Stand-in for Google Mobile Ads' InterstitialAd (the Play services client is replaced as a whole, see README): loads a blank placeholder; show() opens it as the AdActivity screen, telling the AdListener on the main looper, and it closes when that screen finishes.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * This always loads, even with no ad unit id, while the real InterstitialAd throws
     * IllegalStateException; onAdFailedToLoad is never called.
     */
    public void loadAd(AdRequest request) {
        handler.post(() -> {
            loaded = true;
            if (listener != null) listener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** An interstitial shows once. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        AdActivity.open(context, AdActivity.class, () -> {
            if (listener != null) listener.onAdClosed();
        });
        handler.post(() -> {
            if (listener != null) listener.onAdOpened();
        });
    }
}
