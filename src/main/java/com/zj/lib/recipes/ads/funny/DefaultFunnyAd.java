/*
 * Supplies banner loaders for FunnyAdBase. The primary loader hands each loaded view to the
 * running FunnyAd and logs load errors. When the ad finishes, the event is forwarded to a
 * FunnyAdCloseListener.
 */
package com.zj.lib.recipes.ads.funny;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.cylalor.thirtydaylib.util.AdConfig;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdLoader;
import com.obrobex.baseadlib.ads.listener.BannerListener;

public class DefaultFunnyAd extends FunnyAdBase {

    private long loadStartTime = 0;

    private FunnyAdCloseListener listener;

    /**
     * Sets the shared context field that createPrimaryAd passes to AdConfig.
     */
    public DefaultFunnyAd(Context context, FunnyAdCloseListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public AdLoader createPrimaryAd() {

        AdLoader adLoader = new AdLoader(new BannerListener() {
            @Override
            public void onAdLoadFailed(Context context, AdError error) {
                Log.e("ad_log", error.toString());
            }

            @Override
            public void onAdClicked(Context context) {

            }

            @Override
            public void onAdViewLoaded(Context context, View view) {
                // The view can arrive after close, or a finish callback, has already destroyed the
                // FunnyAd and set the field to null, so the field is checked first.
                if (funnyAd != null) {
                    funnyAd.setAdView(view);
                }

                long duration = System.currentTimeMillis() - loadStartTime;

            }
        });

        // The loader is passed through AdConfig.addFifthGroupAds with the context stored by the
        // constructor, so that context must be set before the provider asks for a primary ad.
        return AdConfig.addFifthGroupAds(context, adLoader);
    }

    @Override
    protected void onAdFinished() {
        // Runs after FunnyAdBase has destroyed and cleared its FunnyAd on either close or failure,
        // so the listener hears about both cases the same way.
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public AdLoader createBackupAd() {
        // No backup loader is offered; the provider reports null for the backup slot.
        return null;
    }

}
