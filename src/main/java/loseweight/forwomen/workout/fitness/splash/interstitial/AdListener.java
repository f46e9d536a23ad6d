/*
 * Four ad lifecycle callbacks, passed up from network wrappers to their loaders.
 */
package loseweight.forwomen.workout.fitness.splash.interstitial;

public interface AdListener {
    void onAdLoaded();
    void onAdClicked();
    void onAdClosed();
    void onAdFailed();
}
