// Stand-in for the ad SDK's logger (not served here): writes the adapters' messages and errors to android.util.Log.
package com.obrobex.baseadlib.log;

import android.content.Context;
import android.util.Log;

public class AdLogger {
    private static final AdLogger instance = new AdLogger();

    public static AdLogger getInstance() {
        return instance;
    }

    public void log(Context context, String message) {
        Log.d("AdLogger", message);
    }

    public void logError(Context context, Throwable e) {
        Log.e("AdLogger", String.valueOf(e), e);
    }
}
