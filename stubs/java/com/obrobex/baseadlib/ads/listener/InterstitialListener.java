// Stand-in for the ad SDK's interstitial listener (not served here): told when the ad loads, fails, is clicked or closed.
package com.obrobex.baseadlib.ads.listener;

import android.content.Context;

import com.obrobex.baseadlib.ads.AdError;

public interface InterstitialListener {
    void onAdClicked(Context context);

    void onAdLoaded(Context context);

    void onAdClosed(Context context);

    void onAdLoadFailed(Context context, AdError error);
}
