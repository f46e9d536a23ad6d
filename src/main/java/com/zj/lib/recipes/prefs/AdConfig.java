/*
 * Reads the interstitial reload timeout from the remote config JSON. It falls back to 55 minutes
 * when the config is empty, lacks the key or fails to parse.
 */
package com.zj.lib.recipes.prefs;

import android.content.Context;

import com.obrobex.baseadlib.config.RemoteConfig;

import org.json.JSONObject;

public class AdConfig extends RemoteConfig {

    public static long getTimeoutInterval(Context context) {
        String config = RemoteConfig.getConfigString(context);
        if (!config.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                if (jsonObject.has("interstitialad_timeout_interval")) {
                    // InterstitialAdManager compares this value with a difference of
                    // System.currentTimeMillis readings, so it is treated as milliseconds.
                    return jsonObject.getLong("interstitialad_timeout_interval");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Default time: 55 minutes
        return 1000 * 60 * 55;
    }
}
