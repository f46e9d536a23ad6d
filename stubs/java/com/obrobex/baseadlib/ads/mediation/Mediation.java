// Stand-in for the ad SDK's mediation base (not served here): an adapter the loader instantiates by name; it loads one ad and reports through its listener.
package com.obrobex.baseadlib.ads.mediation;

import android.app.Activity;
import android.view.View;

import com.obrobex.baseadlib.ads.ADRequest;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdLoadRequest;

public abstract class Mediation {
    public interface MediationListener {
        void onAdLoad(Activity activity, View view);

        void onAdLoadFailed(Activity activity, AdError error);

        void onAdClosed(Activity activity);

        void onAdClicked(Activity activity);
    }

    /** Second-generation entry; adapters written for the first generation get the same request. */
    public void load(Activity activity, ADRequest request, MediationListener listener) {
        load(activity, (AdLoadRequest) request, listener);
    }

    public void load(Activity activity, AdLoadRequest request, MediationListener listener) {
        listener.onAdLoadFailed(activity, new AdError(getClass().getName() + " loads no ad"));
    }

    public abstract void destroy(Activity activity);
}
