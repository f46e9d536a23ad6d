/*
 * Loads one native ad through the SDK's ADNatived loader, fills the card layout with it and hands
 * the view to the mediation listener. Bad arguments, the only_init flag, an SDK error and any
 * failure while filling the layout all end in onAdLoadFailed, so the caller moves on to its next
 * source. The loader stays in nativeAd, keeping the registered view tied to it until destroy
 * releases it.
 */
package com.obrobex.altamob;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobi.sdk.AD;
import com.mobi.sdk.ADError;
import com.mobi.sdk.ADListener;
import com.mobi.sdk.ADNatived;
import com.obrobex.baseadlib.ads.ADConfig;
import com.obrobex.baseadlib.ads.ADRequest;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.mediation.CardMediation;
import com.obrobex.baseadlib.ads.mediation.Mediation;
import com.obrobex.baseadlib.utils.ADLogger;
import com.obrobex.baseadlib.utils.ImageLoader;

import java.util.List;

/**
 * Card mediation that shows the first ADNatived ad in the card layout (ad_native_card unless
 * layout_id says otherwise). The icon is filled in when its bitmap arrives.
 */
public class AltamobNativeCard extends CardMediation {

    /**
     * Only the latest load's loader is kept; destroy releases it and clears the field.
     */
    ADNatived nativeAd;

    @Override
    public void load(final Activity activity, ADRequest adRequest, final Mediation.MediationListener listener) {
        if (activity == null || adRequest == null || adRequest.getADConfig() == null || listener == null) {
            if (listener == null) {
                // With no listener there is nowhere to report a failure, so the call throws
                // instead.
                throw new IllegalArgumentException("AltamobNativeCard:Please check MediationListener is right.");
            }
            // activity may be null here and is passed on unchanged.
            listener.onAdLoadFailed(activity, new AdError("AltamobNativeCard:Please check params is right."));
            return;
        }
        ADConfig adConfig = adRequest.getADConfig();
        // The SDK is initialized before the only_init check, so that flag starts the SDK without
        // requesting an ad.
        AltamobSdk.init(activity);
        if (adConfig.getParams() != null && adConfig.getParams().getBoolean("only_init", false)) {
            listener.onAdLoadFailed(activity, new AdError("AltamobNativeCard:only init altamob SDK, not show, load next"));
            return;
        }
        // A layout named by layout_id must contain the four ad view ids used below. Without
        // params, the default card layout is used.
        final int layoutId = adConfig.getParams() == null ? R.layout.ad_native_card : adConfig.getParams().getInt("layout_id", R.layout.ad_native_card);
        nativeAd = new ADNatived(activity, adConfig.getId(), 1);
        nativeAd.loadAd(new ADListener() {
            @Override
            public void onLoaded(List<AD> ads, String desc) {
                try {
                    // An empty ad list throws here, and the catch reports it as a failed load.
                    AD ad = ads.get(0);
                    View view = LayoutInflater.from(activity).inflate(layoutId, null);
                    ((TextView) view.findViewById(R.id.ad_title_textview)).setText(ad.getTitle());
                    ((TextView) view.findViewById(R.id.ad_describe_textview)).setText(ad.getDesc());
                    ((TextView) view.findViewById(R.id.ad_action_textview)).setText(R.string.install);
                    final ImageView iconView = (ImageView) view.findViewById(R.id.ad_icon_imageview);
                    // The icon arrives after the view has been handed on, so a failed icon only
                    // hides its view and does not fail the ad.
                    ImageLoader.load(activity, ad.getIcon_url(), new ImageLoader.Callback() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            iconView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onFailed() {
                            iconView.setVisibility(View.GONE);
                        }
                    }, true);
                    // Ties the whole card to this ad for the SDK's click and impression handling
                    // before the view is passed on.
                    nativeAd.registerViewForInteraction(ad, view);
                    listener.onAdLoad(activity, view);
                } catch (Throwable e) {
                    ADLogger.getInstance().log(activity, e);
                    listener.onAdLoadFailed(activity, new AdError("AltamobNativeCard:no ad shown, load next"));
                }
            }

            @Override
            public void onError(ADError ade, String desc) {
                // The SDK's error code and message are folded into the failure text.
                listener.onAdLoadFailed(activity, new AdError("AltamobNativeCard:onError errorCode:" + ade.errorCode + "#" + ade.getMessage()));
            }

            // Clicks and impressions need no handling here.
            @Override
            public void onClick(AD ad, String desc) {
            }

            @Override
            public void onShowed(AD ad, String desc) {
            }
        });
    }

    @Override
    public void destroy(Activity activity) {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
