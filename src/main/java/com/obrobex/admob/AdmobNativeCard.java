/*
 * Loads one native ad through the Google Mobile Ads AdLoader and turns it into a card view for a
 * mediation listener. load checks its arguments and reads layout, ADChoices and child-directed
 * settings from the config params. It then registers handlers for app-install and content ads and
 * starts the request, so the result arrives later on one of those handlers. Each handler stores
 * its ad in a field and calls createAdView, which fills the inflated layout and reports either
 * onAdLoad or a failure. destroy releases whatever ads those fields hold, and it shares the
 * instance monitor with createAdView.
 */
package com.obrobex.admob;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.obrobex.baseadlib.ads.ADConfig;
import com.obrobex.baseadlib.ads.ADRequest;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.mediation.CardMediation;
import com.obrobex.baseadlib.ads.mediation.Mediation;
import com.obrobex.baseadlib.utils.ADLogger;

import java.util.List;

public class AdmobNativeCard extends CardMediation
{

    /**
     * Config of the latest load. The three settings below keep their initial values unless that
     * config's params override them, and because they are fields, a later load with null params
     * keeps whatever an earlier load set.
     */
    ADConfig adConfig;
    int adChoicesPosition = NativeAdOptions.ADCHOICES_TOP_RIGHT;
    int layoutId = R.layout.ad_native_card;
    boolean forChild;
    /**
     * Set in load only after the argument check passes. createAdView reports through this field,
     * while the handlers inside load use load's own parameter; after the assignment both are the
     * same object.
     */
    Mediation.MediationListener listener;

    @Override
    public void load(final Activity activity, ADRequest adRequest, final Mediation.MediationListener listener)
    {
        ADLogger.getInstance().log(activity, "AdmobNativeCard:load");
        // A missing argument fails fast. With a listener, the failure goes to it and load returns;
        // with no listener there is nowhere to report, so an IllegalArgumentException is thrown to
        // the caller.
        if (activity == null || adRequest == null || adRequest.getADConfig() == null || listener == null)
        {
            if (listener != null)
            {
                listener.onAdLoadFailed(activity, new AdError("AdmobNativeCard:Please check params is right."));
            } else
            {
                throw new IllegalArgumentException("AdmobNativeCard:Please check MediationListener is right.");
            }
            return;
        }

        // Stored before any callback can run, because createAdView reports cover rejections and
        // view errors through this field.
        this.listener = listener;

        try
        {
            // The SDK setup runs before the loader is built, and inside the try, so a failure here
            // is reported to the listener as a load failure.
            AdmobSdk.init(activity);

            adConfig = adRequest.getADConfig();
            if (adConfig.getParams() != null)
            {
                // Each key overrides its value only when present in params. ad_choices_position
                // feeds setAdChoicesPlacement below, and layout_id is the layout createAdView
                // inflates.
                forChild = adConfig.getParams().getBoolean("ad_for_child");
                adChoicesPosition = adConfig.getParams().getInt("ad_choices_position", NativeAdOptions.ADCHOICES_TOP_RIGHT);
                layoutId = adConfig.getParams().getInt("layout_id", R.layout.ad_native_card);
            }


            // The loader gets the application context and the ad unit id from the config; the
            // activity is used only for inflating views and for listener calls.
            AdLoader.Builder builder = new AdLoader.Builder(activity.getApplicationContext(), adConfig.getId());

            // Both the app-install and the content handler are registered, so either ad format can
            // fill the request. The two bodies differ only in the field they set and the ad type
            // they pass on.
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener()
            {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad)
                {
                    // Kept in a field before the view is built, so destroy can release the ad even
                    // when createAdView rejects it and returns null.
                    appInstallAd = ad;
                    ADLogger.getInstance().log(activity, "AdmobNativeCard:onAppInstallAdLoaded");
                    View adView = createAdView(activity, layoutId, ad);
                    // adView is null when the cover was rejected or when building the view threw.
                    // The listener has already been told of the failure, so no onAdLoad is sent.
                    if (listener != null && adView != null)
                    {
                        listener.onAdLoad(activity, adView);
                    }
                }
            });

            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener()
            {
                @Override
                public void onContentAdLoaded(NativeContentAd ad)
                {
                    contentAd = ad;
                    ADLogger.getInstance().log(activity, "AdmobNativeCard:onContentAdLoaded");
                    View adView = createAdView(activity, layoutId, ad);
                    if (listener != null && adView != null)
                    {
                        listener.onAdLoad(activity, adView);
                    }
                }
            });


            // This listener passes only load failures on to the mediation listener. Close, open,
            // leave-application and loaded events are just logged, since success is reported from
            // the format handlers above.
            builder.withAdListener(new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    ADLogger.getInstance().log(activity, "AdmobNativeCard:onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                    ADLogger.getInstance().log(activity, "AdmobNativeCard:onAdFailedToLoad errorCode:" + errorCode);
                    if (listener != null)
                    {
                        listener.onAdLoadFailed(activity, new AdError("AdmobNativeCard:onAdFailedToLoad errorCode:" + errorCode));
                    }
                }

                @Override
                public void onAdLeftApplication()
                {
                    ADLogger.getInstance().log(activity, "AdmobNativeCard:onAdLeftApplication");
                }

                @Override
                public void onAdOpened()
                {
                    ADLogger.getInstance().log(activity, "AdmobNativeCard:onAdOpened");
                }

                @Override
                public void onAdLoaded()
                {
                    ADLogger.getInstance().log(activity, "AdmobNativeCard:onAdLoaded");
                }
            });

            // The ADChoices placement comes from the ad_choices_position param, TOP_RIGHT by
            // default; the other options are the same for every request.
            NativeAdOptions options = new NativeAdOptions.Builder()
                    .b(false)
                    .a(false)
                    .setAdChoicesPlacement(adChoicesPosition)
                    .setImageOrientation(2)
                    .build();
            builder.withNativeAdOptions(options);

            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            // ad_for_child adds the builder's a(true) call to this request; otherwise the request
            // is built plain.
            if (forChild)
            {
                requestBuilder.a(true);
            }

            // loadAd returns at once and the outcome arrives later on the handlers registered
            // above, so load itself never produces a view.
            builder.build().loadAd(requestBuilder.build());
        } catch (Throwable e)
        {
            // Any throw during setup, including one from AdmobSdk.init or a bad config, becomes
            // one load failure. listener is known to be non-null here because the guard at the top
            // either returned or threw otherwise.
            listener.onAdLoadFailed(activity, new AdError("AdmobNativeCard:load exception, please check log"));
            ADLogger.getInstance().log(activity, e);
        }


    }

    NativeAppInstallAd appInstallAd;
    NativeContentAd contentAd;

    /**
     * Builds the SDK native ad view around the inflated layout and fills it from the ad. The
     * layout must contain the title, describe and action TextViews and the icon and cover
     * ImageViews under the ids used below; a missing id or a wrong view type throws, and the outer
     * catch turns that into a failure and a null return. The method is synchronized on the
     * instance, like destroy, so an ad cannot be destroyed while its view is being built.
     */
    private synchronized View createAdView(Activity activity, int layoutId, NativeAd nativeAd)
    {
        View adView = null;
        try
        {
            View topView = LayoutInflater.from(activity).inflate(layoutId, null);
            if (nativeAd != null && nativeAd instanceof NativeAppInstallAd)
            {
                // The inflated layout becomes the child of the SDK view. Each role view is
                // registered first, and the text and images are then set through the matching
                // getters.
                adView = new NativeAppInstallAdView(activity.getApplicationContext());

                ((NativeAppInstallAdView) adView).addView(topView);
                ((NativeAppInstallAdView) adView).setHeadlineView(topView.findViewById(R.id.ad_title_textview));
                ((NativeAppInstallAdView) adView).setBodyView(topView.findViewById(R.id.ad_describe_textview));
                ((NativeAppInstallAdView) adView).setCallToActionView(topView.findViewById(R.id.ad_action_textview));
                ((NativeAppInstallAdView) adView).setIconView(topView.findViewById(R.id.ad_icon_imageview));
                ((NativeAppInstallAdView) adView).setImageView(topView.findViewById(R.id.ad_cover_imageview));

                NativeAppInstallAd nativeAppInstallAd = (NativeAppInstallAd) nativeAd;
                ((TextView) (((NativeAppInstallAdView) adView).getHeadlineView())).setText(nativeAppInstallAd.getHeadline());
                ((TextView) (((NativeAppInstallAdView) adView).getBodyView())).setText(nativeAppInstallAd.getBody());
                ((TextView) (((NativeAppInstallAdView) adView).getCallToActionView())).setText(nativeAppInstallAd.getCallToAction());

                // The icon is optional; with no icon, the image view keeps whatever the layout
                // gives it.
                NativeAd.Image icon = nativeAppInstallAd.getIcon();
                if (icon != null)
                {
                    ((ImageView) (((NativeAppInstallAdView) adView).getIconView())).setImageDrawable(icon.getDrawable());
                }

                // Only the first of the ad's images is used as the cover, and a null or empty list
                // leaves the cover unset.
                NativeAd.Image cover = null;
                List<NativeAd.Image> coverList = nativeAppInstallAd.getImages();
                if (coverList != null && !coverList.isEmpty())
                {
                    cover = coverList.get(0);
                }

                if (cover != null)
                {
                    try
                    {
                        Drawable drawable = cover.getDrawable();
                        // Covers taller than 0.8 of their width are refused. For example, 1200
                        // wide by 628 high gives 0.52 and is shown, while 1000 by 1000 gives 1.0
                        // and is rejected. A zero width with a positive height gives Infinity,
                        // which is also rejected.
                        float scale = (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
                        if (scale > 0.8f)
                        {
                            ADLogger.getInstance().log(activity, "AdmobNativeCard:onAdFailedToLoad bitmap height/weight  > 0.8, load next.");
                            if (listener != null)
                            {
                                listener.onAdLoadFailed(activity, new AdError("AdmobNativeCard:onAdFailedToLoad bitmap height/weight  > 0.8, load next."));
                            }
                            // Returning null after the failure call is what stops the handler from
                            // also sending onAdLoad.
                            return null;
                        }

                        ADLogger.getInstance().log(activity, "AdmobNativeCard cover " + drawable.getIntrinsicWidth() + "/" + drawable.getIntrinsicHeight());
                    } catch (Exception e)
                    {
                        // An exception while measuring, such as one from a null drawable, is only
                        // printed: the ratio check is skipped and the cover is still set below.
                        e.printStackTrace();
                    }
                    ((ImageView) (((NativeAppInstallAdView) adView).getImageView())).setImageDrawable(cover.getDrawable());
                }
                ((NativeAppInstallAdView) adView).setNativeAd(nativeAd);


            } else if (nativeAd != null && nativeAd instanceof NativeContentAd)
            {
                // Same steps for a content ad, except that the ad's logo fills the icon slot
                // through setLogoView.
                adView = new NativeContentAdView(activity.getApplicationContext());

                ((NativeContentAdView) adView).addView(topView);
                ((NativeContentAdView) adView).setHeadlineView(topView.findViewById(R.id.ad_title_textview));
                ((NativeContentAdView) adView).setBodyView(topView.findViewById(R.id.ad_describe_textview));
                ((NativeContentAdView) adView).setCallToActionView(topView.findViewById(R.id.ad_action_textview));
                ((NativeContentAdView) adView).setLogoView(topView.findViewById(R.id.ad_icon_imageview));
                ((NativeContentAdView) adView).setImageView(topView.findViewById(R.id.ad_cover_imageview));

                NativeContentAd nativeContentAd = (NativeContentAd) nativeAd;
                ((TextView) (((NativeContentAdView) adView).getHeadlineView())).setText(nativeContentAd.getHeadline());
                ((TextView) (((NativeContentAdView) adView).getBodyView())).setText(nativeContentAd.getBody());
                ((TextView) (((NativeContentAdView) adView).getCallToActionView())).setText(nativeContentAd.getCallToAction());

                NativeAd.Image icon = nativeContentAd.getLogo();
                if (icon != null)
                {
                    ((ImageView) (((NativeContentAdView) adView).getLogoView())).setImageDrawable(icon.getDrawable());
                }

                NativeAd.Image cover = null;
                List<NativeAd.Image> coverList = nativeContentAd.getImages();
                if (coverList != null && !coverList.isEmpty())
                {
                    cover = coverList.get(0);
                }

                if (cover != null)
                {
                    try
                    {
                        Drawable drawable = cover.getDrawable();
                        float scale = (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
                        if (scale > 0.8f)
                        {
                            ADLogger.getInstance().log(activity, "AdmobNativeCard:onAdFailedToLoad bitmap height/weight  > 0.8, load next.");
                            if (listener != null)
                            {
                                listener.onAdLoadFailed(activity, new AdError("AdmobNativeCard:onAdFailedToLoad bitmap height/weight  > 0.8, load next."));
                            }
                            return null;
                        }

                        ADLogger.getInstance().log(activity, "AdmobNativeCard cover " + drawable.getIntrinsicWidth() + "/" + drawable.getIntrinsicHeight());
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    ((ImageView) (((NativeContentAdView) adView).getImageView())).setImageDrawable(cover.getDrawable());
                }
                ((NativeContentAdView) adView).setNativeAd(nativeAd);


            }

        } catch (Throwable e)
        {
            // Anything thrown while building, such as a missing view id, lands here. adView is
            // reset so a half-filled view is never returned, and the failure is reported once.
            ADLogger.getInstance().log(activity, e);
            adView = null;
            if (listener != null)
            {
                listener.onAdLoadFailed(activity, new AdError("AdmobNativeCard:create ad view failed, please check log"));
            }
        }
        return adView;
    }

    /**
     * Releases each ad that the format handlers stored, and nulling the fields makes a second call
     * do nothing. Errors are logged rather than thrown, so callers can invoke this during teardown
     * without a guard.
     */
    @Override
    public synchronized void destroy(Activity activity)
    {
        try
        {
            if (appInstallAd != null)
            {
                appInstallAd.destroy();
                appInstallAd = null;
            }

            if (contentAd != null)
            {
                contentAd.destroy();
                contentAd = null;
            }
        } catch (Throwable e)
        {
            ADLogger.getInstance().log(activity, e);
        }
    }


}
