/*
 * Requests an AdMob native ad that may arrive as either an app-install ad or a content ad, and
 * turns whichever arrives into a banner view for the mediation layer. load reads optional params
 * (child flag, AdChoices placement, layout id), registers one loaded-listener per format plus a
 * general AdListener for failures, sets native options and starts the request. Each format
 * listener stores its ad in its own field and calls createAdView. That method inflates the chosen
 * layout inside the matching SDK ad view, fills its text and image, and wraps the result in the
 * shared root layout. destroy releases whichever ads are held, and resume and pause do nothing.
 */
package com.obrobex.admob;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.obrobex.baseadlib.ads.AdConfig;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdLoadRequest;
import com.obrobex.baseadlib.ads.mediation.BannerMediation;
import com.obrobex.baseadlib.ads.mediation.Mediation;
import com.obrobex.baseadlib.log.AdLogger;

public class AdmobNativeBanner extends BannerMediation {

	AdConfig adConfig;
	boolean forChild;
	/**
	 * Used when the config has no params; otherwise "ad_choices_position" and "layout_id" replace
	 * these, with the same values passed as fallbacks when a key is absent.
	 */
	int choicesPosition = NativeAdOptions.ADCHOICES_TOP_RIGHT;
	/**
	 * Must name a layout whose ad_title_textview, ad_describe_textview and ad_action_textview are
	 * TextViews and whose ad_icon_imageview is an ImageView, because createAdView casts each of
	 * them; a mismatch throws there and ends in onAdLoadFailed.
	 */
	int layoutId = R.layout.ad_native_banner;

	/**
	 * One field per format so destroy can release whichever ad arrived.
	 */
	NativeAppInstallAd appInstallAd;
	NativeContentAd contentAd;

	@Override
	public void load(Activity activity, AdLoadRequest loadRequest, Mediation.MediationListener listener) {
		AdLogger.getInstance().log(activity, "AdmobNativeBanner:load");
		if (activity == null || loadRequest == null || loadRequest.getAdConfig() == null || listener == null) {
			if (listener == null) {
				throw new IllegalArgumentException("AdmobNativeBanner:Please check MediationListener is right.");
			} else {
				listener.onAdLoadFailed(activity, new AdError("AdmobNativeBanner:Please check params is right."));
			}

			return;
		}

		// SDK init and param reading sit inside the try here, so a failure in either also reaches
		// onAdLoadFailed through the catch below.
		try {
			AdmobSdk.init(activity);
			this.adConfig = loadRequest.getAdConfig();
			if (this.adConfig.getParams() != null) {
				forChild = this.adConfig.getParams().getBoolean("ad_for_child");
				choicesPosition = this.adConfig.getParams().getInt("ad_choices_position", NativeAdOptions.ADCHOICES_TOP_RIGHT);
				layoutId = this.adConfig.getParams().getInt("layout_id", R.layout.ad_native_banner);
			}

			AdLoader.Builder builder = new AdLoader.Builder(activity.getApplicationContext(), this.adConfig.getId());
			NativeAppInstallAd.OnAppInstallAdLoadedListener onAppInstallAdLoadedListener = new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
				@Override
				public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
					appInstallAd = ad;

					AdLogger.getInstance().log(activity, "AdmobNativeBanner:onAppInstallAdLoaded");
					// The ad is already an app-install ad, so a null view comes back only when
					// createAdView caught and logged an exception; the caller then gets
					// onAdLoadFailed instead of onAdLoad.
					View adView = createAdView(activity, layoutId, ad);
					if (listener != null) {
						if (adView != null) {
							listener.onAdLoad(activity, adView);
						} else {
							listener.onAdLoadFailed(activity, new AdError("AdmobNativeBanner:create ad view failed, please check log"));
						}
					}
				}
			};

			// Same flow as the app-install listener: store the ad, build the view, then report
			// exactly one of onAdLoad or onAdLoadFailed.
			NativeContentAd.OnContentAdLoadedListener onContentAdLoadedListener = new NativeContentAd.OnContentAdLoadedListener() {
				@Override
				public void onContentAdLoaded(NativeContentAd ad) {
					contentAd = ad;

					AdLogger.getInstance().log(activity, "AdmobNativeBanner:onContentAdLoaded");
					View adView = createAdView(activity, layoutId, ad);
					if (listener != null) {
						if (adView != null) {
							listener.onAdLoad(activity, adView);
						} else {
							listener.onAdLoadFailed(activity, new AdError("AdmobNativeBanner:create ad view failed, please check log"));
						}
					}

				}
			};

			builder.forAppInstallAd(onAppInstallAdLoadedListener);
			builder.forContentAd(onContentAdLoadedListener);

			// Only load failure is forwarded from this listener; success is reported by the format
			// listeners above, so onAdLoaded here only logs.
			AdListener adListener = new AdListener() {
				@Override
				public void onAdClosed() {
					AdLogger.getInstance().log(activity, "AdmobNativeBanner:onAdClosed");
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					AdLogger.getInstance().log(activity, "AdmobNativeBanner:onAdFailedToLoad errorCode:" + errorCode);
					if (listener != null) {
						listener.onAdLoadFailed(activity, new AdError("AdmobNativeBanner:onAdFailedToLoad errorCode:" + errorCode));
					}
				}

				@Override
				public void onAdLeftApplication() {
					AdLogger.getInstance().log(activity, "AdmobNativeBanner:onAdLeftApplication");
				}

				@Override
				public void onAdOpened() {
					AdLogger.getInstance().log(activity, "AdmobNativeBanner:onAdOpened");
				}

				@Override
				public void onAdLoaded() {
					AdLogger.getInstance().log(activity, "AdmobNativeBanner:onAdLoaded");
				}

			};

			builder.withAdListener(adListener);

			NativeAdOptions.Builder adOptionBuilder = new NativeAdOptions.Builder();
			// Combines a(false) and b(false) with the configured AdChoices placement and a fixed
			// orientation value of 2; choicesPosition is passed through without range checks.
			adOptionBuilder.b(false);
			adOptionBuilder.a(false);
			adOptionBuilder.setAdChoicesPlacement(choicesPosition);
			adOptionBuilder.setImageOrientation(2);
			NativeAdOptions adOptions = adOptionBuilder.build();
			builder.withNativeAdOptions(adOptions);

			AdRequest.Builder requestBuilder = new AdRequest.Builder();
			if (forChild) {
				requestBuilder.a(true);
			}
			AdRequest adRequest = requestBuilder.build();
			// The AdLoader is not stored; results arrive only through the listeners registered
			// above.
			builder.build().loadAd(adRequest);
		} catch (Throwable e) {
			// listener is known to be non-null here from the check at the top of load.
			listener.onAdLoadFailed(activity, new AdError("AdmobNativeBanner:load exception, please check log"));
			AdLogger.getInstance().logError(activity, e);
		}
	}

	/**
	 * Nothing is forwarded, so pause and resume have no effect on the held native ads.
	 */
	@Override
	public void resume() {

	}

	@Override
	public void pause() {

	}

	/**
	 * Returns the root layout with the filled ad view added to its
	 * ad_native_banner_root_linearLayout, or null when nativeAd is null, of another type, or any
	 * step throws. Asset views are registered and filled before setNativeAd is called. It is
	 * synchronized with destroy on this object.
	 */
	private synchronized View createAdView(Context context, int layoutId, NativeAd nativeAd) {
		View adView = null;

		try {

			// Inflated without a parent, so the layout's own root params are dropped; a
			// MATCH_PARENT width and WRAP_CONTENT height are supplied when it is added below.
			View views = LayoutInflater.from(context).inflate(layoutId, null);
			if (nativeAd != null && nativeAd instanceof NativeAppInstallAd) {

				NativeAppInstallAdView appInstallAdView = new NativeAppInstallAdView(context.getApplicationContext());
				appInstallAdView.addView(views, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				appInstallAdView.setHeadlineView(views.findViewById(R.id.ad_title_textview));
				appInstallAdView.setBodyView(views.findViewById(R.id.ad_describe_textview));
				appInstallAdView.setCallToActionView(views.findViewById(R.id.ad_action_textview));
				// App-install ads put their icon in ad_icon_imageview; content ads put their logo
				// in the same view.
				appInstallAdView.setIconView(views.findViewById(R.id.ad_icon_imageview));
				NativeAppInstallAd installAd = (NativeAppInstallAd) nativeAd;
				((TextView) appInstallAdView.getHeadlineView()).setText(installAd.getHeadline());
				((TextView) appInstallAdView.getBodyView()).setText(installAd.getBody());
				((TextView) appInstallAdView.getCallToActionView()).setText(installAd.getCallToAction());

				NativeAd.Image icon = installAd.getIcon();
				// A missing icon leaves the image view as the layout defines it.
				if (icon != null) {
					((ImageView) appInstallAdView.getIconView()).setImageDrawable(icon.getDrawable());
				}

				appInstallAdView.setNativeAd(nativeAd);

				// If the root layout lacks ad_native_banner_root_linearLayout, findViewById yields
				// null, addView throws, and the method returns null.
				View bannerView = LayoutInflater.from(context).inflate(R.layout.ad_native_banner_root, null);
				LinearLayout linearLayout = (LinearLayout) bannerView.findViewById(R.id.ad_native_banner_root_linearLayout);
				linearLayout.addView(appInstallAdView);
				adView = bannerView;

			} else if (nativeAd != null && nativeAd instanceof NativeContentAd) {

				NativeContentAdView contentAdView = new NativeContentAdView(context.getApplicationContext());
				contentAdView.addView(views, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				contentAdView.setHeadlineView(views.findViewById(R.id.ad_title_textview));
				contentAdView.setBodyView(views.findViewById(R.id.ad_describe_textview));
				contentAdView.setCallToActionView(views.findViewById(R.id.ad_action_textview));
				// The same layout slots are reused, and for content ads the image slot holds the
				// logo.
				contentAdView.setLogoView(views.findViewById(R.id.ad_icon_imageview));

				NativeContentAd nativeContentAd = (NativeContentAd) nativeAd;
				((TextView) contentAdView.getHeadlineView()).setText(nativeContentAd.getHeadline());
				((TextView) contentAdView.getBodyView()).setText(nativeContentAd.getBody());
				((TextView) contentAdView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

				NativeAd.Image logo = nativeContentAd.getLogo();
				// A missing logo leaves the image view as the layout defines it.
				if (logo != null) {
					((ImageView) contentAdView.getLogoView()).setImageDrawable(logo.getDrawable());
				}

				contentAdView.setNativeAd(nativeAd);

				View bannerView = LayoutInflater.from(context).inflate(R.layout.ad_native_banner_root, null);
				LinearLayout linearLayout = (LinearLayout) bannerView.findViewById(R.id.ad_native_banner_root_linearLayout);
				linearLayout.addView(contentAdView);
				adView = bannerView;
			}

		} catch (Throwable e) {
			AdLogger.getInstance().logError(context, e);
		}

		return adView;
	}

	/**
	 * Destroys and clears both formats if both were loaded, logging rather than rethrowing any
	 * failure.
	 */
	@Override
	public synchronized void destroy(Activity activity) {

		try {
			if (appInstallAd != null) {
				appInstallAd.destroy();
				appInstallAd = null;
			}
			if (contentAd != null) {
				contentAd.destroy();
				contentAd = null;
			}
		} catch (Throwable throwable) {
			AdLogger.getInstance().logError(activity, throwable);
		}

	}

}
