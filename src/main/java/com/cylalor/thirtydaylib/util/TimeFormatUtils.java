/*
 * Integer division drops the leftover milliseconds: 65,999 ms gives "1:05" and 3,725,000 ms gives
 * "1:02:05".
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;

public class TimeFormatUtils {
    /**
     * Elapsed time as "M:SS" or "H:MM:SS".
     */
    public static String formatDuration(Context context, long millis) {
        return android.text.format.DateUtils.formatElapsedTime(millis / 1000);
    }
}
