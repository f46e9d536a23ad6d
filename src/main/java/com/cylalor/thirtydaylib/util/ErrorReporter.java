/*
 * The file entry is written before the analytics report and holds the extra text, a newline, the
 * stack trace and a closing newline.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.util.Log;

/**
 * Writes an error to crash.log in the log directory, which feedback mails attach, and reports it
 * to analytics.
 */
public class ErrorReporter {
    public static void reportError(Context context, Throwable e, boolean fatal, String extra) {
        FileUtils.appendFile(FileUtils.getLogDirectory(context) + "/crash.log",
                extra + "\n" + Log.getStackTraceString(e) + "\n");
        EventTracker.logException(context, extra, e, fatal);
    }
}
