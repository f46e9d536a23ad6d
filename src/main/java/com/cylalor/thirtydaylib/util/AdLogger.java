/*
 * init must run first, because until then startTime is 0 and each offset is the full epoch time in
 * ms. For example, a log 1,500 ms after init writes "ad +1500ms loaded".
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;

/**
 * Ad debug trace: each line goes to the event log with the ms passed since init.
 */
public class AdLogger {
    private static long startTime;

    public static void init() {
        startTime = System.currentTimeMillis();
    }

    public static void log(Context context, String message) {
        EventLogUtils.log(context, "ad +" + (System.currentTimeMillis() - startTime) + "ms " + message);
    }
}
