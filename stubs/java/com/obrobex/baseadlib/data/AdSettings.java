// Stand-in for the ad SDK's provider settings (not served here): the stored JSON arrays of provider codes per format, or "".
package com.obrobex.baseadlib.data;

import android.content.Context;

import com.obrobex.baseadlib.prefs.AdPrefs;

public class AdSettings {
    public static String getBannerConfig(Context context) {
        return AdPrefs.getPrefs(context).getString("banner_config", "");
    }

    public static String getNativeConfig(Context context) {
        return AdPrefs.getPrefs(context).getString("native_config", "");
    }

    public static String getInterstitialConfig(Context context) {
        return AdPrefs.getPrefs(context).getString("interstitial_config", "");
    }
}
