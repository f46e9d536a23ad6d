/*
 * Keeps one lazily created, process-wide instance of the interstitial manager and supplies its ad
 * tag. clearInstance drops that instance, so the next getInstance builds a new one.
 */
package com.zj.lib.recipes.ads;

public class FullScreenAd extends InterstitialAdManager {

    private static FullScreenAd instance;

    public static synchronized FullScreenAd getInstance() {
        if (null == instance) {
            instance = new FullScreenAd();
        }
        return instance;
    }

    @Override
    public String getAdTag() {
        return "食谱点击DayFinished全屏";
    }

    @Override
    public void clearInstance() {
        instance = null;
    }
}
