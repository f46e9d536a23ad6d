/*
 * Reads and writes "rate_count" in the shared preferences file on every call; a missing value
 * reads as 0.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;

/**
 * The rate prompt's counter, kept in preferences.
 */
public class RateCounter {
    private final Context context;

    public RateCounter(Context context) {
        this.context = context;
    }

    public int getCount() {
        return PrefUtils.getInt(context, "rate_count", 0);
    }

    public void setCount(int count) {
        PrefUtils.putInt(context, "rate_count", count);
    }
}
