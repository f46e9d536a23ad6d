/*
 * Reads server-supplied settings, stored as a JSON string under "extends_data" in the
 * "ServerConfig" preferences, and decides from them whether GA is on.
 */
package com.zj.lib.tts;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class AnalyticsConfig {

    /**
     * Defaults to true. Only parsable JSON whose "enable_GA" reads as a number other than 1 turns
     * it off; for example {"enable_GA":0} gives false, while missing data, bad JSON or a
     * non-numeric value give true.
     */
    public static boolean isGaEnabled(Context context) {
        boolean enabled = true;
        String extendsData = getExtendsData(context);
        if (!extendsData.equals(""))  {
            try {
                JSONObject jsonObject = new JSONObject(extendsData);
                if (jsonObject.has("enable_GA")) {
                    if (jsonObject.getInt("enable_GA") != 1) {
                        enabled = false;
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return enabled;
    }


    public static String getExtendsData(Context context) {
        return getServerPrefs(context).getString("extends_data", "");
    }

    public static SharedPreferences getServerPrefs(Context context) {
        try {
            return context.getSharedPreferences("ServerConfig", Context.MODE_PRIVATE);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return context.getSharedPreferences("ServerConfig", Context.MODE_PRIVATE);
        }
    }
}
