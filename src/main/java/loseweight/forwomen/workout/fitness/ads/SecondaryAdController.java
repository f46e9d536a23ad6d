/*
 * Relays completion to an AdCallback and builds its only config by passing a listener-backed
 * loader to the shared helper.
 */
package loseweight.forwomen.workout.fitness.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.obrobex.baseadlib.a.b_2;

/**
 * Loads through addFourthGroupAds; apart from that call it matches PrimaryAdController. It has no backup config.
 */
public class SecondaryAdController extends BaseAdController {

    /**
     * Null is allowed; completion is then silently dropped.
     */
    private AdCallback callback;
    private long createTime = 0L;

    public SecondaryAdController(Context context, AdCallback callback) {
        super();
        this.context = context;
        this.callback = callback;
        createTime = System.currentTimeMillis();
    }

    @Override
    protected void onAdFinished() {
        if (callback != null) {
            callback.onAdClosed();
        }
    }

    @Override
    public com.obrobex.baseadlib.a.d getPrimaryConfig() {
        com.obrobex.baseadlib.a.b.d adCallback = new com.obrobex.baseadlib.a.b.d() {
            @Override
            public void a(Context context) {

            }

            @Override
            public void a(Context context, b_2 adError) {
                // Errors are only logged; nothing here retries or notifies the callback.
                Log.e("ad_log", adError.toString());
            }

            @Override
            public void a(Context context, View view) {
                // Checked because the view may arrive after destroyAd or a finish callback has
                // cleared the field.
                if (funnyAd != null) {
                    funnyAd.a(view);
                }
            }
        };
        com.obrobex.baseadlib.a.d adLoader = new com.obrobex.baseadlib.a.d(adCallback);
        // The cast fails with ClassCastException unless the helper returns the config type.
        return (com.obrobex.baseadlib.a.d) com.cylalor.thirtydaylib.util.AdConfig.addFourthGroupAds(context, adLoader);
    }

    @Override
    public com.obrobex.baseadlib.a.d getBackupConfig() {
        return null;
    }
}
