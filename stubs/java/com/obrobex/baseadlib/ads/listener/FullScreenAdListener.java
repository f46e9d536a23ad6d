// Stand-in for the ad SDK's full-screen ad listener (not served here): told when the ad fails, is clicked, shown or closed.
package com.obrobex.baseadlib.ads.listener;

import android.content.Context;

import com.obrobex.baseadlib.ads.AdError;

public interface FullScreenAdListener {
    void onAdLoadFailed(Context context, AdError error);

    void onAdClicked(Context context);

    void onAdShown(Context context);

    void onAdClosed(Context context);
}
