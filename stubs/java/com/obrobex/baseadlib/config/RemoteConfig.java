// Stand-in for the ad SDK's remote config (not served here): the same stored server JSON text, or "".
package com.obrobex.baseadlib.config;

import android.content.Context;

public class RemoteConfig extends ServerConfig {
    public static String getConfigString(Context context) {
        return getConfigJson(context);
    }
}
