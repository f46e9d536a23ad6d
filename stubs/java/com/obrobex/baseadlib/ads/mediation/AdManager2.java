// Stand-in for the ad SDK's view ad manager in its mediation package (not served here): loads the first ad of the loader that fills, and destroys it on request.
package com.obrobex.baseadlib.ads.mediation;

import android.app.Activity;

import com.obrobex.baseadlib.ads.AdLoader;
import com.obrobex.baseadlib.ads.manager.AdManager;

public class AdManager2 extends AdManager {
    public AdManager2(Activity activity, AdLoader adLoader) {
        super(activity, adLoader);
    }
}
