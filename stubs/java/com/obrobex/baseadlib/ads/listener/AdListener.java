// Stand-in for the ad SDK's listener of banner views (not served here): told when the ad view loads, fails or is clicked.
package com.obrobex.baseadlib.ads.listener;

import android.content.Context;
import android.view.View;

import com.obrobex.baseadlib.ads.AdError;

public interface AdListener {
    void onAdLoad(Context context, View view);

    void onAdLoadFailed(Context context, AdError error);

    void onAdClick(Context context);
}
