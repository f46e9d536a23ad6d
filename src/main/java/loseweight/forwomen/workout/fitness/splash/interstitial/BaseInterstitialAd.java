/*
 * Common contract for the network wrappers. listener is set by each subclass's getInstance and
 * cleared by release.
 */
package loseweight.forwomen.workout.fitness.splash.interstitial;

import android.content.Context;

public abstract class BaseInterstitialAd {
    protected AdListener listener;

    public abstract boolean isReady(Context context);
    public abstract boolean show(Context context);
    public abstract void release();
}
