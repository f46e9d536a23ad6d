// Stand-in for the ad SDK's preferences (not served here): its preference file and the ad config JSON stored there, or "".
package com.obrobex.baseadlib.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPrefs {
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("ad_prefs", Context.MODE_PRIVATE);
    }

    public static String getAdConfigJson(Context context) {
        return getPrefs(context).getString("ad_config", "");
    }
}
