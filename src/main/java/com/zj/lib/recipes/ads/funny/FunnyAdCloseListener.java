/*
 * Lets the caller carry on once the overlay ad is gone.
 */
package com.zj.lib.recipes.ads.funny;

/**
 * Told when the overlay ad has ended, closed or failed.
 */
public interface FunnyAdCloseListener {
    void onAdClosed();
}
