// Stand-in for the ad SDK's view ad manager (not served here): loads the first ad of the loader that fills, and destroys it on request.
package com.obrobex.baseadlib.ads.manager;

import android.app.Activity;

import com.obrobex.baseadlib.ads.AdLoader;

public class AdManager2 extends AdManager {
    public AdManager2(Activity activity, AdLoader adLoader) {
        super(activity, adLoader);
    }
}
