package com.dalrarix.lib.listener;

public interface RateListener {
    /**
     * rated: the user chose to rate (the store page was opened) rather than "later".
     */
    void onRate(boolean rated);
}
