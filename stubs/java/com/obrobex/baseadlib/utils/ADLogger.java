// Stand-in for the ad SDK's logger, second API generation (not served here): the same logger, with errors logged through log().
package com.obrobex.baseadlib.utils;

import android.content.Context;

import com.obrobex.baseadlib.log.AdLogger;

public class ADLogger extends AdLogger {
    private static final ADLogger instance = new ADLogger();

    public static ADLogger getInstance() {
        return instance;
    }

    public void log(Context context, Throwable e) {
        logError(context, e);
    }
}
