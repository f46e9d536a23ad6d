/*
 * Callback that RateDialogHelper runs after its Rate button is tapped.
 */
package com.dalrarix.lib.listener;

public interface RateListener {
    /**
     * rated: true for 4 or 5 stars (the store page was opened), false for a lower rating.
     */
    void onRate(boolean rated);
}
