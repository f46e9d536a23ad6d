// Stand-in for the ad SDK's banner listener (not served here): told when the ad view loads, fails or is clicked.
package com.obrobex.baseadlib.ads.listener;

import android.content.Context;
import android.view.View;

import com.obrobex.baseadlib.ads.AdError;

public interface BannerListener {
    void onAdLoadFailed(Context context, AdError error);

    void onAdClicked(Context context);

    void onAdViewLoaded(Context context, View view);
}
