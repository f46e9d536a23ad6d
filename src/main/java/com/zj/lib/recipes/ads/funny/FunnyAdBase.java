/*
 * Runs one FunnyAd at a time. show builds it with a provider that asks the subclass for primary
 * and backup loaders and passes on the refresh interval, then shows it in the given frame. When
 * the ad closes or fails, the base destroys it, clears the field and calls onAdFinished. close
 * destroys it early without that callback. Subclasses set the context field that their loader
 * factories use.
 */
package com.zj.lib.recipes.ads.funny;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.obrobex.baseadlib.ads.AdLoader;
import com.obrobex.funnyad.FunnyAd;
import com.obrobex.funnyad.effects.ParticleAnimator;

import java.util.List;

public abstract class FunnyAdBase {

    /**
     * Passed unchanged to FunnyAd through the provider's getRefreshInterval; a subclass can change
     * it before calling show.
     */
    protected int refreshInterval = 60000;
    protected FunnyAd funnyAd;

    protected Context context;

    public void show(final Activity activity, FrameLayout bannerAdTop) {
        // A second show while an ad is live, or a call without an activity, does nothing, so each
        // instance has at most one FunnyAd.
        if (funnyAd != null || activity == null) {
            return;
        }
        funnyAd = new FunnyAd(activity, new FunnyAd.AdProvider() {
            @Override
            public AdLoader getPrimaryAd() {
                return createPrimaryAd();
            }

            @Override
            public AdLoader getBackupAd() {
                return createBackupAd();
            }

            @Override
            public int getRefreshInterval() {
                return refreshInterval;
            }

            @Override
            public List<ParticleAnimator> getEffects() {
                return null;
            }
        });
        funnyAd.setOnFinishListener(new FunnyAd.OnFinishListener() {
            @Override
            public void onClosed() {
                if (funnyAd != null) {
                    funnyAd.destroy(activity);
                    funnyAd = null;
                }
                onAdFinished();
            }

            @Override
            public void onFailed() {
                if (funnyAd != null) {
                    funnyAd.destroy(activity);
                    funnyAd = null;
                }
                onAdFinished();
            }
        });
        funnyAd.show(bannerAdTop);
    }

    /**
     * Returns true only when a live ad was destroyed; onAdFinished is not called on this path.
     */
    public boolean close(Activity activity) {
        if (funnyAd != null) {
            funnyAd.destroy(activity);
            funnyAd = null;
            return true;
        }
        return false;
    }

    protected abstract void onAdFinished();

    public abstract AdLoader createPrimaryAd();
    public abstract AdLoader createBackupAd();

}
