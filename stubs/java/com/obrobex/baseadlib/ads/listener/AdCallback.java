// Stand-in for the ad SDK's ad callback (not served here): told when the ad view loads, fails or is clicked.
package com.obrobex.baseadlib.ads.listener;

import android.content.Context;
import android.view.View;

import com.obrobex.baseadlib.ads.AdError;

public interface AdCallback {
    void onAdLoaded(Context context, View view);

    void onAdError(Context context, AdError error);

    void onAdClicked(Context context);
}
