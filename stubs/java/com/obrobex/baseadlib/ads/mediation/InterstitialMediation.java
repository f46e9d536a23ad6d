// Stand-in for the ad SDK's interstitial mediation (not served here): an interstitial adapter that is shown once it has loaded.
package com.obrobex.baseadlib.ads.mediation;

public abstract class InterstitialMediation extends Mediation {
    public abstract boolean show();

    public abstract boolean isReady();
}
