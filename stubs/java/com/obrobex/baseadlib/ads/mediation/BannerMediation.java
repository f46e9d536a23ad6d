// Stand-in for the ad SDK's banner mediation (not served here): a view ad adapter, resumed and paused with its screen under either generation's names.
package com.obrobex.baseadlib.ads.mediation;

public abstract class BannerMediation extends Mediation {
    protected final Object lock = new Object();

    public void resume() {
    }

    public void pause() {
    }

    public void onResume() {
        resume();
    }

    public void onPause() {
        pause();
    }
}
