/*
 * Each call appends one line and adds the newline itself, so callers pass text without one.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;

/**
 * Appends event lines to event.log in the log directory.
 */
public class EventLogUtils {
    public static void log(Context context, String line) {
        FileUtils.appendFile(FileUtils.getLogDirectory(context) + "/event.log", line + "\n");
    }
}
