/*
 * Loads one native ad from the Altamob SDK and shows it as a banner view for a mediation listener.
 * load validates its arguments and the app key, initialises the SDK, and then either stops there
 * in only_init mode or starts an ADNatived request. On success, showAd fills the inflated layout,
 * places it inside a root layout and hands the root to the listener, either at once or after the
 * icon image arrives. iconView and nativeAd are shared with destroy. The icon callbacks and
 * destroy both hold lock, so an icon arriving after destroy reports nothing.
 */
package com.obrobex.altamob;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobi.sdk.AD;
import com.mobi.sdk.ADError;
import com.mobi.sdk.ADListener;
import com.mobi.sdk.ADNatived;
import com.obrobex.baseadlib.ads.ADConfig;
import com.obrobex.baseadlib.ads.ADRequest;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.mediation.BannerMediation;
import com.obrobex.baseadlib.ads.mediation.Mediation;
import com.obrobex.baseadlib.utils.ADLogger;
import com.obrobex.baseadlib.utils.ImageLoader;

import java.util.List;

public class AltamobNativeBanner extends BannerMediation
{

    /**
     * Layout for the ad body; on each full load it is replaced by the layout_id param when that
     * param is present.
     */
    int layoutId = R.layout.ad_native_banner;
    ADConfig adConfig;
    /**
     * Set after the argument and key checks. showAd and the icon callbacks report through this
     * field.
     */
    Mediation.MediationListener listener;

    @Override
    public void onResume()
    {

    }

    @Override
    public void onPause()
    {

    }

    /**
     * Both are fields so that destroy can reach them later: iconView holds the icon bitmap to
     * recycle, and nativeAd is the request object that also registers the body view for
     * interaction.
     */
    ImageView iconView;
    ADNatived nativeAd;

    @Override
    public void load(final Activity activity, ADRequest adRequest, Mediation.MediationListener listener)
    {
        ADLogger.getInstance().log(activity, "AltamobNativeBanner:load");
        if (activity == null || adRequest == null || adRequest.getADConfig() == null || listener == null)
        {
            if (listener != null)
            {
                listener.onAdLoadFailed(activity, new AdError("AltamobNativeBanner:Please check params is right."));
            } else
            {
                throw new IllegalArgumentException("AltamobNativeBanner:Please check MediationListener is right.");
            }
            return;
        }



        // The app key comes from string resources and is checked before the try block, so an empty
        // key throws IllegalArgumentException to the caller instead of reaching the listener.
        String appKey = activity.getResources().getString(R.string.ad_altamob_app_key);
        if (appKey.equals(""))
        {
            throw new IllegalArgumentException("AltamobNativeBanner:Please set ad_altamob_app_key in strings.");
        }

        try
        {
            adConfig = adRequest.getADConfig();

            this.listener = listener;

            // With only_init set, the SDK is initialised and the listener is told the load failed,
            // so nothing is shown from this source.
            if (adConfig != null && adConfig.getParams().getBoolean("only_init", false))
            {
                AltamobSdk.init(activity);
                if (listener != null)
                {
                    listener.onAdLoadFailed(activity, new AdError("AltamobNativeBanner:only init altamob SDK, not show, load next"));
                }

            } else
            {
                AltamobSdk.init(activity);

                if (adConfig != null)
                {
                    layoutId = adConfig.getParams().getInt("layout_id", R.layout.ad_native_banner);
                }

                // The request uses the config's ad unit id, and its results arrive on the listener
                // passed to loadAd.
                nativeAd = new ADNatived(activity, adConfig.getId(), 1);
                nativeAd.loadAd(new ADListener()
                {
                    @Override
                    public void onLoaded(List<AD> ads, String desc)
                    {
                        ADLogger.getInstance().log(activity, "AltamobNativeBanner:onLoaded");
                        // Only the first ad is shown. A null or empty list is reported as a
                        // failure.
                        if (ads != null && !ads.isEmpty())
                        {
                            showAd(activity, ads.get(0));
                        } else if (listener != null)
                        {
                            listener.onAdLoadFailed(activity, new AdError("AltamobNativeBanner:onLoaded no ad, load next"));
                        }
                    }

                    @Override
                    public void onError(ADError ade, String desc)
                    {
                        // The SDK error code and message go into both the log and the failure that
                        // is passed on.
                        ADLogger.getInstance().log(activity, "AltamobNativeBanner:onError errorCode:" + ade.errorCode + "#" + ade.getMessage());
                        if (listener != null)
                        {
                            listener.onAdLoadFailed(activity, new AdError("AltamobNativeBanner:onError errorCode:" + ade.errorCode + "#" + ade.getMessage()));
                        }
                    }

                    // Clicks and impressions are only logged.
                    @Override
                    public void onClick(AD ad, String desc)
                    {
                        ADLogger.getInstance().log(activity, "AltamobNativeBanner:onClick");
                    }

                    @Override
                    public void onShowed(AD ad, String desc)
                    {
                        ADLogger.getInstance().log(activity, "AltamobNativeBanner:onShowed");
                    }
                });

            }
        } catch (Throwable e)
        {
            // A throw during setup, including one from AltamobSdk.init or from a config with no
            // params, becomes one load failure. listener is non-null here because the guard either
            // returned or threw otherwise.
            listener.onAdLoadFailed(activity, new AdError("AltamobNativeBanner:load exception, please check log"));
            ADLogger.getInstance().log(activity, e);
        }

    }

    /**
     * Builds the banner for the first loaded ad. Two layouts are inflated: view, the ad body from
     * layoutId, and rootView, whose LinearLayout receives view at the end. The listener always
     * gets rootView. Nothing happens if destroy has already cleared nativeAd.
     */
    private synchronized void showAd(final Activity activity, AD ad)
    {
        if (ad != null && nativeAd != null)
        {
            try
            {
                View view = LayoutInflater.from(activity).inflate(layoutId, null);
                final View rootView = LayoutInflater.from(activity).inflate(R.layout.ad_native_banner_root, null);
                TextView titleTextView = (TextView) view.findViewById(R.id.ad_title_textview);
                TextView descTextView = (TextView) view.findViewById(R.id.ad_describe_textview);
                TextView actionTextView = (TextView) view.findViewById(R.id.ad_action_textview);
                // Kept in the field rather than a local, so the icon callbacks and destroy work on
                // the same view.
                iconView = (ImageView) view.findViewById(R.id.ad_icon_imageview);

                titleTextView.setText(ad.getTitle());
                descTextView.setText(ad.getDesc());
                // The action text is the fixed install string resource, not a value taken from the
                // ad.
                actionTextView.setText(R.string.install);


                // With no icon URL, the icon is hidden and the load is reported at once. Otherwise
                // the load is reported only after the icon bitmap arrives or, hidden, fails to.
                if (TextUtils.isEmpty(ad.getIcon_url()))
                {
                    if (iconView != null)
                    {
                        // In this branch onAdLoad is called right away, before the code below
                        // registers view and adds it to rootView.
                        iconView.setVisibility(View.GONE);
                    }
                    if (listener != null)
                    {
                        listener.onAdLoad(activity, rootView);
                    }
                } else
                {
                    ImageLoader.load(activity, ad.getIcon_url(), new ImageLoader.Callback()
                    {
                        @Override
                        public void onSuccess(final Bitmap bitmap)
                        {
                            // Holding lock keeps this from running in the middle of destroy's
                            // cleanup. Once destroy has nulled iconView, neither callback reports
                            // anything.
                            synchronized (lock)
                            {
                                if (iconView != null)
                                {
                                    iconView.setImageBitmap(bitmap);
                                    if (listener != null)
                                    {
                                        listener.onAdLoad(activity, rootView);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailed()
                        {
                            synchronized (lock)
                            {
                                if (iconView != null)
                                {
                                    iconView.setVisibility(View.GONE);
                                    if (listener != null)
                                    {
                                        listener.onAdLoad(activity, rootView);
                                    }
                                }
                            }
                        }
                    }, true);

                }

                // Interaction is registered on the body view, not on rootView.
                nativeAd.registerViewForInteraction(ad, view);

                LinearLayout adLayout = (LinearLayout) rootView.findViewById(R.id.ad_native_banner_root_linearLayout);
                adLayout.addView(view);

            } catch (Throwable e)
            {
                // Failures here, such as a layout that lacks one of the expected ids or view
                // types, are logged and reported as a load failure.
                ADLogger.getInstance().log(activity, e);
                if (listener != null)
                {
                    listener.onAdLoadFailed(activity, new AdError("AltamobNativeBanner:show ad exception, please check log"));
                }
            }
        }
    }

    /**
     * Frees the banner under lock: the icon bitmap is taken from the view, detached and recycled,
     * then the ad is destroyed. Each field is nulled so a repeat call skips it. An icon drawable
     * that is not a BitmapDrawable makes the cast throw, which is logged and skips the remaining
     * steps.
     */
    @Override
    public synchronized void destroy(Activity activity)
    {
        try
        {
            synchronized (lock)
            {
                if (iconView != null)
                {
                    Bitmap bitmap = null;
                    BitmapDrawable drawable = (BitmapDrawable) iconView.getDrawable();
                    if (drawable != null)
                    {
                        bitmap = drawable.getBitmap();
                    }

                    // The view is cleared before recycle so it never draws a recycled bitmap.
                    iconView.setImageBitmap(null);

                    if (bitmap != null && !bitmap.isRecycled())
                    {
                        bitmap.recycle();
                    }
                    iconView = null;
                }

                if (nativeAd != null)
                {
                    nativeAd.destroy();
                    nativeAd = null;
                }
            }

        } catch (Throwable e)
        {
            ADLogger.getInstance().log(activity, e);
        }
    }
}
