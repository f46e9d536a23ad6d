// Stand-in for the ad SDK's full-screen ad (not served here): loads an interstitial through the loader and shows it when asked.
package com.obrobex.baseadlib.ads.mediation;

import android.app.Activity;

import com.obrobex.baseadlib.ads.AdLoader;
import com.obrobex.baseadlib.ads.manager.AdManager;

public class FullScreenAd extends AdManager {
    public FullScreenAd(Activity activity, AdLoader adLoader) {
        super(activity, adLoader);
    }

    public boolean isLoaded() {
        return adLoader.isLoaded();
    }

    public boolean show() {
        return adLoader.show();
    }
}
