/*
 * Loads one AdMob banner view for the mediation layer and reports the outcome to a
 * Mediation.MediationListener. load checks its arguments, calls AdmobSdk.init, builds an AdView
 * sized with AdSize.g for the config's unit id, starts the request and then attaches a listener.
 * That listener either hands the loaded view to the caller or reports a failure. resume and pause
 * forward to the view while it exists, and destroy detaches the listener, destroys the view and
 * clears the field, after which resume and pause do nothing.
 */
package com.obrobex.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.obrobex.baseadlib.ads.AdConfig;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdLoadRequest;
import com.obrobex.baseadlib.ads.mediation.BannerMediation;
import com.obrobex.baseadlib.ads.mediation.Mediation;
import com.obrobex.baseadlib.log.AdLogger;

public class AdmobBanner extends BannerMediation {

	/**
	 * The view from the latest load; null before any load and after destroy, which is what resume
	 * and pause check.
	 */
	AdView adView;
	AdConfig adConfig;
	/**
	 * Set from the config's "ad_for_child" flag, and only when params exist, so a later config
	 * without params keeps the previous value; when true the builder gets a(true).
	 */
	boolean forChild;

	@Override
	public void load(Activity activity, AdLoadRequest loadRequest, Mediation.MediationListener listener) {
		AdLogger.getInstance().log(activity, "AdmobBanner:load");
		// A null listener cannot be told about a failure, so that case throws; every other bad
		// argument is reported through onAdLoadFailed, and load returns before any SDK work.
		if (activity == null || loadRequest == null || loadRequest.getAdConfig() == null || listener == null) {
			if (listener == null) {
				throw new IllegalArgumentException("AdmobBanner:Please check MediationListener is right.");
			} else {
				listener.onAdLoadFailed(activity, new AdError("AdmobBanner:Please check params is right."));
			}

			return;
		}

		AdmobSdk.init(activity);
		this.adConfig = loadRequest.getAdConfig();
		if (this.adConfig.getParams() != null) {
			forChild = this.adConfig.getParams().getBoolean("ad_for_child");
		}
		try {
			// Any throwable from here through listener setup is caught below and turned into one
			// generic load failure.
			adView = new AdView(activity.getApplicationContext());
			adView.setAdUnitId(this.adConfig.getId());
			adView.setAdSize(AdSize.g);
			AdRequest.Builder builder = new AdRequest.Builder();
			if (forChild) {
				builder.a(true);
			}
			AdRequest adRequest = builder.build();
			adView.loadAd(adRequest);
			// Attached after loadAd has been called; success is reported by passing the AdView
			// itself to onAdLoad.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					if (listener != null) {
						listener.onAdLoadFailed(activity, new AdError("AdmobBanner:onAdFailedToLoad, error code : " + errorCode));
					}

					AdLogger.getInstance().log(activity, "AdmobBanner:onAdFailedToLoad errorCode:" + errorCode);
				}

				@Override
				public void onAdLoaded() {
					if (listener != null) {
						listener.onAdLoad(activity, adView);
					}
					AdLogger.getInstance().log(activity, "AdmobBanner:onAdLoaded");
				}

				@Override
				public void onAdOpened() {
					AdLogger.getInstance().log(activity, "AdmobBanner:onAdOpened");
				}

				@Override
				public void onAdClosed() {
					AdLogger.getInstance().log(activity, "AdmobBanner:onAdClosed");
				}

				@Override
				public void onAdLeftApplication() {
					AdLogger.getInstance().log(activity, "AdmobBanner:onAdLeftApplication");
				}

			});

		} catch (Throwable e) {
			// Errors as well as exceptions end here; the cause goes only to the log, while the
			// listener receives a fixed message.
			if (listener != null) {
				listener.onAdLoadFailed(activity, new AdError("AdmobBanner:load exception, please check log"));
			}
			AdLogger.getInstance().logError(activity, e);

		}
	}



	@Override
	public void resume() {
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void pause() {
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public void destroy(Activity activity) {
		if (adView != null) {

			// Clearing the listener first keeps later callbacks from this view away from the
			// mediation listener.
			adView.setAdListener(null);
			adView.destroy();
			adView = null;
		}

		AdLogger.getInstance().log(activity, "AdmobBanner:destroy");

	}

}
