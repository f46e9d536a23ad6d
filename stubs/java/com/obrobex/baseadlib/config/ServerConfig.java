// Stand-in for the ad SDK's server config (not served here): returns the server's JSON text as stored on the device, or "".
package com.obrobex.baseadlib.config;

import android.content.Context;

public class ServerConfig {
    public static String getConfigJson(Context context) {
        return context.getSharedPreferences("ServerConfig", Context.MODE_PRIVATE).getString("extends_data", "");
    }
}
