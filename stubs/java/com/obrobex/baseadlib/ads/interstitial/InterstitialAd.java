// Stand-in for the ad SDK's interstitial (not served here): loads an interstitial through the loader and shows it when asked.
package com.obrobex.baseadlib.ads.interstitial;

import android.app.Activity;

import com.obrobex.baseadlib.ads.AdLoader;
import com.obrobex.baseadlib.ads.mediation.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    public InterstitialAd(Activity activity, AdLoader adLoader) {
        super(activity, adLoader);
    }

    public boolean isLoading() {
        return adLoader.isLoading();
    }
}
