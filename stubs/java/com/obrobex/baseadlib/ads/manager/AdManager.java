// Stand-in for the ad SDK's ad manager (not served here): starts the loader's request chain and passes resume, pause and destroy to the ad it loaded.
package com.obrobex.baseadlib.ads.manager;

import android.app.Activity;

import com.obrobex.baseadlib.ads.AdLoader;

public class AdManager {
    protected final AdLoader adLoader;

    public AdManager(Activity activity, AdLoader adLoader) {
        this.adLoader = adLoader;
        adLoader.load(activity, null);
    }

    public void resume() {
        adLoader.resume();
    }

    public void pause() {
        adLoader.pause();
    }

    public void destroy(Activity activity) {
        adLoader.destroy(activity);
    }
}
