/*
 * Each listener instance keeps its own last time, so separate views with separate listeners are
 * not throttled against each other.
 */
package com.cylalor.thirtydaylib.common;

import android.view.View;

/**
 * Click listener that drops a click coming within a second of the last one it passed on.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first click always passes, and a click exactly 1000 ms
        // after the last one is dropped.
        if (now - lastClickTime > 1000) {
            lastClickTime = now;
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);
}
